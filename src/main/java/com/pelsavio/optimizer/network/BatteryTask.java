/*
 * Optimizer task that turns Bluetooth off through NetworkSwitcher. optimize acts only while
 * Bluetooth is on: it disables Bluetooth, sets progress to 1 and marks the shared state scanned.
 * execute records the BLUETOOTH feature as started under the same check. isReady holds once
 * Bluetooth is off.
 */
package com.pelsavio.optimizer.network;

import android.content.Context;

import com.pelsavio.optimizer.feature.FeatureStateManager;

public class BatteryTask extends BaseTask {

    public BatteryTask(Context context, OptimizerState config) {
        super(context, config);
    }

    @Override
    public boolean isReady() {
        return NetworkSwitcher.isBluetoothOff();
    }

    @Override
    public int getPriority() {
        return 800;
    }

    @Override
    public void optimize() {
        if(isFeatureOn()) {
            NetworkSwitcher.disableBluetooth();
            progress = 1f;
            config.getState().setScanned(true);
        }
    }

    @Override
    public void execute() {
        if (isFeatureOn()) {
            FeatureStateManager.getInstance().setState(FeatureStateManager.BLUETOOTH, FeatureStateManager.FeatureState.started);
        }
    }

    protected boolean isFeatureOn() {
        return NetworkSwitcher.isBluetoothOn();
    }
}
