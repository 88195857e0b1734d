/*
 * Keeps an in-memory map from feature keys to their FeatureState. The map is seeded from
 * SaverStore when the lazily built singleton is first created, and each accepted change is written
 * back through SaverStore. The feature classes call getInstance().setState as they run. Writes are
 * accepted only if SaverStore's trigger flag was on at construction. The flag is read once into a
 * field, so an existing instance does not see later changes to it.
 */
package com.pelsavio.optimizer.feature;

import com.pelsavio.optimizer.report.SaverStore;

import java.util.HashMap;

public class FeatureStateManager {
    private static FeatureStateManager instance;

    private static final String TAG = FeatureStateManager.class.getSimpleName();

    public static String WIFI = "wifi";
    public static String BLUETOOTH = "bluetooth";
    public static String MOBILE_DATA = "3g";
    public static String AUTO_SYNC = "autosync";
    public static String SCREEN_BRIGHTNESS = "screen_brightness";
    public static String SCREEN_TIMEOUT = "screen_timeout";
    public static String KILL_APP = "kill_app";
    public static enum FeatureState {
        unavaiable, started, stopped, executed, userupdated
    }

    private HashMap<String, FeatureState> states = new HashMap<String, FeatureStateManager.FeatureState>();
    private HashMap<String, Integer> counts = new HashMap<String, Integer>();
    private boolean triggerFunEnabled;

    public synchronized static FeatureStateManager getInstance() {
        if (instance == null) {
            instance = new FeatureStateManager();
        }
        return instance;
    }

    /**
     * Requires SaverStore.init to have run first, because SaverStore's preferences stay null until
     * then and these getState calls would throw NullPointerException. KILL_APP is not preloaded
     * into the map.
     */
    public FeatureStateManager() {
        states.put(WIFI, SaverStore.getInstance().getState(WIFI));
        states.put(BLUETOOTH, SaverStore.getInstance().getState(BLUETOOTH));
        states.put(MOBILE_DATA, SaverStore.getInstance().getState(MOBILE_DATA));
        states.put(AUTO_SYNC, SaverStore.getInstance().getState(AUTO_SYNC));
        states.put(SCREEN_BRIGHTNESS, SaverStore.getInstance().getState(SCREEN_BRIGHTNESS));
        states.put(SCREEN_TIMEOUT, SaverStore.getInstance().getState(SCREEN_TIMEOUT));

        counts.put(SCREEN_BRIGHTNESS, SaverStore.getInstance().getCount(SCREEN_BRIGHTNESS));
        counts.put(SCREEN_TIMEOUT, SaverStore.getInstance().getCount(SCREEN_TIMEOUT));

        triggerFunEnabled = SaverStore.getInstance().isTriggerFunEnabled();

    }

    private void saveState(String key, FeatureState state) {
        SaverStore.getInstance().setState(key, state);
    }

    public synchronized void setState(String key, FeatureState state) {
        // With the flag off, every call returns here, and neither the map nor storage changes.
        if (!triggerFunEnabled) {
            return;
        }

        // A null key or state is dropped silently. Otherwise the map and the stored value are
        // updated together, the map first.
        if (key != null && state != null) {
            states.put(key, state);
            saveState(key, state);
        }
    }

}
