package com.pelsavio.tmmssuite.consumer.createaccount.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;

/**
 * The reminder that the account is not set up yet (a purchase made while signed out stays on the
 * device until then). MainService shows it on its reminder days; tapping it opens the account
 * setup dialog, and creating the account clears it.
 */
public class IapNotifications {
    private static final int NOTIFICATION_ID = 283;

    public static void show(Context context) {
        Logger.debug("IapNotifications", "show account setup reminder");
        Intent intent = new Intent(context, SetUpAccountDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL")
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, ActivityUtil.setNotificationContent(
                ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, builder, context),
                context.getString(R.string.iap_notification_title), context.getString(R.string.iap_notification_content),
                contentIntent).build());
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
