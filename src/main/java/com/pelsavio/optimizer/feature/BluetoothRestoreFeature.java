/*
 * Turns Bluetooth back on when it reports off. execute always records the BLUETOOTH feature as
 * stopped, whatever the radio's state, so it writes the same key that BluetoothFeature sets to
 * started.
 */
package com.pelsavio.optimizer.feature;

import android.content.Context;

import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.feature.FeatureStateManager.FeatureState;

public class BluetoothRestoreFeature extends FeatureBase {
    protected Context context;

    public BluetoothRestoreFeature(Context context) {
        this.context = context;
    }

    @Override
    public void apply() {
        if (NetworkSwitcher.isBluetoothOff()) {
            NetworkSwitcher.enableBluetooth();
        }
    }

    @Override
    public void execute() {
        FeatureStateManager.getInstance().setState(FeatureStateManager.BLUETOOTH, FeatureState.stopped);
    }
}
