/*
 * Turns master sync back on when it is off. Before that, execute records the AUTO_SYNC feature as
 * stopped in FeatureStateManager, because FeatureBase.run calls execute before apply.
 */
package com.pelsavio.optimizer.feature;

import android.content.Context;

import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.feature.FeatureStateManager.FeatureState;

public class AutoSyncFeature extends FeatureBase {
    protected Context context;

    public AutoSyncFeature(Context context) {
        this.context = context;
    }

    @Override
    public void apply() {
        if (!NetworkSwitcher.isMasterSyncEnabled()) {
            NetworkSwitcher.enableMasterSync();
        }
    }

    @Override
    public void execute() {
        FeatureStateManager.getInstance().setState(FeatureStateManager.AUTO_SYNC, FeatureState.stopped);
    }
}
