package com.pelsavio.watchdog;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

/**
 * A sticky service that the system restarts when the app's process dies. Given a screen to
 * restart with, it opens that screen once, on its first restart.
 */
public class WatchDogService extends Service {
    static final String EXTRA_RESTART = "restart";
    static final String EXTRA_ACTIVITY = "activity";
    private static final String PREFS = "watchdog";

    public static void launch(Context context) {
        context.startService(new Intent(context, WatchDogService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (intent != null) {
            if (intent.getBooleanExtra(EXTRA_RESTART, false)) {
                prefs.edit().putString(EXTRA_ACTIVITY, intent.getStringExtra(EXTRA_ACTIVITY)).commit();
            }
        } else {
            // Restarted by the system after the process died.
            String activityName = prefs.getString(EXTRA_ACTIVITY, null);
            if (activityName != null) {
                prefs.edit().remove(EXTRA_ACTIVITY).commit();
                startActivity(new Intent().setClassName(this, activityName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
