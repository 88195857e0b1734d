/*
 * Wires a battery-level policy and a schedule policy into a PolicyManager and turns the manager's
 * idle and active callbacks into feature switching. When a policy becomes active while none was
 * active, onIdle runs applyFeatures; when the active policy stops with nothing pending, onActive
 * runs saveFeatures. Both run on one background thread while holding a partial wake lock. Profile
 * settings reach the policies through applyConfig, which sets or clears the schedule window and
 * the battery threshold. The headless flag, persisted in ModeStore, decides whether startPolicies
 * restores policy state and whether stopFeatures resets the manager first.
 */
package com.pelsavio.optimizer.policy.core;

import android.content.Context;
import android.os.PowerManager;

import com.pelsavio.optimizer.facade.OptimizerFacade;
import com.pelsavio.optimizer.network.OptimizerState;
import com.pelsavio.optimizer.phoneonly.PhoneOnlyFlags;
import com.pelsavio.optimizer.smartscreen.business.SmartScreenManager;
import com.pelsavio.optimizer.smartwifi.business.SmartWifiController;
import com.pelsavio.tmmssuite.permission.FeatureGate;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PolicyFacade {

    private PowerManager.WakeLock wakeLock;
    private Context context;
    private ModeStore store;
    /**
     * Makes repeated startPolicies and stopPolicies calls no-ops; updateConfig and stopFeatures
     * also check it.
     */
    private boolean started = false;
    private BatteryPolicy batteryPolicy;
    private ScheduleProfile idlePolicy;
    private PolicyManager manager;
    private OptimizerFacade autoManager;

    private SmartWifiController wifiManager;
    private SmartScreenManager screenManager;
    private FeatureController callbacks;
    private Executor executor = null;

    /**
     * Mirrors ModeStore's force-enable flag; setHeadless writes both, so the two stay equal.
     */
    private boolean headless;

    /**
     * Supplies the profile settings and performs the actual feature toggles; every use is skipped
     * while no controller is set.
     */
    public interface FeatureController {
        enum Feature {
            MOBILEDATA, WIFI, BLUETOOTH, AUTOSYNC
        }

        ProfileSettings getConfig();

        OptimizerState resetStore();

        PhoneOnlyFlags switchFeatures();

        boolean isFeatureEnabled(Feature feature);

        void setFeatureEnabled(Feature feature, boolean value);

        void setSettings(ProfileSettings config);

        boolean isActive();
    }

    public PolicyFacade(Context context) {
        this.context = context;
        store = new ModeStore(context);
        headless = store.isForceEnableMode();
        setupPolicies(context);
        wifiManager = SmartWifiController.getInstance(context);
        screenManager = SmartScreenManager.getInstance(context);
        autoManager = OptimizerFacade.getInstance(context);
    }

    private void setupPolicies(Context context) {
        batteryPolicy = new BatteryPolicy(context);
        idlePolicy = new ScheduleProfile(context);
        manager = new PolicyManager(store);
        // idlePolicy is added first; PolicyManager.startAll starts policies in list order, except
        // that the previously active one is started last.
        manager.addPolicy(idlePolicy);
        manager.addPolicy(batteryPolicy);
        manager.setCallback(new PolicyManager.ManagerCallback() {

            @Override
            public void onIdle() {
                // Switching features on idle is gated by OPTIMIZER_JUST_A_PHONE, while onActive
                // always runs saveFeatures.
                if (FeatureGate
                    .isFeatureEnabled(PolicyFacade.this.context, FeatureGate.FeatureType.OPTIMIZER_JUST_A_PHONE)) {
                    onIdleReady();
                }
            }

            @Override
            public void onActive() {
                onBusyReady();
            }
        });
    }

    private void runInBackground(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    private void applyConfig(ProfileSettings config) {
        // A disabled schedule is passed as two nulls and a disabled threshold as -1. BatteryPolicy
        // treats any threshold of 0 or less as unavailable, so a started battery policy is stopped
        // and its receiver unregistered.
        if (config.isAutoActivateSchedule()) {
            idlePolicy.setSchedule(config.getBeginSchedule(), config.getEndSchedule());
        } else {
            idlePolicy.setSchedule(null, null);
        }
        if (config.isAutoActivateThreshold()) {
            batteryPolicy.setThreshold(config.getThresholdValue());
        } else {
            batteryPolicy.setThreshold(-1);
        }
    }

    private void setHeadless(boolean value) {
        headless = value;
        store.setForceEnableMode(value);
    }

    /**
     * Synchronized together with saveFeatures, so the two never interleave, even when
     * getFeatureResult or stopFeatures calls them outside the executor thread.
     */
    private synchronized OptimizerState applyFeatures() {
        screenManager.setForced(true);
        OptimizerState result = null;
        if (callbacks != null) {
            result = callbacks.resetStore();
            // Only when getCloseAllStatus returns 1 are features re-enabled, each one only if
            // screenManager's matching flag is set; otherwise only the store is reset. Returns
            // null without a controller.
            if (screenManager.getCloseAllStatus() == 1) {
                if (screenManager.isMobileDataConnection()) {
                    callbacks.setFeatureEnabled(FeatureController.Feature.MOBILEDATA, true);
                }
                if (screenManager.isOriginalWifi()) {
                    callbacks.setFeatureEnabled(FeatureController.Feature.WIFI, true);
                }
                if (screenManager.isOriginalBluetooth()) {
                    callbacks.setFeatureEnabled(FeatureController.Feature.BLUETOOTH, true);
                }
                if (screenManager.isOriginalAutoSync()) {
                    callbacks.setFeatureEnabled(FeatureController.Feature.AUTOSYNC, true);
                }
            }
        }
        return result;
    }

    /**
     * Reverse of applyFeatures: with status 1, each feature currently enabled is recorded in
     * screenManager, and then all four are disabled through the controller. switchFeatures runs
     * whatever the status is, and null is returned without a controller.
     */
    private synchronized PhoneOnlyFlags saveFeatures() {
        screenManager.setForced(false);
        PhoneOnlyFlags result = null;
        if (callbacks != null) {
            if (screenManager.getCloseAllStatus() == 1) {
                if (callbacks.isFeatureEnabled(FeatureController.Feature.MOBILEDATA)) {
                    screenManager.setMobileData(true);
                }
                if (callbacks.isFeatureEnabled(FeatureController.Feature.WIFI)) {
                    screenManager.setWifi(true);
                }
                if (callbacks.isFeatureEnabled(FeatureController.Feature.BLUETOOTH)) {
                    screenManager.setBluetooth(true);
                }
                if (callbacks.isFeatureEnabled(FeatureController.Feature.AUTOSYNC)) {
                    screenManager.setAutoSync(true);
                }
                callbacks.setFeatureEnabled(FeatureController.Feature.MOBILEDATA, false);
                callbacks.setFeatureEnabled(FeatureController.Feature.WIFI, false);
                callbacks.setFeatureEnabled(FeatureController.Feature.BLUETOOTH, false);
                callbacks.setFeatureEnabled(FeatureController.Feature.AUTOSYNC, false);
            }
            result = callbacks.switchFeatures();
        }
        return result;
    }

    /**
     * Created lazily on first use; its single thread runs idle and busy jobs one at a time, in
     * submission order.
     */
    private synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    void onIdleReady() {
        runInBackground(new Runnable() {

            @Override
            public void run() {
                PowerManager.WakeLock wakeLock = getWakeLock();
                // The wake lock keeps the CPU running while features switch; it is released even if
                // applyFeatures throws.
                wakeLock.acquire();
                try {
                    applyFeatures();
                } finally {
                    wakeLock.release();
                }
            }
        });
    }

    /**
     * Applying the profile at once gives the policies their schedule and threshold as soon as a
     * controller is set; passing null only clears the controller.
     */
    public void setCallbacks(FeatureController value) {
        callbacks = value;
        if (value != null) {
            ProfileSettings config = value.getConfig();
            applyConfig(config);
            screenManager.setForced(value.isActive());
            screenManager.setListener(config);
        }
    }

    /**
     * Ignored until startPolicies has run. A normalized copy goes to the controller and the
     * policies, but screenManager.setListener receives the caller's object.
     */
    public void updateConfig(ProfileSettings newConfig) {
        if (started) {
            ProfileSettings copy = new ProfileSettings(newConfig);
            copy.normalize();
            if (callbacks != null) {
                callbacks.setSettings(copy);
            }
            // Clears idle mode before re-applying the policies; setIdleMode also persists the
            // value in ModeStore.
            manager.setIdleMode(false);
            applyConfig(copy);
            screenManager.setListener(newConfig);
        }
    }

    public void setPolicyEnabled(boolean value) {
        wifiManager.setSmartWifiEnabled(value);
    }

    void onBusyReady() {
        runInBackground(new Runnable() {

            @Override
            public void run() {
                PowerManager.WakeLock wakeLock = getWakeLock();
                wakeLock.acquire();
                try {
                    saveFeatures();
                } finally {
                    wakeLock.release();
                }
            }
        });
    }

    public void setScreenEnabled(boolean value) {
        screenManager.setSmartScreenEnabled(value);
    }

    /**
     * Forces features on regardless of policies: headless is set and persisted, the manager drops
     * every policy's triggered state and its active policy, then applyFeatures runs on the calling
     * thread.
     */
    public OptimizerState getFeatureResult() {
        setHeadless(true);
        manager.resetAll();
        return applyFeatures();
    }

    /**
     * When not headless, the policies are reset here first. After saving, a started facade
     * restores every policy in idle mode, and headless is cleared in all cases.
     */
    public PhoneOnlyFlags stopFeatures() {
        if (!headless) {
            manager.resetAll();
        }
        PhoneOnlyFlags result = saveFeatures();
        if (started) {
            manager.restoreAll();
        }
        setHeadless(false);
        return result;
    }

    /**
     * Registers both managers' receivers before starting the policies; resetStore undoes these
     * steps in reverse order.
     */
    public void resetAll() {
        wifiManager.registerReceiver();
        screenManager.registerScreenReceiver();
        startPolicies();
    }

    public synchronized void startPolicies() {
        if (!started) {
            // Restores saved policy state only when not headless.
            manager.startAll(!headless);
            started = true;
        }
    }

    public synchronized void stopPolicies() {
        if (started) {
            manager.stopAll();
            started = false;
        }
    }

    public ProfileSettings getConfig() {
        ProfileSettings result = null;
        if (callbacks != null) {
            result = new ProfileSettings(callbacks.getConfig());
        }
        return result;
    }

    public void resetStore() {
        screenManager.unregisterScreenReceiver();
        wifiManager.unregisterReceiver();
        stopPolicies();
    }

    public boolean isWifiAllowed() {
        return wifiManager.isSmartWifiEnabled();

    }

    public boolean isScreenAllowed() {
        return screenManager.isSmartScreenEnabled();
    }

    public boolean isAutoAllowed() {
        return autoManager.isAutoSaverEnabled();
    }

    /**
     * One lazily created partial wake lock is shared by both background jobs. Android wake locks
     * are reference counted by default, so each acquire is balanced by its own release.
     */
    synchronized PowerManager.WakeLock getWakeLock() {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "jaf_wakelock");
        }
        return wakeLock;
    }

    public synchronized SmartScreenManager getScreenManager() {
        return screenManager;
    }

    public synchronized SmartWifiController getWifiManager() {
        return wifiManager;
    }

    /**
     * Flips the current state: deactivates when enabled and activates otherwise.
     */
    public void toggleScreen() {
        if (screenManager.isSmartScreenEnabled()) {
            screenManager.deactivate();
        } else {
            screenManager.activate();
        }
    }

    /**
     * Same flip for Wi-Fi, mapped to onWifiOff when enabled and onWifiOn otherwise.
     */
    public void toggleWifi() {
        if (wifiManager.isSmartWifiEnabled()) {
            wifiManager.onWifiOff();
        } else {
            wifiManager.onWifiOn();
        }
    }
}
