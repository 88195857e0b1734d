/*
 * Switches mobile data off through the given Context when it is on. execute marks the MOBILE_DATA
 * feature as started only while data is still enabled. It runs before apply, so the recorded state
 * reflects the data setting before this feature changed it.
 */
package com.pelsavio.optimizer.feature;

import android.content.Context;

import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.feature.FeatureStateManager.FeatureState;

public class MobileDataFeature extends FeatureBase {
    protected Context context;

    public MobileDataFeature(Context context) {
        this.context = context;
    }

    @Override
    public void apply() {
        if (isApplicable()) {
            NetworkSwitcher.setMobileDataEnabled(context, false);
        }
    }

    protected boolean isApplicable() {
        return NetworkSwitcher.isMobileDataEnabled(context);
    }

    @Override
    public void execute() {
        if (isApplicable()) {
            FeatureStateManager.getInstance().setState(FeatureStateManager.MOBILE_DATA, FeatureState.started);
        }
    }
}
