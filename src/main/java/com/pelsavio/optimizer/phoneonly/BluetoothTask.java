package com.pelsavio.optimizer.phoneonly;

import android.content.Context;

import com.pelsavio.optimizer.feature.FeatureStateManager;
import com.pelsavio.optimizer.feature.FeatureStateManager.FeatureState;
import com.pelsavio.optimizer.network.NetworkSwitcher;

/**
 * Class responsible for the state of specified feature.
 */
public class BluetoothTask extends PhoneOnlyTask {
    public BluetoothTask(Context context, PhoneOnlyFlags flags) {
        super(context, flags);
    }

    @Override
    public boolean isReady() {
        // Ready once Wi-Fi reads as enabled.
        return NetworkSwitcher.isWifiEnabled(context);
    }

    @Override
    public void optimize() {
        // Acts only while the Wi-Fi state reads as disabled, then records the change and reports a
        // weight of minus one.
        if (NetworkSwitcher.isWifiDisabled(context)) {
            NetworkSwitcher.enableWifi(context);
            flags.setOriginWifi(true);

            progress = -1;
        }
    }

    @Override
    public void execute() {
        FeatureStateManager.getInstance().setState(
                FeatureStateManager.BLUETOOTH,
                FeatureState.stopped);
    }

}
