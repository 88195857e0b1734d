/*
 * Counterpart of WifiFeature on the same WIFI key. execute always records the feature as stopped,
 * then apply re-enables Wi-Fi when it reports disabled.
 */
package com.pelsavio.optimizer.feature;

import android.content.Context;

import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.feature.FeatureStateManager.FeatureState;

public class WifiRestoreFeature extends FeatureBase {
    protected Context context;

    public WifiRestoreFeature(Context context) {
        this.context = context;
    }

    @Override
    public void apply() {
        // Calls enableWifi only while isWifiDisabled reports true.
        if (NetworkSwitcher.isWifiDisabled(context)) {
            NetworkSwitcher.enableWifi(context);
        }
    }

    @Override
    public void execute() {
        FeatureStateManager.getInstance().setState(FeatureStateManager.WIFI, FeatureState.stopped);
    }
}
