/*
 * optimize sets the WifiSettings closer minutes to 6 on every call, whether Wi-Fi is on or not.
 * Only if Wi-Fi was enabled does it then disable Wi-Fi, set progress to 1 and mark the shared
 * state started. execute records the WIFI feature as started under that same check, and priority
 * 800 overrides the BaseTask default of 1000.
 */
package com.pelsavio.optimizer.network;

import android.content.Context;

import com.pelsavio.optimizer.feature.FeatureStateManager;

/**
 * Turns off Wi-Fi. isReady checks the disabled state while isFeatureOn checks the enabled
 * state.
 */
public class CleanupTask extends BaseTask {

    public CleanupTask(Context context, OptimizerState config) {
        super(context, config);
    }

    @Override
    public boolean isReady() {
        return NetworkSwitcher.isWifiDisabled(context);
    }

    @Override
    public int getPriority() {
        return 800;
    }

    @Override
    public void optimize() {
        WifiSettings.getInstance().setCloserMinutes(6);
        if(isFeatureOn()) {
            NetworkSwitcher.disableWifi(context);
            progress = 1f;
            config.getState().setStarted(true);
        }
    }

    @Override
    public void execute() {
        if (isFeatureOn()) {
            FeatureStateManager.getInstance().setState(FeatureStateManager.WIFI, FeatureStateManager.FeatureState.started);
        }
    }

    protected boolean isFeatureOn() {
        return NetworkSwitcher.isWifiEnabled(context);
    }

}
