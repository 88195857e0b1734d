package com.pelsavio.tmmssuite.tracker;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Stand-in for the licence-event analytics (not rebuilt): remembers where a purchase flow began and
 * logs it when the purchase completes.
 */
public class LicenseTracker {
    public enum PurchaseSource {
        FROM_GP,
        FROM_OS
    }

    public static PurchaseSource purchaseSource = PurchaseSource.FROM_GP;
    private static String pendingEvent = null;

    public static void recordLicenseEvent(Context context, String source) {
        pendingEvent = source;
    }

    public static void reportPendingEvent(Context context) {
        if (pendingEvent != null) {
            Logger.debug("TMMS.LicenseTracker", "purchase from " + pendingEvent + " via " + purchaseSource);
            pendingEvent = null;
        }
    }
}
