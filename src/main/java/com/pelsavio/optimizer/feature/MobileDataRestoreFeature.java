/*
 * Turns mobile data back on when the device supports mobile data control and data is off. execute
 * always records the MOBILE_DATA feature as stopped, the same key MobileDataFeature marks as
 * started.
 */
package com.pelsavio.optimizer.feature;

import android.content.Context;

import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.feature.FeatureStateManager.FeatureState;

public class MobileDataRestoreFeature extends FeatureBase {
    protected Context context;

    public MobileDataRestoreFeature(Context context) {
        this.context = context;
    }

    @Override
    public void apply() {
        // The support check comes first, so isMobileDataEnabled is not queried on devices without
        // that control.
        if (NetworkSwitcher.supportsMobileDataControl()
                && !NetworkSwitcher.isMobileDataEnabled(context)) {
            NetworkSwitcher.setMobileDataEnabled(context, true);
        }
    }

    @Override
    public void execute() {
        FeatureStateManager.getInstance().setState(FeatureStateManager.MOBILE_DATA, FeatureState.stopped);
    }
}
