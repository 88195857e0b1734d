package com.pelsavio.vpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags of the VPN screens kept in the "vpn_preferences" store: whether the white list is on and
 * whether the proxy's root CA was installed ("CA_STORE").
 */
public class PreferenceUtils {
    private static final String PREFS_NAME = "vpn_preferences";
    private static final String KEY_CA_STORE = "CA_STORE";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isWhiteListEnablePreferences(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveWhiteListEnablePreferences(Context context, String key, boolean enable) {
        prefs(context).edit().putBoolean(key, enable).commit();
    }

    public static void saveCAPreferences(Context context, String key, boolean added) {
        prefs(context).edit().putBoolean(key, added).commit();
    }

    public static boolean isAddCAInPreferences(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static boolean getCAPreferences(Context context, boolean defaultValue) {
        return prefs(context).getBoolean(KEY_CA_STORE, defaultValue);
    }
}
