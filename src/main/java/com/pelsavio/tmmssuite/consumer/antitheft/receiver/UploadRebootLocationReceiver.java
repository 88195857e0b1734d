package com.pelsavio.tmmssuite.consumer.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.AntiTheftLocationUploader;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Uploads the location once after the device restarted (boot sets AppKeys.deviceRebootKey; a SIM
 * event clears it first, so its own trigger is reported instead).
 */
public class UploadRebootLocationReceiver extends BroadcastReceiver {
    public static final String ACTION_UPLOAD_REBOOT_LOCATION = "com.pelsavio.tmmssuite.UPLOAD_REBOOT_LOCATION";
    public static final String TRIGGER_REBOOT = "ED005";

    public static void sendRebootBroadcast(Context context) {
        Intent intent = new Intent(ACTION_UPLOAD_REBOOT_LOCATION);
        intent.setClass(context, UploadRebootLocationReceiver.class);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Boolean rebooted = ActionRunner.getValue(AppKeys.deviceRebootKey);
        if (rebooted == null || !rebooted) {
            return;
        }
        ActionRunner.putValue(AppKeys.deviceRebootKey, false);
        if (LostDeviceUtils.isAntitheftReady()) {
            Logger.debug("upload location data, trigger event reboot");
            AntiTheftLocationUploader.uploadLocationByTrigger(context, TRIGGER_REBOOT);
        }
    }
}
