/*
 * Starts OptimizerService through the application context when a broadcast arrives, but only if
 * the stored EULA flag is true; otherwise it does nothing. ActivityUtil is set up first. If the
 * platform refuses the start with IllegalStateException, the error is logged so it does not escape
 * onReceive.
 */
package com.pelsavio.optimizer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.optimizer.service.OptimizerService;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.util.ActivityUtil;

/**
 * Starts the optimizer service after boot once the EULA has been accepted.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityUtil.init(context);
        PreferenceHelper pref = PreferenceHelper.getInstance(context
                .getApplicationContext());
        if (pref.getEulaAccepted()) {
            try {
                Intent intentOptimizerService = new Intent(context,
                        OptimizerService.class);
                context.getApplicationContext().startService(
                        intentOptimizerService);
            } catch (IllegalStateException e) {
                Logger.error("Not allowed to start optimizer service Intent");
            }
        }
    }

}
