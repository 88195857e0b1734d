/*
 * Static helpers that post and cancel Content Shield notifications and report whether the feature
 * is active. showPermissionNotification and showNotificationFromResources each build an Intent for
 * TrackedLauncher with a numeric Trigger extra, resolve the title and text from string resources,
 * and pass everything to showNotification. showNotification posts only when the notification
 * service exists and FeatureGate enables CONTENT_SHIELD. The permission notification uses the
 * fixed id 8290, which cancelPermissionNotification also cancels, so the two ids must stay the
 * same.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

public class ContentShield {

    public static void showPermissionNotification(Context context) {
        final Intent intent = new Intent(context.getApplicationContext(), TrackedLauncher.class);
        intent.putExtra("Trigger", 24);
        String title = context.getString(R.string.feature_demo_permission_title);
        String desc = context.getString(R.string.feature_demo_permission_desc);
        showNotification(context, 8290, title, desc, intent);
    }

    /**
     * Does nothing when the notification service is unavailable, and cancelling an id that has no
     * posted notification has no effect.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Works like showPermissionNotification, but the caller picks the id and the string resources,
     * and the Trigger extra is 22 instead of 24.
     */
    public static void showNotificationFromResources(Context context, int notificationId,
            int titleResourceId, int descResourceId) {
        final Intent intent = new Intent(context.getApplicationContext(), TrackedLauncher.class);
        intent.putExtra("Trigger", 22);
        String title = context.getString(titleResourceId);
        String desc = context.getString(descResourceId);
        showNotification(context, notificationId, title, desc, intent);
    }

    /**
     * Returns without doing anything unless the service exists and the CONTENT_SHIELD gate is
     * open. The analytics event is logged only after notify has been called.
     */
    public static void showNotification(Context context, int notificationId, String title,
            String desc, Intent intent) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            boolean isSettingOpen =
                    FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.CONTENT_SHIELD);
            if (isSettingOpen) {
                Logger.warn("CSUtil", "setNotification, condition matched");
                // The request code is fixed, and extras do not count when pending intents are
                // matched. FLAG_UPDATE_CURRENT therefore replaces the Trigger extra in any pending
                // intent already issued for TrackedLauncher.
                PendingIntent pi = PendingIntent.getActivity(context, 107,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder promotionBuilder =
                        new NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL")
                                .setTicker(title);

                // The helper returns a builder, and that returned builder is the one used from
                // here on.
                promotionBuilder = ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION,
                        promotionBuilder, context);

                promotionBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);

                Notification notification = ActivityUtil.setNotificationContent(promotionBuilder, title, desc, pi).build();

                // Plain assignment drops any flags the builder set and keeps only auto-cancel, so
                // a tap on the notification dismisses it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                nm.notify(notificationId, notification);
                // Logged under SafeSurfingDemo whichever helper made the call.
                AnalyticsTracker.getInstance(context).logFeatureReceive("SafeSurfingDemo");
            }
        }
    }

    /**
     * Content Shield is active when it is enabled in the settings
     * and the required permission is granted.
     */
    public static boolean isContentShieldActive() {
        // True only when the WRS setting is on and WTPService reports accessibility enabled. The
        // accessibility check is skipped when the setting is off.
        if (WtpSettings.getInstance().isWrsEnabled()) {
            boolean hasPermission = WTPService.isAccessibilityEnabled();
            return hasPermission;
        } else {
            return false;
        }
    }

    public static void cancelPermissionNotification(Context context) {
        cancelNotification(context, 8290);
    }

}
