package com.pelsavio.tmmssuite.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether Google Play services and the Play Store are on the phone and enabled.
 */
public class GoogleServicesHelper {

    public static boolean hasGoogleServices(Context context) {
        return isEnabled(context, "com.google.android.gms");
    }

    public static boolean hasMarketApp(Context context) {
        return isEnabled(context, "com.android.vending");
    }

    private static boolean isEnabled(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
