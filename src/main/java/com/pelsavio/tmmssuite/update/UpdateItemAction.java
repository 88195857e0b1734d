/*
 * An action that deploys the AU module and always reports success, whatever the deployment does.
 */
package com.pelsavio.tmmssuite.update;

public class UpdateItemAction extends com.pelsavio.tmmssuite.core.base.Action
{
   @Override
   public boolean perform()
   {
      AuModuleDeployer.deployAuModule();
      return true;
   }
}
