package com.pelsavio.tmmssuite.consumer.license.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.createaccount.ui.IapNotifications;
import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * App-wide receiver of purchase outcomes: a purchase kept on the device because nobody is signed in
 * (IAPUnCompleted) raises the account setup reminder; once the licence reached the server
 * (SetLicenseRequest.succ) the reminder goes away.
 */
public class BillingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("TMMS.BillingReceiver", "receive action " + action);
        if ("com.pelsavio.tmmssuite.IAPUnCompleted".equals(action)) {
            IapNotifications.show(context);
        } else if ("com.pelsavio.tmmssuite.SetLicenseRequest.succ".equals(action)) {
            IapNotifications.clearNotifications(context);
        }
    }
}
