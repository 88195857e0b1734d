/*
 * Reads and writes a profile's options in a PolicyPrefs store named "jaf_settings.cfg". The
 * options are which radios to switch off, whether to stop apps, and two auto-activation triggers:
 * a threshold value and a daily begin/end schedule. Getters supply defaults for unset keys. A
 * fresh store therefore reads as stop apps and turn off all three radios, with both triggers
 * disabled, threshold 10 and a schedule from 22:00 to 8:30. Times are stored as TimeOfDay strings
 * and rebuilt on each read.
 */
package com.pelsavio.optimizer.policy.core;

import android.content.Context;

public class ProfileSettings extends PolicyPrefs {

    public ProfileSettings(Context context) {
        super(context, "jaf_settings.cfg");
    }

    public ProfileSettings(final ProfileSettings settings) {
        super(settings);
    }

    public void setThresholdValue(int value) {
        putInt("ITEM_VALUE_AUTOACTIVATE_THRESHOLD", value);
    }

    public void setBeginSchedule(TimeOfDay value) {
        // Stores the minute count with its marker; for example, 22:00 is written as "1320#time#".
        // A null value throws NullPointerException here.
        putString("ITEM_BEGIN_VALUE_AUTOACTIVATE_SCHEDULE", value.toString());
    }

    /**
     * Puts a stored threshold outside 0..100 back to the default.
     */
    public void normalize() {
        int value = getThresholdValue();
        // For example, 150 or -1 becomes 10, while 0 and 100 are kept.
        if (value < 0 || value > 100) {
            setThresholdValue(10);
        }
    }

    public void setStopApp(boolean value) {
        putBoolean("ITEM_STOP_APP", value);
    }

    public void setEndSchedule(TimeOfDay value) {
        putString("ITEM_END_VALUE_AUTOACTIVATE_SCHEDULE", value.toString());

    }

    public void setTurnOffWifi(boolean value) {
        putBoolean("ITEM_TURN_OFF_WIFI", value);
    }

    public void setTurnOffBluetooth(boolean value) {
        putBoolean("ITEM_TURN_OFF_BLUETOOTH", value);
    }

    public boolean isStopApp() {
        return getBoolean("ITEM_STOP_APP", true);
    }

    public void setTurnOffMobileData(boolean value) {
        putBoolean("ITEM_TURN_OFF_3G", value);
    }

    public boolean isTurnOffWifi() {
        return getBoolean("ITEM_TURN_OFF_WIFI", true);
    }

    public void setAutoActivateSchedule(boolean value) {
        putBoolean("ITEM_AUTOACTIVATE_SCHEDULE", value);
    }

    public boolean isTurnOffBluetooth() {
        return getBoolean("ITEM_TURN_OFF_BLUETOOTH", true);
    }

    public void setAutoActivateThreshold(boolean value) {
        putBoolean("ITEM_AUTOACTIVATE_THRESHOLD", value);
    }

    public boolean isTurnOffMobileData() {
        return getBoolean("ITEM_TURN_OFF_3G", true);
    }

    public boolean isIgnored() {
        return false;
    }

    public boolean isAutoActivateSchedule() {
        return getBoolean("ITEM_AUTOACTIVATE_SCHEDULE", false);
    }

    public boolean isAutoActivateThreshold() {
        return getBoolean("ITEM_AUTOACTIVATE_THRESHOLD", false);
    }

    public int getThresholdValue() {
        return getInt("ITEM_VALUE_AUTOACTIVATE_THRESHOLD", 10);
    }

    public TimeOfDay getBeginSchedule() {
        // Each call returns a new TimeOfDay, so changing it does not touch the store until it is
        // passed back to setBeginSchedule.
        String time = getString("ITEM_BEGIN_VALUE_AUTOACTIVATE_SCHEDULE", null);
        TimeOfDay t = new TimeOfDay();
        if (time == null) {
            t.setTime(22, 0);
        } else {
            // A stored string without the marker, or with it at index 0, leaves t at 0 minutes
            // (midnight), not the 22:00 default.
            t.parse(time);
        }
        return t;
    }

    public TimeOfDay getEndSchedule() {
        String time = getString("ITEM_END_VALUE_AUTOACTIVATE_SCHEDULE", null);
        TimeOfDay t = new TimeOfDay();
        if (time == null) {
            t.setTime(8, 30);
        } else {
            t.parse(time);
        }

        return t;
    }
}
