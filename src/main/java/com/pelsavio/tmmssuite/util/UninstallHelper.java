package com.pelsavio.tmmssuite.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelsavio.tmmssuite.UninstallAskActivity;

/**
 * Asks the user to remove another installed edition of the app (set by setPackageName).
 */
public class UninstallHelper {

    private static String packageName;

    public static void setPackageName(String name) {
        packageName = name;
    }

    /** The package is installed and is not this app. */
    public static boolean isAvailable(Context context, String name) {
        if (name == null || name.equals(context.getPackageName())) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openUninstallAsk(Context context) {
        Intent intent = new Intent(context, UninstallAskActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void uninstallPackage(Context context) {
        if (packageName == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
