/*
 * Receives a system callback for each posted and removed status-bar notification and only logs
 * that the event happened; the StatusBarNotification passed in is never read by either method.
 */
package com.pelsavio.tmmssuite.consumer;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.pelsavio.tmmssuite.core.sys.Logger;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationMonitor extends NotificationListenerService {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        final String TAG = "NotificationMonitor";

        Logger.info(TAG, "Notification posted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        final String TAG = "NotificationMonitor";

        Logger.info(TAG, "Notification removed");
    }

}
