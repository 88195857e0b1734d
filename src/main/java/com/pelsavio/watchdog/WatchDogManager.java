package com.pelsavio.watchdog;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the WatchDogService, which (below Android 5) keeps the app running and opens a
 * given screen once the app has been restarted.
 */
public class WatchDogManager {
    /**
     * Set when the app has been upgraded.
     */
    public static boolean forceUpdate = false;

    public static void startWatchDog(Context context, boolean restartApp, String activityName) {
        Intent intent = new Intent(context, WatchDogService.class);
        intent.putExtra(WatchDogService.EXTRA_RESTART, restartApp);
        intent.putExtra(WatchDogService.EXTRA_ACTIVITY, activityName);
        context.startService(intent);
    }

    public static void killWatchDog(Context context) {
        context.stopService(new Intent(context, WatchDogService.class));
    }
}
