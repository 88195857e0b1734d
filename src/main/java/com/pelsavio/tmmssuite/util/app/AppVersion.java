package com.pelsavio.tmmssuite.util.app;

import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

/**
 * The app's version: the versionName of its own package.
 */
public class AppVersion {

    public static String getVersion() {
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
