/*
 * Handles the system's boot-completed broadcast by running, in order on the receiving thread, the
 * action classes that the shared contract lists under "ACTION_BOOT_COMPLETED".
 */
package com.pelsavio.tmmssuite.core.app.feature;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("====== Handle Boot Completed Event Begin ======");

        String[] actions = ActionRunner.getValue(AppKeys.contractKey).getActions("ACTION_BOOT_COMPLETED");
        // A null list means no boot actions are registered, so nothing runs.
        if(actions != null) {
            ActionRunner.runActions(actions);
        }

        Logger.info("======= Handle Boot Completed Event End =======");
    }
}
