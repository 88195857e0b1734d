/*
 * Turns mobile data on when it is off. On success it records that in the flags; when the switch
 * call fails it logs the failure and sets the failed-close flag instead. The planner polls isReady
 * until mobile data reads as enabled, and execute marks the MOBILE_DATA feature as stopped.
 */
package com.pelsavio.optimizer.phoneonly;

import android.content.Context;

import com.pelsavio.optimizer.feature.FeatureStateManager;
import com.pelsavio.optimizer.feature.FeatureStateManager.FeatureState;
import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Class responsible for the state of specified feature.
 */
public class MobileDataTask extends PhoneOnlyTask {
    public MobileDataTask(Context context, PhoneOnlyFlags flags) {
        super(context, flags);
    }

    @Override
    public boolean isReady() {
        return NetworkSwitcher.isMobileDataEnabled(context);
    }

    @Override
    public void optimize() {
        if (!NetworkSwitcher.isMobileDataEnabled(context)) {
            if (NetworkSwitcher.setMobileDataEnabled(context, true)) {
                flags.setOrigin3g(true);
                // Only a successful switch yields a weight of -1; after a failure progress stays
                // 0.
                progress = -1;
            } else {
                Logger.debug(TAG, "error in enable 3g.");
                flags.setFailedCloseMobileData(true);
            }
        }
    }

    @Override
    public void execute() {
        FeatureStateManager.getInstance().setState(
                FeatureStateManager.MOBILE_DATA,
                FeatureState.stopped);
    }

    private static final String TAG = MobileDataTask.class.getSimpleName();
}
