/*
 * Reads the log collector's settings from a private shared-preferences file named log_collector. A
 * built-in default is used for any key that is not stored. init must run first: every getter
 * dereferences the wrapper that init creates.
 */
package com.pelsavio.tmmssuite.supporttool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.consumer.preferences.PreferencesWrapper;

public class LogConfig {

    private static Context appContext;
    private static SharedPreferences prefs = null;
    private static PreferencesWrapper settings = null;

    public static void init(Context context) {
        appContext = context;
        prefs = appContext.getSharedPreferences("log_collector", Context.MODE_PRIVATE);
        settings = new PreferencesWrapper("log_collector", prefs);
    }

    /**
     * Defaults apply when a key is absent. For example, a fresh install reports collect timeout 3,
     * temp amount 5 and log level "*:V".
     */
    public static int getCollectLimit() {
        return settings.getInt("collect_limit", 1048576);
    }

    public static int getCollectTimeout() {
        return settings.getInt("collect_timeout", 3);
    }

    public static String getLogLevel() {
        return settings.getString("log_level", "*:V");
    }

    public static int getTempAmount() {
        return settings.getInt("temp_amount", 5);
    }

    public static String getLogFilter() {
        return settings.getString("log_filter", "TMMS");
    }

    public static int getUploadRetryTime() {
        return settings.getInt("uploadRetryTime", 3);
    }

    public static boolean isEnableLogFilter() {
        return settings.getBoolean("enable_log_filter", false);
    }

    public static boolean isShowDebugEnable() {
        return settings.getBoolean("show_debug_enable", true);
    }
}
