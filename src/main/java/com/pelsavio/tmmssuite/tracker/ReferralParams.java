package com.pelsavio.tmmssuite.tracker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The referral parameters the licence server and the install referrer hand the app: the vendor id
 * (VID) and the UTM source, kept in the app's preferences.
 */
public class ReferralParams {
    private static final String PREFS = "referral_params";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getVid(Context context) {
        return prefs(context).getString("vid", "");
    }

    public static void setVid(Context context, String vid) {
        prefs(context).edit().putString("vid", vid).commit();
    }

    public static String getUtmSource(Context context) {
        return prefs(context).getString("utm_source", null);
    }
}
