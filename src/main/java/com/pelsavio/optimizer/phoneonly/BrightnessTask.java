/*
 * Turns the master sync setting on when it is off and records that in the flags. The planner polls
 * isReady until master sync reads as on, and execute marks the SCREEN_BRIGHTNESS feature as
 * stopped.
 */
package com.pelsavio.optimizer.phoneonly;

import android.content.Context;

import com.pelsavio.optimizer.feature.FeatureStateManager;
import com.pelsavio.optimizer.feature.FeatureStateManager.FeatureState;
import com.pelsavio.optimizer.network.NetworkSwitcher;

public class BrightnessTask extends PhoneOnlyTask {
    public BrightnessTask(Context context, PhoneOnlyFlags flags) {
        super(context, flags);
    }

    @Override
    public boolean isReady() {
        return NetworkSwitcher.isMasterSyncEnabled();
    }

    @Override
    public void optimize() {
        if (!NetworkSwitcher.isMasterSyncEnabled()) {
            NetworkSwitcher.enableMasterSync();
            flags.setOriginAutosync(true);

            // The weight of -1 is set only when sync was actually switched on; otherwise progress
            // stays 0.
            progress = -1;
        }
    }

    @Override
    public void execute() {
        FeatureStateManager.getInstance().setState(FeatureStateManager.SCREEN_BRIGHTNESS, FeatureState.stopped);
    }
}
