/*
 * Helpers that locate and load Library/<prefix>.properties under the app data path. Its perform
 * registers the pattern and marsbitmap property file names with AuModuleDeployer for deployment.
 */
package com.pelsavio.update.files;

import com.pelsavio.tmmssuite.util.ActivityUtil;
import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.update.AuModuleDeployer;

import java.io.File;
import java.util.Properties;

public class PropertyFiles extends Action {
    /**
     * Example: the prefix "pattern" resolves to <app data>/Library/pattern.properties as an
     * absolute path.
     */
    public static String getFilePath(String filePrefix) {
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        String filesDir = ActivityUtil.getAppDataPath(context);
        File filePath = new File(filesDir, "Library/" + filePrefix + ".properties");
        String result = filePath.getAbsolutePath();
        return result;
    }

    /**
     * The argument is a file prefix passed to getFilePath; the method returns null when the file
     * does not exist.
     */
    public static Properties loadProperties(String path) {
        Properties properties = null;
        String filePath = getFilePath(path);
        File file = new File(filePath);
        if (file.exists()) {
            properties = AuModuleDeployer.loadProperties(filePath);
        }
        return properties;
    }

    @Override
    public boolean perform() {
        // Register the property files to deploy
        AuModuleDeployer.deployFileNames.add("pattern.properties");
        // perform always reports success once both names have been added.
        AuModuleDeployer.deployFileNames.add("marsbitmap.properties");

        return true;
    }
}
