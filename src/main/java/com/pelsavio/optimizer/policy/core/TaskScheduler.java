/*
 * Runs a one-off batch of optimizer tasks chosen from the profile settings, then hands over to a
 * PeriodicPolicy for repeated runs. execute creates a fresh result, builds the task list and runs
 * each task in turn with bounded waits. It then starts the periodic scheduler together with a
 * Wi-Fi state receiver that can launch a reminder activity. setConfig must come first, since task
 * selection and the receiver read config; stopScheduler cancels the timer and removes the
 * receiver.
 */
package com.pelsavio.optimizer.policy.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.pelsavio.optimizer.network.BaseTask;
import com.pelsavio.optimizer.network.BatteryTask;
import com.pelsavio.optimizer.network.CleanupTask;
import com.pelsavio.optimizer.network.MemoryGainTask;
import com.pelsavio.optimizer.network.MemoryTask;
import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.network.OptimizerState;
import com.pelsavio.optimizer.network.PowerSaveTask;
import com.pelsavio.optimizer.network.WifiSettings;
import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.feature.FeatureItem;
import com.pelsavio.optimizer.ui.JAFScheduleWifiReminderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedules optimizer tasks based on the user's configuration and executes them.
 */
public class TaskScheduler {

    protected ProfileSettings config;

    private Context context;
    /**
     * Every task built by the factory methods, and the PeriodicPolicy, receive this same instance,
     * so createResult must run before initTasks.
     */
    public OptimizerState result;
    private BaseTask primaryTask;
    private PeriodicPolicy scheduler;
    /**
     * Set to 10 by setConfig and passed to PeriodicPolicy as the minutes between runs.
     */
    private int intervalMinutes;

    List<FeatureItem> tasks;

    private boolean initialized;

    private BroadcastReceiver wifiReceiver = null;

    /**
     * Instantiates a scheduler with a specified context.
     * @param context
     */
    public TaskScheduler(Context context) {
        this.context = context;
    }

    /**
     * Creates a task list according to the selected groups.
     * @param list the task list
     */
    private void addTasks(List<FeatureItem> list) {
        // Tasks are added in a fixed order. primaryTask is assigned only when stop-app is set;
        // otherwise getPrimaryTask keeps whatever an earlier run stored, or null.
        if (config.isStopApp()) {
            primaryTask = createPrimaryTask();
            list.add(primaryTask);
        }
        if (config.isTurnOffWifi()) {
            list.add(createMemoryTask());
        }
        // The Bluetooth-flag task is skipped while Bluetooth audio is on; the mobile-data-flag
        // task also needs a mobile network and device support for mobile data control.
        if (config.isTurnOffBluetooth() && !NetworkSwitcher.isBluetoothAudioOn(context)) {
            list.add(createWifiTask());
        }
        if (config.isTurnOffMobileData() && NetworkSwitcher.isMobileNetworkAvailable(context) &&
            NetworkSwitcher.supportsMobileDataControl()) {
            list.add(createBluetoothTask());
        }
        if (config.isIgnored()) {
            list.add(createSyncTask());
        }
    }

    /**
     * Adds a broadcast receiver that registers on Wi-Fi state changes.
     */
    private void registerWifiReceiver() {
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Context applicationContext = context.getApplicationContext();
                if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                        // Only the ENABLED state reacts; every other state, including the UNKNOWN
                        // default used when the extra is missing, is ignored.
                        case WifiManager.WIFI_STATE_ENABLED:
                            if (config.isTurnOffWifi() && WifiSettings.getInstance().isReminderEnabled()) {
                                launchWifiReminder(applicationContext);
                            }
                            break;
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiReceiver, filter);
        WifiSettings.enabled = false;
    }

    /**
     * Runs the task list, sleeps between tasks and gets the freed memory amount.
     * @return the freed memory amount
     */
    private OptimizerState runTasks() {

        // Sum of each task's getWeight; for example, two tasks weighing 2 and 3 give a level of 5.
        int level = 0;
        for (FeatureItem item : tasks) {
            item.run();
            level += item.getWeight();
            // Polls readiness up to 10 times, sleeping getSleepMillis between polls. A task
            // returning 500 ms is therefore waited on for at most 5 seconds before the next task
            // runs, ready or not. An interrupt ends only the current sleep.
            for (int i = 0; i < 10; i++) {
                if (!item.isReady()) {
                    try {
                        Thread.sleep(item.getSleepMillis());
                    } catch (InterruptedException e) {
                    }
                } else {
                    break;
                }
            }
        }
        // The timestamp and total weight are written only after every task has run.
        result.setValue(System.currentTimeMillis());
        result.setLevel(level);
        ModeManager.getInstance(context).estimateBatteryInfo(level);
        return result;
    }

    /**
     * Removes the Wi-Fi state change receiver.
     */
    private void unregisterWifiReceiver() {
        // The reminder setting is re-enabled even when no receiver is registered.
        WifiSettings.getInstance().setReminderEnabled(true);
        if (wifiReceiver != null) {
            context.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
    }

    protected void createResult() {
        result = new ManualProfile();
    }

    protected void launchWifiReminder(Context context) {
        Intent dialogIntent = new Intent(context, JAFScheduleWifiReminderActivity.class);
        // NEW_TASK is required to start an activity from a non-activity context; the reminder is
        // also kept out of the recents list.
        dialogIntent
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(dialogIntent);
    }

    /**
     * Marks the scheduler initialized, so startScheduler and stopScheduler act even before
     * execute.
     */
    public void setConfig(ProfileSettings config) {
        this.config = config;
        initialized = true;
        intervalMinutes = 10;
    }

    /**
     * Order matters: tasks capture result when they are created, the batch runs synchronously on
     * the calling thread, and periodic scheduling starts only afterwards.
     */
    public OptimizerState execute() {
        createResult();
        initTasks();
        runTasks();
        startScheduler();
        return result;
    }

    /**
     * Starts the scheduler for periodic runs and listens for Wi-Fi state changes.
     */
    public void startScheduler() {
        if (initialized) {
            // PeriodicPolicy gets the same result object and config; reschedule puts its first run
            // one interval from now.
            scheduler = new PeriodicPolicy(context, result);
            scheduler.setConfig(config);
            scheduler.setInterval(intervalMinutes);
            scheduler.reschedule();
            registerWifiReceiver();
        }
    }

    /**
     * Creates a task list and adds tasks according to the user's configuration.
     */
    protected void initTasks() {
        initialized = true;
        tasks = new ArrayList<FeatureItem>(7);
        addTasks(tasks);
    }

    public void stopScheduler() {
        // Nothing to undo unless startScheduler has created a scheduler.
        if (initialized) {
            if (scheduler != null) {
                unregisterWifiReceiver();
                scheduler.cancelTimer();
            }
        }
    }

    protected BaseTask createPrimaryTask() {
        return new MemoryGainTask(context, result);
    }

    public BaseTask getPrimaryTask() {
        return primaryTask;
    }

    protected BaseTask createMemoryTask() {
        return new CleanupTask(context, result);
    }

    protected BaseTask createWifiTask() {
        return new BatteryTask(context, result);
    }

    protected BaseTask createBluetoothTask() {
        return new MemoryTask(context, result);
    }

    protected BaseTask createSyncTask() {
        return new PowerSaveTask(context, result);
    }

}
