/*
 * Switches features back when phone only mode is left. createTasks reads the persisted state
 * through SettingsSync and builds an ordered list of tasks. runTasks runs each task, waits for it
 * to report ready and sums the task weights into a battery estimate. setSettings must be called
 * first, because createTasks reads the settings.
 */
package com.pelsavio.optimizer.phoneonly;

import android.content.Context;

import com.pelsavio.optimizer.feature.FeatureItem;
import com.pelsavio.optimizer.feature.FeatureStateManager;
import com.pelsavio.optimizer.feature.FeatureStateManager.FeatureState;
import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.policy.core.ProfileSettings;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for planning and running the tasks needed when leaving phone only mode.
 */
public class PhoneOnlyPlanner {

    private final Context context;
    private final PhoneOnlyPrefs prefs;
    private ProfileSettings settings;

    public PhoneOnlyPlanner(Context context, PhoneOnlyPrefs prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    /**
     * Execute of planned tasks.
     *
     * @return flags with information of changed/unchanged state of features.
     */
    public PhoneOnlyFlags runTasks() {
        PhoneOnlyFlags flags = new PhoneOnlyFlags(prefs);

        // Tasks here report 0 or -1, and DataUsageTask reports the negated primary progress. For
        // example, two switched features plus one unchanged feature give a total of -2.
        float weight = 0;

        List<FeatureItem> tasks = createTasks(flags);

        for (FeatureItem task : tasks) {
            task.run();

            weight += task.getWeight();

            // wait up to 10 rounds for the task to report ready
            for (int nLoop = 0; nLoop < 10 && !task.isReady(); nLoop++) {
                // With the 1000 ms sleep of PhoneOnlyTask, a task that never becomes ready delays
                // the run by about ten seconds. An interruption is logged, and the loop moves on
                // to its next round.
                try {
                    Thread.sleep(task.getSleepMillis());
                } catch (InterruptedException e) {
                    Logger.error(TAG, "stop JAF mode, sleep is interrupted");
                }
            }
        }

        ModeManager.getInstance(context).estimateBatteryInfo(weight);

        return flags;
    }

    /**
     * Prepare tasks chain for specified settings.
     *
     * @param flags mutable flags
     * @return scheduled tasks
     */
    protected List<FeatureItem> createTasks(PhoneOnlyFlags flags) {
        List<FeatureItem> tasks = new ArrayList<FeatureItem>();

        SettingsSync sync = new SettingsSync(prefs);
        sync.loadFromPrefs();

        // The mobile data task is queued only when a mobile network exists, the platform allows
        // data control and the stored origin 3g preference is set.
        if (NetworkSwitcher.isMobileNetworkAvailable(context) && NetworkSwitcher.supportsMobileDataControl() && sync.isIgnored()) {
            tasks.add(new MobileDataTask(context, flags));
        } else {
            if (settings.isTurnOffMobileData()) {
                FeatureStateManager.getInstance().setState(FeatureStateManager.MOBILE_DATA, FeatureState.stopped);
            }

            // Copies the stored failed-close preference into the in-memory flags.
            flags.setFailedCloseMobileData(sync.isLocked());

            Logger.debug(TAG, "error in close 3g:" + sync.isLocked());
        }
        if (settings.isStopApp()) {
            tasks.add(new DataUsageTask(context, flags));
        }
        // Each remaining task is gated by one stored preference: change brightness for
        // BluetoothTask, origin Bluetooth for WifiTask and origin autosync for BrightnessTask.
        if (sync.isStarted()) {
            tasks.add(new BluetoothTask(context, flags));
        }
        if (sync.isScanned()) {
            tasks.add(new WifiTask(context, flags));
        }
        if (sync.isNotified()) {
            tasks.add(new BrightnessTask(context, flags));
        }

        return tasks;
    }

    public void setSettings(ProfileSettings settings) {
        this.settings = settings;
    }

    private static final String TAG = PhoneOnlyPlanner.class.getSimpleName();
}
