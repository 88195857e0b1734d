/*
 * Stores two auto-saver switches as booleans in a preference store named "auto_saver", reached
 * through one lazily created instance. When nothing has been stored, auto saver reads as off and
 * keeping mobile data reads as on.
 */
package com.pelsavio.optimizer.autosaver;

import android.content.Context;

import com.pelsavio.optimizer.utils.PreferenceStore;

public class AutoSaverSettings extends PreferenceStore {
    private static AutoSaverSettings instance = null;

    private AutoSaverSettings(Context context) {
        super(context, "auto_saver");
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. The context from the first
     * call is kept for the life of the process, and contexts passed later are ignored.
     */
    public static synchronized AutoSaverSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AutoSaverSettings(context);
        }
        return instance;
    }

    public void setAutoSaverEnabled(boolean isEnabled) {
        putBoolean("is_auto_saver_enable", isEnabled);
    }

    public boolean isAutoSaverEnabled() {
        return getBoolean("is_auto_saver_enable", false);
    }

    public void setMobileDataKeepEnabled(boolean isEnabled) {
        putBoolean("mobile_data_connection_keep_enable", isEnabled);
    }

    public boolean isMobileDataKeepEnabled() {
        return getBoolean("mobile_data_connection_keep_enable", true);
    }
}
