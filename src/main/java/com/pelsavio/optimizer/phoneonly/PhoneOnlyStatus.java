/*
 * Creating a status resets all seven persisted phone only values to false through
 * SettingsSync.clearAll, then exposes that SettingsSync as the state.
 */
package com.pelsavio.optimizer.phoneonly;

import com.pelsavio.optimizer.network.OptimizerState;

/**
 * Result state of Phone only mode feature.
 */
public class PhoneOnlyStatus extends OptimizerState {

    private PhoneOnlyPrefs prefs;

    public PhoneOnlyStatus(PhoneOnlyPrefs prefs) {
        super(1);

        this.prefs = prefs;

        SettingsSync sync = new SettingsSync(this.prefs);
        sync.clearAll();
        state = sync;
    }
}
