package com.pelsavio.tmmssuite.sso;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The client token the account server hands out at sign-in, kept for single sign-on.
 */
public class SsoTokenStore {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("sso_token", Context.MODE_PRIVATE);
    }

    /** The token, or "" when there is none. */
    public static String getClientToken(Context context) {
        return getPrefs(context).getString("client_token", "");
    }

    public static void saveClientToken(Context context, String token) {
        getPrefs(context).edit().putString("client_token", token == null ? "" : token).commit();
    }

    public static boolean hasSsoToken(Context context) {
        return getClientToken(context).length() > 0;
    }
}
