/*
 * An Action that writes the flow's properties back to Library/<prefix>.properties, and only when
 * that file already exists; it returns true when it writes. For the prefix "pattern", in any
 * letter case, it first caches OriginVersion as a Long through ActionRunner.
 */
package com.pelsavio.update.files;

import com.pelsavio.tmmssuite.util.ActivityUtil;
import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.Key;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.update.AuModuleDeployer;
import com.pelsavio.tmmssuite.update.UpdateTask;

import java.io.File;
import java.util.Properties;

public class LibraryVersionLoader extends Action {
    private String fileName = "pattern";
    private static Key<Long> cachedVersion = null;

    public LibraryVersionLoader(String fileNamePrefix) {
        this.fileName = fileNamePrefix;
    }

    @Override
    public boolean perform() {
        boolean result = false;
        // When the file exists, these properties must be non-null, because they are read and saved
        // below.
        Properties properties = this.getValue(UpdateTask.keyProperties);
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        File file = new File(ActivityUtil.getAppDataPath(context), "Library/" + fileName + ".properties");
        String filePath = file.getAbsolutePath();

        // Save the property file out
        if (file.exists()) {
            result = true;
            if (fileName.equalsIgnoreCase("pattern")) {
                String originVersion = properties.getProperty("OriginVersion");
                if (originVersion != null) {
                    // A non-numeric OriginVersion makes parseLong throw NumberFormatException, so
                    // nothing is saved.
                    long ver = Long.parseLong(originVersion);

                    ActionRunner.putValue(cachedVersion, Long.valueOf(ver));
                }
            }
            if (filePath != null) {
                AuModuleDeployer.saveProperties(filePath, properties);
            } else {
                result = false;
            }
        }

        return result;
    }
}
