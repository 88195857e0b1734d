/*
 * Defines two configuration keys for the update module: the update server address with a default,
 * and a local "Library" path under the app data directory. The path is computed once, when the
 * interface is first loaded, so the application context must already be stored by then.
 */
package com.pelsavio.tmmssuite.update;

import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.Key;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

public interface UpdateConfig
{
   public static final Key<String> auAddress = new Key<String>("Update_AU_Address",
         "http://updates.example/updates");

   public static final Key<String> auPath = new Key<String>("Update_AU_Path", ActivityUtil
         .getAppDataPath(ActionRunner.getValue(AppKeys.appContextKey)) + "Library");

}
