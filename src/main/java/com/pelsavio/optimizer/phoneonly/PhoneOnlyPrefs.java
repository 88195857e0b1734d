/*
 * Reads and writes the persisted phone only mode state as booleans in Settings2, one key per
 * value, each defaulting to false when absent. The setters return the result of
 * Settings2.putBoolean, except setFailedCloseMobileData, which drops it. PhoneOnlyManager,
 * PhoneOnlyFlags and SettingsSync all write these keys, so they share this state.
 */
package com.pelsavio.optimizer.phoneonly;

import com.pelsavio.optimizer.settings.Settings2;

/**
 * Preferences for phone only mode.
 */
class PhoneOnlyPrefs {
    private boolean readBoolean(String key, boolean defaulValue) {
        return Settings2.getBoolean(key, defaulValue);
    }

    private boolean writeBoolean(String key, boolean value) {
        return Settings2.putBoolean(key, value);
    }

    /**
     * The mode flag uses a lowercase key, while the other keys share the PHONE_ONLY_ prefix.
     * Renaming any key makes values stored earlier read back as false.
     */
    public boolean isPhoneOnlyMode() {
        return readBoolean("phone_only_mode", false);
    }

    boolean setPhoneOnlyMode(boolean phoneOnlyEnabled) {
        return writeBoolean("phone_only_mode", phoneOnlyEnabled);
    }

    /**
     * The four origin keys are written by PhoneOnlyManager.setFeatureEnabled, by SettingsSync and,
     * inverted, by PhoneOnlyFlags.
     */
    public boolean isOrigin3g() {
        return readBoolean("PHONE_ONLY_ORIGIN_3G", false);
    }

    boolean setOrigin3g(boolean origin3g) {
        return writeBoolean("PHONE_ONLY_ORIGIN_3G", origin3g);
    }

    public boolean isOriginWifi() {
        return readBoolean("PHONE_ONLY_ORIGIN_WIFI", false);
    }

    boolean setOriginWifi(boolean originWifi) {
        return writeBoolean("PHONE_ONLY_ORIGIN_WIFI", originWifi);
    }

    public boolean isOriginBluetooth() {
        return readBoolean("PHONE_ONLY_ORIGIN_BLUETOOTH", false);
    }

    boolean setOriginBluetooth(boolean originBluetooth) {
        return writeBoolean("PHONE_ONLY_ORIGIN_BLUETOOTH", originBluetooth);
    }

    public boolean isOriginAutosync() {
        return readBoolean("PHONE_ONLY_ORIGIN_AUTOSYNC", false);
    }

    boolean setOriginAutosync(boolean originAutosync) {
        return writeBoolean("PHONE_ONLY_ORIGIN_AUTOSYNC", originAutosync);
    }

    /**
     * In this package, the change brightness and screen timeout keys are written only through
     * SettingsSync.
     */
    public boolean isChangeBrightness() {
        return readBoolean("PHONE_ONLY_CHANGE_BRIGHTNESS", false);
    }

    boolean setChangeBrightness(boolean changeBrightness) {
        return writeBoolean("PHONE_ONLY_CHANGE_BRIGHTNESS", changeBrightness);
    }

    public boolean isChangeScreenTimeout() {
        return readBoolean("PHONE_ONLY_CHANGE_SCREEN_TIMEOUT", false);
    }

    boolean setChangeScreenTimeout(boolean changeScreenTimeout) {
        return writeBoolean("PHONE_ONLY_CHANGE_SCREEN_TIMEOUT", changeScreenTimeout);
    }

    void setFailedCloseMobileData(boolean value) {
        writeBoolean("PHONE_ONLY_FAILED_CLOSE_MOBILE_DATA", value);
    }

    public boolean isFailedCloseMobileData() {
        return readBoolean("PHONE_ONLY_FAILED_CLOSE_MOBILE_DATA", false);
    }
}
