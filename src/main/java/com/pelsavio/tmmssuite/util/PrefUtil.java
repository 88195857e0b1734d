package com.pelsavio.tmmssuite.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The licence status code last set by the licence checks.
 */
public class PrefUtil {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("license_status", Context.MODE_PRIVATE);
    }

    public static void saveLicenseStatus(Context context, int status) {
        getPrefs(context).edit().putInt("status", status).commit();
    }

    public static void clearLicenseStatus(Context context) {
        getPrefs(context).edit().remove("status").commit();
    }
}
