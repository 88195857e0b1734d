/*
 * Action that removes the Destination entry from the product properties held in the shared context
 * and saves them back to the stored file path. It returns true even when no path was stored, and
 * then writes nothing.
 */
package com.pelsavio.tmmssuite.f.a;

import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.f.ProductKeys;
import com.pelsavio.tmmssuite.update.AuModuleDeployer;
import com.pelsavio.tmmssuite.update.UpdateTask;

import java.util.Properties;

public class ProductDestinationCleaner extends Action {
    @Override
    public boolean perform() {
    	Properties productProps = getValue(UpdateTask.keyProperties);
    	String productFileName = getValue(ProductKeys.productFileNameKey);
    	if(productFileName != null) {
    		productProps.remove("Destination");
    		AuModuleDeployer.saveProperties(productFileName, productProps);
    	}
    	return true;
    }
}
