package com.pelsavio.tmmssuite.tracker;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the AppsFlyer attribution SDK (not rebuilt): tracking stays off, so no purchase is reported.
 */
public class AppsFlyerTracker {
    public static void initialize(Application application) {
    }

    public static boolean isTrackingEnabled(Context context) {
        return false;
    }

    public static void trackPurchase(Context context, String sku, float amount, String currency) {
    }
}
