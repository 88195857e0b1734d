package com.pelsavio.tmmssuite.tracker;

import android.app.Activity;
import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Stand-in for the screen and event analytics (not rebuilt): screens and events go to the log.
 */
public class EventTracker {
    public static final String CATEGORY_WTP = "WTP";
    private static final String TAG = "TMMS.EventTracker";
    private static EventTracker instance = null;

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void activityCreated(Activity activity) {
        Logger.debug(TAG, "created " + activity.getClass().getSimpleName());
    }

    public void activityStopped(Activity activity) {
        Logger.debug(TAG, "stopped " + activity.getClass().getSimpleName());
    }

    public void trackScreen(String screen) {
        Logger.debug(TAG, "screen " + screen);
    }

    public static void sendEvent(Context context, String category, String action, String label, long value) {
        Logger.debug(TAG, category + "/" + action + "/" + label + "=" + value);
    }

    public static void reportMemoryGained(Context context, String amount) {
        sendEvent(context, "Optimizer", "MemoryGained", amount, 1);
    }

    public static void reportBatteryGained(Context context, String amount) {
        sendEvent(context, "Optimizer", "BatteryGained", amount, 1);
    }

    public static void reportLdpSwitch(Context context, String state) {
        sendEvent(context, "LDP", "Switch", state, 1);
    }

    public static void reportPcSwitch(Context context, String state) {
        sendEvent(context, "ParentalControl", "Switch", state, 1);
    }

    public static void reportRansomware(Context context, String type, String url) {
        sendEvent(context, "Ransomware", type, url, 1);
    }

    public static void reportWtp(Context context, String url, String type) {
        sendEvent(context, CATEGORY_WTP, type, url, 1);
    }

    public static void reportParentalControl(Context context, String url, String type) {
        sendEvent(context, "ParentalControl", type, url, 1);
    }
}
