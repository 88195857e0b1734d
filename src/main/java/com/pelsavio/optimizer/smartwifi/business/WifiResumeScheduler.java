/*
 * Runs one delayed task that calls WifiRestoreFeature when the screen counts as on and
 * WifiSettings' closer minutes holds 1. Each start cancels the previous task and schedules a new
 * one after the stored resume time. The controller starts it when wifi is disabled after a check
 * task set the resume flag, and stops it on enable, association, scanning and restore.
 */
package com.pelsavio.optimizer.smartwifi.business;

import android.content.Context;
import android.os.PowerManager;

import com.pelsavio.optimizer.feature.WifiRestoreFeature;
import com.pelsavio.optimizer.network.WifiSettings;
import com.pelsavio.optimizer.smartwifi.settings.SmartWifiSettings;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class WifiResumeScheduler {

    private Context context;
    /**
     * Set by a task that found the screen on; cleared by stop, which each start also calls.
     */
    private boolean finished = false;
    private Timer timer;
    private TimerTask task;
    private SmartWifiController manager;
    private static final String TAG = WifiResumeScheduler.class.getSimpleName();

    public WifiResumeScheduler(Context context, SmartWifiController manager) {
        this.context = context;
        this.manager = manager;
    }

    /**
     * Global builds treat the screen as on; other builds ask PowerManager.
     */
    private boolean isScreenOn3() {
        boolean isScreenOn;
        if (AntiSpamEnv.isGlobalBuild()) {
            Logger.debug(TAG, "checkScreenState() - Global build does not need to check screen state, always return true");
            isScreenOn = true;
        } else {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isScreenOn = power.isScreenOn();
        }
        return isScreenOn;
    }

    /**
     * Each call restarts the countdown from zero, cancelling any earlier pending task.
     */
    public synchronized void start() {
        stop();
        task = new TimerTask() {
            @Override
            public void run() {
                boolean isEnabled = SmartWifiSettings.getInstance(context).isCheckEnabled();
                if ( !isEnabled) {
                    return;
                }
                // With the screen off, the task ends without acting and finished stays false; it
                // is not rescheduled.
                if (isScreenOn3()) {
                    // Only the value 1 written by a check task leads to a restore.
                    if (WifiSettings.getInstance().getCloserMinutes() == 1) {
                        WifiRestoreFeature wifiRestoreFeature = new WifiRestoreFeature(context);
                        wifiRestoreFeature.run();
                    }
                    finished = true;
                }
            }
        };
        timer = new Timer();
        // The default 15 minutes becomes 900000 ms; a negative stored value makes Timer.schedule
        // throw IllegalArgumentException.
        int resumeMinutes = SmartWifiSettings.getInstance(context).getResumeTime();
        int resumeMills = resumeMinutes * 60 * 1000;
        timer.schedule(task, resumeMills);
    }

    public synchronized void stop() {
        finished = false;
        try {
            if (null != task) {
                task.cancel();
                task = null;
            }
            if (null != timer) {
                timer.purge();
                timer = null;
            }
        } catch (Exception e) {
            Logger.debug(TAG, "stopLastUnfinishedTask exception:" + e.getMessage());
        }
    }

}
