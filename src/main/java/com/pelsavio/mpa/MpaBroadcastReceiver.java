/*
 * Routes system and MPA alarm broadcasts to the data-collection and feedback singletons. onReceive
 * drops null intents, contexts or actions. It then reads the persisted started flag and ignores
 * every broadcast while MPA is not started; otherwise it matches the action string and calls one
 * small handler. The handlers keep no state of their own: each looks up DataCollectorImpl,
 * FeedbackManager or WifiMacAddressCollector using the context field set by onReceive, so that
 * field must be assigned before any handler runs.
 */
package com.pelsavio.mpa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.pelsavio.mpa.MpaLog.LogFlags;
import com.pelsavio.mpa.datacollect.DataCollectorImpl;
import com.pelsavio.mpa.datacollect.WifiMacAddressCollector;
import com.pelsavio.mpa.feedback.FeedbackManager;
import com.pelsavio.mpa.storage.TimeFormat;

public class MpaBroadcastReceiver extends BroadcastReceiver {
    private static String tag = MpaLog.tagFor(MpaBroadcastReceiver.class);
    private Context context;
    MpaPreferences prefs;

    private void onBoot() {
        DataCollectorImpl.getInstance2(context).recordBootTime();
        WifiMacAddressCollector.getInstance(context).reset();
    }

    private void onFeedbackAlarm(Intent intent) {
        final FeedbackManager manager = FeedbackManager.initInstance(context);
        manager.scheduleSend();
    }

    private void onTimeSet() {
        DataCollectorImpl.getInstance2(context).resetTimestamps();
        FeedbackManager.initInstance(context).scheduleCleanup();
    }

    /**
     * A retry is scheduled on any connected network, but the check only on Wi-Fi. The MAC
     * collector is told about every change, including loss of connectivity, because its call sits
     * outside the connected test.
     */
    private void onConnectivityChange(Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            FeedbackManager.initInstance(context).scheduleRetry();
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                FeedbackManager.initInstance(context).scheduleCheck();
            }
        }
        WifiMacAddressCollector.getInstance(context).checkNetworkState();
    }

    private void onPowerConnected() {
        DataCollectorImpl.getInstance2(context).recordPluggedTime();
    }

    private void onMediaMounted(Intent intent) {
        FeedbackManager.initInstance(context).scheduleUpload();
    }

    private void onPowerDisconnected() {
        DataCollectorImpl.getInstance2(context).recordUnpluggedTime();
    }

    private void pauseDataCollect() {
        DataCollectorImpl.getInstance2(context).triggerOnPlugged();
    }

    private void onDataCollectAlarm() {
        DataCollectorImpl.getInstance2(context).triggerOnBootAlarm();
    }


    /**
     * Reads the system auto-time setting. If the setting is missing, the exception is logged and
     * autoTime stays 0, so the result is false.
     */
    private boolean isAutoTimeEnabled(){
        int autoTime = 0;
        boolean isAutoTimeEnabled = false;
        try {
            autoTime = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (autoTime == 1) {
            isAutoTimeEnabled = true;
        } else {
            isAutoTimeEnabled = false;
        }
        return isAutoTimeEnabled;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        } else if (context == null) {
            return;
        }

        // Only the application context is kept, so the singletons handed this context are not tied
        // to the context passed to the receiver.
        this.context = context.getApplicationContext();
        prefs = new MpaPreferences(this.context);

        String action = intent.getAction();
        if (action == null) {
            if (LogFlags.enableDebug) {
                Log.d(tag, "Action is null. Do nothing, just return.");
            }
            return;
        }

        if (LogFlags.enableDebug) {
            Log.d(tag, "Action:" + action);
        }

        // Every action, boot included, is dropped while the stored started flag is false; the
        // controller's start sets this flag and its stop clears it.
        if (prefs.isStarted() == false) {
            Log.d(tag, "MPA is not started. Do nothing, just return.");
            return;
        }

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (LogFlags.enableDebug) {
                Log.d(tag, "Mpa BOOT_COMPLETED received");
            }
            onBoot();
        } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
            if (LogFlags.enableDebug) {
                Log.d(tag, "Mpa TIME_CHANGED received");
            }
            // A time change within 120000 ms (two minutes) of boot while automatic time is on is
            // treated as the network clock sync and ignored. For example, at elapsedRealtime 90000
            // with auto time on nothing runs, while at 150000, or with auto time off, the
            // collector timestamps are reset and cleanup is scheduled.
            if (SystemClock.elapsedRealtime() < 120000L && isAutoTimeEnabled()) {
                //use network to udpate date.
                if (LogFlags.enableDebug) {
                    Log.d(tag, "SystemClock.elapsedRealtime:" + TimeFormat.formatDuration(SystemClock.elapsedRealtime()) + "--Auto update date use network:" + isAutoTimeEnabled());
                    Log.d(tag, "Do not handle time change, Time change use network");
                }
            } else {
                if (LogFlags.enableDebug) {
                    Log.d(tag, "Handle time change action");
                }
                onTimeSet();
            }
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            if (LogFlags.enableDebug) {
                Log.d(tag, "Mpa POWER_CONNECTED received");
            }
            // The plug time is recorded before collection is triggered for the plugged state.
            onPowerConnected();
            pauseDataCollect();
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            if (LogFlags.enableDebug) {
                Log.d(tag, "Mpa POWER_DISCONNECTED received");
            }
            onPowerDisconnected();
        } else if (action.equals("com.pelsavio.mpa.ALARM_DATA_COLLECT")) {
            onDataCollectAlarm();
        } else if (action.equals("com.pelsavio.mpa.ALARM_FEEDBACK")) {
            onFeedbackAlarm(intent);
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            onConnectivityChange(intent);
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            onMediaMounted(intent);
        } else {
            if (LogFlags.enableDebug) {
                Log.d(tag, "No handler to " + action);
            }
        }
    }

}
