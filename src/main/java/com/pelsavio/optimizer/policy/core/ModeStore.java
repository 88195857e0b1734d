/*
 * Persists mode settings in a PreferenceStore named "mode_manager". It holds a millisecond alarm
 * time exposed through the Policy.Clock methods, the current action type, and two flags for forced
 * enabling and auto delay. Each getter reads the stored value on demand, and unset flags read as
 * false.
 */
package com.pelsavio.optimizer.policy.core;

import android.content.Context;

import com.pelsavio.optimizer.utils.PreferenceStore;

public class ModeStore extends PreferenceStore implements Policy.Clock {
    public ModeStore(Context context) {
        super(context, "mode_manager");
    }

    private void setAlarmTime2(long ms) {
        putLong("alarm_time", ms);
    }

    private long getAlarmTime2() {
        return getLong("alarm_time", 0L);
    }

    /**
     * When unset this returns 0L, so a caller comparing the current time against it finds that now
     * is not before it.
     */
    @Override
    public long getTime() {
        return getAlarmTime2();
    }

    @Override
    public void setTime(long ms) {
        setAlarmTime2(ms);
    }

    public void setCurrentActionType(String type) {
        putString("current_action_type", type);
    }

    public String getCurrentActionType() {
        return getString("current_action_type", "");
    }

    public void setForceEnableMode(boolean enabled) {
        putBoolean("force_enable_mode", enabled);
    }

    public boolean isForceEnableMode() {
        return getBoolean("force_enable_mode", false);
    }

    public void setAutoDelay(boolean freeze) {
        putBoolean("auto_delay", freeze);
    }

    public boolean isAutoDelay() {
        return getBoolean("auto_delay", false);
    }
}
