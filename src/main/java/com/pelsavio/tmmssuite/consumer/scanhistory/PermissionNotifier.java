package com.pelsavio.tmmssuite.consumer.scanhistory;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission.AllowPermissionActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;

/**
 * Reminds the user, from MainService, of the permissions the protection still lacks; tapping opens
 * AllowPermissionActivity, which cancels the reminder once nothing is missing.
 */
public class PermissionNotifier {
    private static final int NOTIFICATION_ID = 284;

    public static void checkAndNotify(Service service) {
        if (PermissionUtil.hasRuntimePermissions(service) && PermissionUtil.hasNotificationAccess(service)) {
            cancel2(service);
            return;
        }
        Logger.debug("PermissionNotifier", "permissions missing, notify");
        Intent intent = new Intent(service, AllowPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "TMMS_NOTIFICATION_CHANNEL")
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, ActivityUtil.setNotificationContent(
                ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, builder, service),
                service.getString(R.string.permission_notification_title),
                service.getString(R.string.permission_notification_content), contentIntent).build());
    }

    public static void cancel2(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
