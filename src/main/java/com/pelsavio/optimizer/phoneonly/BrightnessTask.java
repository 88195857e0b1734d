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
        // Readiness means master sync is on, matching what apply turns on.
        return NetworkSwitcher.isMasterSyncEnabled();
    }

    @Override
    public void apply() {
        // Acts only when sync is off; then records that it re-enabled sync and reports a weight of
        // minus one.
        if (!NetworkSwitcher.isMasterSyncEnabled()) {
            NetworkSwitcher.enableMasterSync();
            flags.setOriginAutosync(true);

            progress = -1;
        }
    }

    @Override
    public void restore() {
        FeatureStateManager.getInstance().setFeatureState(FeatureStateManager.FEATURE_BRIGHTNESS, FeatureState.stopped);
    }
}
