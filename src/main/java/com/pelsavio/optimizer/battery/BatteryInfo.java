/*
 * Abstract facade for battery level, charging state, timing figures and change listeners.
 * getInstance lazily creates one BatteryInfoImpl and returns that same object to every later
 * caller, so all callers share one listener list and one source of state.
 */
package com.pelsavio.optimizer.battery;

import android.content.Context;

public abstract class BatteryInfo {

    private static BatteryInfo instance;

    public static BatteryInfo getInstance(Context context) {
        if (instance == null) {
            // Only the application context is stored, so the cached instance does not keep the
            // caller's shorter-lived context alive.
            instance = new BatteryInfoImpl(context.getApplicationContext());
        }
        return instance;
    }

    public abstract int getLevel();

    public abstract long getDuration();
    public abstract void addListener(Listener listener);
    public abstract long getRemainingTime();
    public abstract void removeListener(Listener listener);
    public abstract boolean isCharging();
    public abstract boolean isFullyCharged();
    public abstract boolean isUsbConnected();
    public abstract int getSavedPercent();


    public abstract long getElapsedTime();
    public abstract long getTotalTime();



    public interface Listener {
        void onChanged();
    }
}
