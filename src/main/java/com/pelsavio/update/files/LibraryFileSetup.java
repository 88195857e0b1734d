/*
 * An Action that loads Library/<prefix>.properties from app data into the flow's properties slot,
 * but only when that slot is still empty. On load it also publishes the file path under
 * FileKeys.patternFileNameKey. When the needed file is absent it logs an error and the action
 * fails. If the loaded file has no OriginVersion, the value is filled from a cached Long when one
 * is available.
 */
package com.pelsavio.update.files;

import com.pelsavio.tmmssuite.util.ActivityUtil;
import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.Key;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.update.AuModuleDeployer;
import com.pelsavio.tmmssuite.update.UpdateTask;
import com.pelsavio.update.keys.FileKeys;

import java.io.File;
import java.util.Properties;

public class LibraryFileSetup extends Action {
    private String fileName = "pattern";
    /**
     * While this key is null, no cached value is read and OriginVersion stays unset.
     */
    private static Key<Long> cachedVersion = null;

    public LibraryFileSetup(String fileNamePrefix) {
        this.fileName = fileNamePrefix;
    }

    @Override
    public boolean perform() {
        // If properties are already in the flow, nothing is read and the action succeeds.
        boolean result = true;
        Properties properties = this.getValue(UpdateTask.keyProperties);

        if (properties == null) {
            Context context = ActionRunner.getValue(AppKeys.appContextKey);
            File file = new File(ActivityUtil.getAppDataPath(context), "Library/" + fileName + ".properties");
            String filePath = file.getAbsolutePath();

            // Save file path and loaded property object in flow control
            if (file.exists()) {
                properties = AuModuleDeployer.loadProperties(filePath);
                // Later actions in the same flow read these properties and the path through their
                // keys.
                putValue(UpdateTask.keyProperties, properties);
                putValue(FileKeys.patternFileNameKey, filePath);

                if (properties.getProperty("OriginVersion") == null) {
                    // A missing cached value leaves OriginVersion unset.
                    Long cached = cachedVersion == null ? null : ActionRunner.getValue(cachedVersion);
                    if (cached != null) {
                        properties.setProperty("OriginVersion", cached + "");
                    }
                }
            } else {
                Logger.error("File not exist: " + file.getAbsolutePath());
                result = false;
            }
        }

        return result;
    }
}
