/*
 * Task that turns off the master sync setting through NetworkSwitcher. optimize acts only while
 * sync is enabled: it disables sync, marks the shared state notified and sets progress to 1.
 * execute records AUTO_SYNC as started under the same check. isReady holds once sync is off, and
 * priority is 500.
 */
package com.pelsavio.optimizer.network;

import android.content.Context;

import com.pelsavio.optimizer.feature.FeatureStateManager;

public class PowerSaveTask extends BaseTask{

    public PowerSaveTask(Context context, OptimizerState config) {
        super(context, config);
    }

    @Override
    public boolean isReady() {
        return !NetworkSwitcher.isMasterSyncEnabled();
    }

    @Override
    public int getPriority() {
        return 500;
    }

    @Override
    public void optimize() {
        if(isFeatureOn()) {
            NetworkSwitcher.disableMasterSync();
            config.getState().setNotified(true);
            progress = 1f;
        }
    }

    @Override
    public void execute() {
        if(isFeatureOn()) {
            FeatureStateManager.getInstance().setState(FeatureStateManager.AUTO_SYNC, FeatureStateManager.FeatureState.started);
        }
    }

    protected boolean isFeatureOn() {
        return NetworkSwitcher.isMasterSyncEnabled();
    }
}
