/*
 * Binds the StateFlags bits to phone only preferences, so each overridden setter updates its bit
 * and writes the matching key. started maps to change brightness, optimized to screen timeout,
 * stopped to origin Wi-Fi, scanned to origin Bluetooth, notified to origin autosync, ignored to
 * origin 3g and locked to failed close mobile data.
 */
package com.pelsavio.optimizer.phoneonly;

import com.pelsavio.optimizer.network.StateFlags;

/**
 * Class responsible for synchronize settings with preferences of tasks.
 */
public class SettingsSync extends StateFlags {

    private PhoneOnlyPrefs prefs;

    /**
     * The planner and PhoneOnlyStatus each create their own instance over the shared prefs.
     */
    SettingsSync(PhoneOnlyPrefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public void setStarted(boolean started) {
        super.setStarted(started);

        prefs.setChangeBrightness(started);
    }

    @Override
    public void setOptimized(boolean optimized) {
        super.setOptimized(optimized);

        prefs.setChangeScreenTimeout(optimized);
    }

    @Override
    public void setStopped(boolean stopped) {
        super.setStopped(stopped);

        prefs.setOriginWifi(stopped);
    }

    @Override
    public void setScanned(boolean scanned) {
        super.setScanned(scanned);

        prefs.setOriginBluetooth(scanned);
    }

    @Override
    public void setNotified(boolean notified) {
        super.setNotified(notified);

        prefs.setOriginAutosync(notified);
    }

    @Override
    public void setIgnored(boolean ignored) {
        super.setIgnored(ignored);

        prefs.setOrigin3g(ignored);
    }

    @Override
    public void setLocked(boolean locked) {
        super.setLocked(locked);

        prefs.setFailedCloseMobileData(locked);
    }

    public void loadFromPrefs() {
        // Calls the superclass setters, so loading only fills the bits and writes nothing back.
        super.setStarted(prefs.isChangeBrightness());
        super.setOptimized(prefs.isChangeScreenTimeout());
        super.setStopped(prefs.isOriginWifi());
        super.setScanned(prefs.isOriginBluetooth());
        super.setNotified(prefs.isOriginAutosync());
        super.setIgnored(prefs.isOrigin3g());
        super.setLocked(prefs.isFailedCloseMobileData());
    }

    public void clearAll() {
        // Uses the overridden setters, so each reset also writes false to its preference.
        setStarted(false);
        setOptimized(false);
        setStopped(false);
        setScanned(false);
        setNotified(false);
        setIgnored(false);
        setLocked(false);
    }
}
