package com.pelsavio.tmmssuite.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

/**
 * Where the URL rating requests go and how they sign in, from the "url_check_connection"
 * preferences. An empty server leaves the address the request was built with.
 */
public class ConnectionSettings {

    private static SharedPreferences getPrefs() {
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        return context.getSharedPreferences("url_check_connection", Context.MODE_PRIVATE);
    }

    /** Unset, the rating requests follow the setting that points every server at one place (ServiceConfig "BaseUrl"). */
    public static String getServer() {
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        return getPrefs().getString("server", context.getSharedPreferences("ServiceConfig", Context.MODE_PRIVATE).getString("BaseUrl", ""));
    }

    public static String getUserId() {
        return getPrefs().getString("user_id", "");
    }

    public static String getSecret() {
        return getPrefs().getString("secret", "");
    }

    public static String getToken() {
        return getPrefs().getString("token", "");
    }
}
