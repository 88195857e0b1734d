package com.pelsavio.tmmssuite.tracker;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Holds the source of the sign-in or purchase flow under way, so its end can be told apart.
 * registered is true while the flow was opened from the main screen's menu.
 */
public class TrackingIdHolder {
    public static boolean registered = false;
    private static String trackingId = null;

    public static void startTracking(Context context, String source) {
        trackingId = source;
        Logger.debug("TMMS.TrackingIdHolder", "start " + source);
    }

    public static void stopTracking(Context context) {
        Logger.debug("TMMS.TrackingIdHolder", "stop " + trackingId);
        trackingId = null;
    }
}
