/*
 * Switches Bluetooth off when it is on. execute marks the BLUETOOTH feature as started only if
 * Bluetooth is on. FeatureBase.run calls execute before apply, so that check sees Bluetooth as it
 * was before apply acts.
 */
package com.pelsavio.optimizer.feature;

import android.content.Context;

import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.feature.FeatureStateManager.FeatureState;

public class BluetoothFeature extends FeatureBase {
    protected Context context;

    public BluetoothFeature(Context context) {
        this.context = context;
    }

    @Override
    public void apply() {
        if (isApplicable()) {
            NetworkSwitcher.disableBluetooth();
        }
    }

    protected boolean isApplicable() {
        return NetworkSwitcher.isBluetoothOn();
    }

    @Override
    public void execute() {
        if (isApplicable()) {
            FeatureStateManager.getInstance().setState(FeatureStateManager.BLUETOOTH, FeatureState.started);
        }
    }

}
