/*
 * Collects, during one planner run, which features the tasks switched back on. Each setOrigin call
 * keeps the given value in memory and writes the opposite value to the matching preference, so
 * setOriginWifi(true) leaves originWifi true and PHONE_ONLY_ORIGIN_WIFI false.
 * failedCloseMobileData is kept only in memory.
 */
package com.pelsavio.optimizer.phoneonly;

/**
 * Holds state of changed/unchanged features in phone only mode.
 */
public class PhoneOnlyFlags {

    /**
     * Package-private; instances come from PhoneOnlyPlanner.runTasks and
     * PhoneOnlyManager.switchFeatures.
     */
    PhoneOnlyFlags(PhoneOnlyPrefs prefs) {
        this.prefs = prefs;
    }

    private PhoneOnlyPrefs prefs;
    private boolean origin3g = false;
    private boolean originWifi = false;
    private boolean originBluetooth = false;
    private boolean originAutosync = false;

    @SuppressWarnings({"UnusedDeclaration"})
    private boolean changeBrightness = false;
    @SuppressWarnings({"UnusedDeclaration"})
    private boolean changeScreenTimeout = false;

    private boolean failedCloseMobileData = false;

    void setOrigin3g(boolean enabled) {
        origin3g = enabled;

        prefs.setOrigin3g(!enabled);
    }

    void setOriginWifi(boolean enabled) {
        originWifi = enabled;

        prefs.setOriginWifi(!enabled);
    }

    void setOriginBluetooth(boolean enabled) {
        originBluetooth = enabled;

        prefs.setOriginBluetooth(!enabled);
    }

    void setOriginAutosync(boolean enabled) {
        originAutosync = enabled;

        prefs.setOriginAutosync(!enabled);
    }

    void setFailedCloseMobileData(boolean value) {
        failedCloseMobileData = value;
    }
}
