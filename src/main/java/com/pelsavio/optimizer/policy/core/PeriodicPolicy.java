/*
 * Runs a repeating background check on a java.util.Timer that switches off the connectivity
 * features the profile settings ask to have off. scheduleTimer starts a fresh Timer whose task
 * calls the inherited run(). optimize switches off mobile data, Bluetooth, Wi-Fi or master sync
 * when the matching due check passes. execute only records the matching feature states in
 * FeatureStateManager. setConfig and setInterval must be called before reschedule, because every
 * due check reads config2 and a zero interval schedules nothing.
 */
package com.pelsavio.optimizer.policy.core;

import android.content.Context;

import com.pelsavio.optimizer.network.BaseTask;
import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.network.OptimizerState;
import com.pelsavio.optimizer.network.WifiSettings;
import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.feature.FeatureStateManager;
import com.pelsavio.tmmssuite.permission.FeatureGate;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The scheduler or periodic executor to run the tasks in background.
 */
public class PeriodicPolicy extends BaseTask {
    /**
     * Zero means unscheduled: scheduleTimer then returns without creating or cancelling any timer.
     */
    private int intervalMinutes = 0;
    private ProfileSettings config2;

    private Timer timer;

    public PeriodicPolicy(Context context, OptimizerState result) {
        super(context, result);
    }

    private void scheduleTimer() {
        if (intervalMinutes != 0) {
            // Cancelling first keeps at most one Timer thread per instance when reschedule is
            // called again.
            cancelTimer();

            // The interval is converted to milliseconds and used both as the first delay and as
            // the fixed-delay period; for example, 10 minutes gives 10 * 60 * 1000 = 600000 ms.
            timer = new Timer();
            // First run after one interval, then every interval
            timer.schedule(new PeriodicRun(), (intervalMinutes * 60 * 1000),
                (intervalMinutes * 60 * 1000));
        }
    }

    /**
     * Timer task that forwards each tick to the enclosing policy's run(), which it inherits from
     * BaseTask.
     */
    private class PeriodicRun extends TimerTask {
        @Override
        public void run() {
            PeriodicPolicy.this.run();
        }
    }

    public void setInterval(int minutes) {
        intervalMinutes = minutes;
    }

    public void setConfig(ProfileSettings config) {
        config2 = config;
    }

    @Override
    public int getSleepMillis() {
        return 500;
    }

    @Override
    public void optimize() {
        // When the optimizer feature is off, no switch is touched and the battery controller is
        // resumed instead.
        if (FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.OPTIMIZER)) {
            if (isMemoryDue())
                NetworkSwitcher.setMobileDataEnabled(context, false);
            if (isCacheDue())
                NetworkSwitcher.disableBluetooth();
            // Before Wi-Fi is switched off, WifiSettings is given a value of 6 through
            // setCloserMinutes.
            if (isOptimizerDue()) {
                WifiSettings.getInstance().setCloserMinutes(6);
                NetworkSwitcher.disableWifi(context);
            }
            if (isStorageDue())
                NetworkSwitcher.disableMasterSync();
            if (isBatteryDue())
                NetworkSwitcher.getScore(context);
        } else {
            ModeManager.getInstance(context).getBatteryController().resume();
        }
    }

    @Override
    public void execute() {
        if (isMemoryDue())
            FeatureStateManager.getInstance().setState(FeatureStateManager.MOBILE_DATA,
                FeatureStateManager.FeatureState.started);
        if (isCacheDue())
            FeatureStateManager.getInstance().setState(FeatureStateManager.BLUETOOTH,
                FeatureStateManager.FeatureState.started);
        if (isOptimizerDue())
            FeatureStateManager.getInstance().setState(FeatureStateManager.WIFI,
                FeatureStateManager.FeatureState.started);
        if (isStorageDue())
            FeatureStateManager.getInstance().setState(FeatureStateManager.AUTO_SYNC,
                FeatureStateManager.FeatureState.started);
        if (isBatteryDue())
            FeatureStateManager.getInstance().setState(FeatureStateManager.KILL_APP,
                FeatureStateManager.FeatureState.executed);
    }

    public void reschedule() {
        scheduleTimer();
    }

    /**
     * Timer.cancel stops future ticks, and a cancelled Timer cannot be scheduled again, so the
     * field is cleared for the next scheduleTimer to create a new one.
     */
    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Due only if the profile asks for Wi-Fi off, Wi-Fi is currently on and the Wi-Fi reminder
     * setting is enabled.
     */
    protected boolean isOptimizerDue() {
        return config2.isTurnOffWifi() && NetworkSwitcher.isWifiEnabled(context) &&
               WifiSettings.getInstance().isReminderEnabled();
    }

    protected boolean isMemoryDue() {
        return NetworkSwitcher.isMobileDataEnabled(context) && config2.isTurnOffMobileData();
    }

    /**
     * Not due while Bluetooth audio is on, so an active audio connection keeps Bluetooth.
     */
    protected boolean isCacheDue() {
        return config2.isTurnOffBluetooth() && NetworkSwitcher.isBluetoothOn() &&
               !NetworkSwitcher.isBluetoothAudioOn(context);
    }

    protected boolean isStorageDue() {
        return config2.isIgnored() && NetworkSwitcher.isMasterSyncEnabled();
    }

    /**
     * Depends only on the profile flag, so once set it is due on every tick.
     */
    protected boolean isBatteryDue() {
        return config2.isStopApp();
    }
}
