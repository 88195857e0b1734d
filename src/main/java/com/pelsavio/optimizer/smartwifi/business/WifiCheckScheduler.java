/*
 * Runs one delayed check per watch that, when it fires, may apply WifiFeature if wifi is on but
 * not connected. startWatch and startResumeWatch each cancel the previous task, build a new Timer
 * and TimerTask, and schedule it after the check time. They then mark it with armed or
 * resumeArmed. A firing task sets the controller's resume flag and writes 1 into WifiSettings'
 * closer minutes before applying WifiFeature; the controller and the resume scheduler later read
 * that value. The armed flags, finished, and the task fields are shared between the caller's
 * thread and the Timer thread.
 */
package com.pelsavio.optimizer.smartwifi.business;

import android.content.Context;
import android.os.PowerManager;

import com.pelsavio.optimizer.feature.WifiFeature;
import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.network.WifiSettings;
import com.pelsavio.optimizer.smartwifi.settings.SmartWifiSettings;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class WifiCheckScheduler {

    private Context context;
    /**
     * Set by a task that runs to its end; cleared by stop. The controller reads it through
     * isCheckFinished.
     */
    private boolean finished = false;
    private Timer timer;
    private TimerTask task;
    /**
     * True while a plain watch is pending; the task requires it before acting.
     */
    protected boolean armed;
    /**
     * True while a resume watch is pending; it blocks both start methods.
     */
    private boolean resumeArmed;
    private SmartWifiController manager;
    private static final String TAG = WifiCheckScheduler.class.getSimpleName();

    public WifiCheckScheduler(Context context, SmartWifiController manager) {
        this.context = context;
        this.manager = manager;
        this.armed = false;
        this.resumeArmed = false;
    }

    /**
     * Global builds treat the screen as on; other builds ask PowerManager.
     */
    private boolean isScreenOn2() {
        boolean isScreenOn;
        if (AntiSpamEnv.isGlobalBuild()) {
            Logger.debug(TAG, "checkScreenState() - Don't care screen state on Global Build");
            isScreenOn = true;
        } else {
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isScreenOn = power.isScreenOn();
        }
        return isScreenOn;
    }

    /**
     * Needs timer and task to be set first. The stored minutes are converted to milliseconds, so
     * the default 3 gives 180000 ms. Zero fires at once, and a negative value makes Timer.schedule
     * throw IllegalArgumentException.
     */
    private void scheduleTask() {
        int detectionMinutes = SmartWifiSettings.getInstance(context).getCheckTime();
        int detectionMills = detectionMinutes * 60 * 1000;
        timer.schedule(task, detectionMills);
    }

    /**
     * Ignored while either watch is pending, so a plain watch never replaces a resume watch.
     */
    public synchronized void startWatch() {
        if (resumeArmed || armed) {
            return;
        }
        // Cancels any finished or idle task and resets both flags before the new task is built.
        stop();
        task = new TimerTask() {
            @Override
            public void run() {
                // Returning here leaves armed and finished unchanged.
                boolean isEnabled = SmartWifiSettings.getInstance(context).isCheckEnabled();
                if (!isEnabled) {
                    return;
                }
                if (NetworkSwitcher.isWifiOn(context)) {
                    if (!NetworkSwitcher.isWifiConnected(context)) {
                        if (isScreenOn2()) {
                            // Acts only if this plain watch is still the armed one.
                            if (!resumeArmed && armed) {
                                manager.setResumeEnabled(true);
                                WifiSettings.getInstance().setCloserMinutes(1);
                                WifiFeature wifiFeature = new WifiFeature(context);
                                wifiFeature.apply();
                            }
                        }
                    }
                }
                // Reached whenever checking is enabled, whether or not WifiFeature was applied.
                armed = false;
                finished = true;
            }
        };
        timer = new Timer();
        scheduleTask();
        armed = true;
    }

    /**
     * Ignored only while a resume watch is pending; a pending plain watch is cancelled by stop and
     * replaced.
     */
    public synchronized void startResumeWatch() {
        if (resumeArmed) {
            return;
        }
        stop();
        task = new TimerTask() {
            @Override
            public void run() {
                boolean isEnabled = SmartWifiSettings.getInstance(context).isCheckEnabled();
                if ( !isEnabled) {
                    return;
                }
                if (NetworkSwitcher.isWifiOn(context)) {
                    if (!NetworkSwitcher.isWifiConnected(context)) {
                        if (resumeArmed && isScreenOn2()) {
                            manager.setResumeEnabled(true);
                            WifiSettings.getInstance().setCloserMinutes(1);
                            WifiFeature wifiFeature = new WifiFeature(context);
                            wifiFeature.apply();
                        }
                    }
                }
                // As in startWatch, a disabled check returns before this point and leaves the flag
                // set.
                resumeArmed = false;
                finished = true;
            }
        };
        timer = new Timer();
        scheduleTask();
        resumeArmed = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public synchronized void stop() {
        // Clearing finished here means isCheckFinished turns false as soon as a new watch starts.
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
        armed = false;
        resumeArmed = false;
    }

}
