/*
 * Switches Wi-Fi off when it is enabled. execute marks the WIFI feature as started only in that
 * case. FeatureBase.run calls execute before apply, so the check sees Wi-Fi before it is disabled.
 */
package com.pelsavio.optimizer.feature;

import android.content.Context;

import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.feature.FeatureStateManager.FeatureState;

public class WifiFeature extends FeatureBase {
    protected Context context;

    public WifiFeature(Context context) {
        this.context = context;
    }

    @Override
    public void apply() {
        if (isApplicable()) {
            NetworkSwitcher.disableWifi(context);
        }
    }

    protected boolean isApplicable() {
        return NetworkSwitcher.isWifiEnabled(context);
    }

    @Override
    public void execute() {
        if (isApplicable()) {
            FeatureStateManager.getInstance().setState(FeatureStateManager.WIFI, FeatureState.started);
        }
    }
}
