/*
 * Reacts to Android user-switch broadcasts: it stops the lock loop when this app's user goes to
 * the background and starts a new one when the user returns. The only coordination is through the
 * static canLeave and keepRunning flags on LockPhoneThread, which AntitheftReceiver also reads.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockPhoneThread;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.LogTags;

public class AndroidUserSwitchReceiver extends BroadcastReceiver {

    private static final String TAG = LogTags.makeTag(AndroidUserSwitchReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if(context ==null || intent == null || intent.getAction() == null){
            return;
        }

        String action = intent.getAction();

        if(Intent.ACTION_USER_BACKGROUND.equals(action)){
            Logger.debug(TAG, "TMMS's User has gone background");
            LockPhoneThread.canLeave = true;
            LockPhoneThread.keepRunning = false;

            LockScreenUIService.dismissActive();

        } else if(Intent.ACTION_USER_FOREGROUND.equals(action)){
            Logger.debug(TAG, "TMMS's User has come back");
            LockPhoneThread t = new LockPhoneThread(context);
            if(t != null){
                Thread lThread = new Thread(t);
                // The flags are set before the thread starts, so the new loop sees them from its
                // first run.
                LockPhoneThread.canLeave = false;
                LockPhoneThread.keepRunning = true;
                lThread.start();
            }
        }
    }
}
