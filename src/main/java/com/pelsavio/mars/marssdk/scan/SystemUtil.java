package com.pelsavio.mars.marssdk.scan;

import android.content.Context;

/**
 * Holds the application context the engine's helpers read folders and device facts from.
 */
public class SystemUtil {
    private static Context context;

    public static void setContext(Context context) {
        SystemUtil.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return context;
    }
}
