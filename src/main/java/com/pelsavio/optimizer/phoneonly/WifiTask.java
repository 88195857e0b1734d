/*
 * Turns Bluetooth on when it is off, records that in the flags and reports a weight of -1. The
 * planner polls isReady until Bluetooth reads as on, and execute marks the WIFI feature as
 * stopped.
 */
package com.pelsavio.optimizer.phoneonly;

import android.content.Context;

import com.pelsavio.optimizer.feature.FeatureStateManager;
import com.pelsavio.optimizer.feature.FeatureStateManager.FeatureState;
import com.pelsavio.optimizer.network.NetworkSwitcher;

/**
 * Class responsible for the state of specified feature.
 */
public class WifiTask extends PhoneOnlyTask {

    public WifiTask(Context context, PhoneOnlyFlags flags) {
        super(context, flags);
    }

    @Override
    public boolean isReady() {
        return NetworkSwitcher.isBluetoothOn();
    }

    @Override
    public void optimize() {
        if (NetworkSwitcher.isBluetoothOff()) {
            NetworkSwitcher.enableBluetooth();
            // Through PhoneOnlyFlags, this also writes false to the origin Bluetooth preference.
            flags.setOriginBluetooth(true);

            progress = -1;
        }
    }

    @Override
    public void execute() {
        FeatureStateManager.getInstance().setState(FeatureStateManager.WIFI, FeatureState.stopped);
    }
}
