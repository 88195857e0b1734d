package com.pelsavio.tmmssuite.tracker;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Follows the app-lock switch for the analytics report: a change between a screen's start and
 * stop is logged with its source, and the time of the last change is kept.
 */
public class AppLockState {
    private static final String PREFS = "app_lock_state";
    private static boolean locked = false;

    public static void setLocked(boolean state) {
        locked = state;
    }

    public static void updateLockState(Context context, boolean state, String source) {
        if (state != locked) {
            locked = state;
            Logger.debug("TMMS.AppLockState", source + " lock " + (state ? "on" : "off"));
            saveLockTimeFallback(context, System.currentTimeMillis());
        }
    }

    public static void saveLockTimeFallback(Context context, long time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("lock_time", time).commit();
    }
}
