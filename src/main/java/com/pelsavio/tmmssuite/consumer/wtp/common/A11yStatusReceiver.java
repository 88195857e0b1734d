/*
 * Keeps the content shield notification and the VPN service in step with accessibility status
 * broadcasts. When EXTRA_STATUS is true the shield-off notification is removed and, on API 23 or
 * later with VPN permission already granted, a VPN restart check is queued for five seconds later.
 * Otherwise the shield-off notification is shown and the VPN is stopped.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.vpn.VpnUtil;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShield;
import com.pelsavio.tmmssuite.consumer.wtp.startup.WtpStartup;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

public class A11yStatusReceiver extends BroadcastReceiver {

    /**
     * Shows the notification only when the WRS setting is on and accessibility reports off; id
     * 8180 is the same id that onReceive cancels.
     */
    public static void notifyShieldOff(Context context) {
        if (!WtpSettings.getInstance().isWrsEnabled()) {
            return;
        }

        if (!WTPService.isAccessibilityEnabled()) {
            // A11y status is off, show the "content shield off" notification
            ContentShield.showNotificationFromResources(context, 8180,
                    R.string.content_shield_off_notification_title, R.string.content_shield_off_notification_desc);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        ActivityUtil.refreshAccessibilityState(context);

        // A broadcast without EXTRA_STATUS counts as false and takes the shield-off path.
        if (intent.getBooleanExtra("EXTRA_STATUS", false)) {
            ContentShield.cancelNotification(context, 8180);

            // Check the VPN service again after a delay
            if (Build.VERSION.SDK_INT >= 23 && ActivityUtil.isVpnPrepared(context)) {
                Logger.info(A11yStatusReceiver.class.getSimpleName(),
                        "A11y status changed, delay 5 seconds to check vpn service ...");

                // scheduleDelayedRestart drops the request while another delayed restart is
                // pending, so a burst of broadcasts queues a single check.
                WtpStartup.scheduleDelayedRestart(context.getApplicationContext(), 5000);
            }

        } else {

            Logger.info(A11yStatusReceiver.class.getSimpleName(),
                    "A11y status changed, stop vpn service ...");

            // A11y status is off
            notifyShieldOff(context);

            // Stop the VPN service
            VpnUtil.stopVpn(context);
        }
    }
}
