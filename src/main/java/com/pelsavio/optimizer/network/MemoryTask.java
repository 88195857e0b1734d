/*
 * Task that turns mobile data off through NetworkSwitcher. optimize acts only while data is on. If
 * setMobileDataEnabled reports success, it marks the state ignored and sets progress to 1. On
 * failure it marks the state locked and leaves progress unchanged. execute records MOBILE_DATA as
 * started under the same check, and isReady holds once data is off.
 */
package com.pelsavio.optimizer.network;

import android.content.Context;

import com.pelsavio.optimizer.feature.FeatureStateManager;

public class MemoryTask extends BaseTask{

    public MemoryTask(Context context, OptimizerState config) {
        super(context, config);
    }

    @Override
    public boolean isReady() {
        return !NetworkSwitcher.isMobileDataEnabled(context);
    }

    @Override
    public void optimize() {
        if(isFeatureOn()) {
            if( NetworkSwitcher.setMobileDataEnabled(context, false)) {
                config.getState().setIgnored(true);
                progress = 1f;
            } else {
                config.getState().setLocked(true);
            }
        }
    }

    @Override
    public void execute() {
        if(isFeatureOn()) {
            FeatureStateManager.getInstance().setState(FeatureStateManager.MOBILE_DATA, FeatureStateManager.FeatureState.started);
        }
    }

    protected boolean isFeatureOn() {
        return NetworkSwitcher.isMobileDataEnabled(context);
    }
}
