/*
 * Posts and cancels call-blocking notices that open TrackedLauncher when tapped. Both show methods
 * build the same CAUTION-styled, auto-cancelling notification on channel
 * TMMS_NOTIFICATION_CHANNEL. They differ only in the message and the Trigger extra, 26 or 27. Both
 * use notification id 20002 and PendingIntent request code 1, so showing one replaces the other,
 * and cancelCallBlockNotice removes whichever is showing.
 */
package com.pelsavio.tmmssuite.consumer.antispam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class CallBlockNotifier {
    public static void cancelCallBlockNotice(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(20002);
    }

    public static void showFeatureChangeNotice(Context context) {
        Intent intent = new Intent(context, TrackedLauncher.class);
        intent.putExtra("Trigger", 26);
        // NEW_TASK is required to start an activity from a non-activity Context; CLEAR_TOP brings
        // an existing TrackedLauncher forward by finishing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        String msg = context.getString(
                R.string.callblock_feature_change_notification_desc);
        // With the same request code and FLAG_UPDATE_CURRENT, both notices share one
        // PendingIntent, and its extras are overwritten with the latest Trigger value.
        PendingIntent pi = PendingIntent.getActivity(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL")
                .setTicker(msg);

        Notification n = ActivityUtil.setNotificationContent(ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, nb, context), null, msg, pi).build();
        // The assignment replaces any flags the builder set and leaves only auto-cancel, so
        // tapping the notice dismisses it.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(20002, n);
    }

    public static void showNotAvailableNotice(Context context) {
        Intent intent = new Intent(context, TrackedLauncher.class);
        // Trigger 27 tells TrackedLauncher that the not-available notice opened it, where the
        // feature-change notice sends 26.
        intent.putExtra("Trigger", 27);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        String msg = context.getString(
                R.string.callblock_not_available_desc);
        PendingIntent pi = PendingIntent.getActivity(context, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL")
                .setTicker(msg);

        Notification n = ActivityUtil.setNotificationContent(ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, nb, context), null, msg, pi).build();
        n.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(20002, n);
    }
}
