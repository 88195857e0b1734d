package com.pelsavio.optimizer.network;

import android.content.Context;

import com.pelsavio.optimizer.feature.FeatureStateManager;

/**
 * Turns off Wi-Fi. isOptimized checks the enabling state while isFeatureOn checks the enabled
 * state.
 */
public class CleanupTask extends BaseTask {

    public CleanupTask(Context context, OptimizerState config) {
        super(context, config);
    }

    @Override
    public boolean isOptimized() {
        return NetworkSwitcher.isWifiEnabling(context);
    }

    @Override
    public int getWeight() {
        return 800;
    }

    @Override
    public void execute() {
        // Runs on every execute, even when Wi-Fi is already off.
        WifiSettings.getInstance().setCloserMinutes(6);
        if(isFeatureOn()) {
            NetworkSwitcher.disableWifi(context);
            progress = 1f;
            config.getState().setWifiDisabled(true);
        }
    }

    @Override
    public void reportState() {
        // Reports started only while Wi-Fi is on.
        if (isFeatureOn()) {
            FeatureStateManager.getInstance().setState(FeatureStateManager.WIFI, FeatureStateManager.FeatureState.started);
        }
    }

    protected boolean isFeatureOn() {
        return NetworkSwitcher.isWifiEnabled(context);
    }

}
