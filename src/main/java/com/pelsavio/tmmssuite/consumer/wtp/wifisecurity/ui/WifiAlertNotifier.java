/*
 * Posts a caution-style notification about the connected Wi-Fi network and logs that it was
 * received, and can remove it again. The notification's title carries the network's SSID, and
 * tapping it opens WifiScanResultActivity with a "from_source" extra of "wifi_alert". showAlert
 * and cancelAlert use the same notification id, so cancelAlert removes whatever showAlert last
 * posted.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.util.ActivityUtil;

/**
 * Holds only static helpers and keeps no state of its own.
 */
public class WifiAlertNotifier {
    public static void showAlert(Context context) {
        Intent contentIntent = new Intent(context, WifiScanResultActivity.class);
        contentIntent.putExtra("from_source", "wifi_alert");
        // Needed when this is started from a non-activity context.
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The title resource is a format string, and the SSID is its only argument.
        String title = String.format(context.getString(R.string.wifi_alert_notification_title), new Object[]{NetworkUtils.getConnectedWifiSsid(context)});
        String content = context.getString(R.string.wifi_alert_notification_content);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService("notification");
        // The extras of the existing pending intent with request code 17 are replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 17, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "TMMS_NOTIFICATION_CHANNEL")
                .setTicker(title);
        // The builder gets ActivityUtil's CAUTION styling first, then the title, text and tap
        // action, and only after that is it built.
        Notification n = ActivityUtil.setNotificationContent(ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.CAUTION, builder, context), title, content, pendingIntent).build();
        // The notification is removed once it is tapped.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        // Posting again under this id replaces an alert that is already showing instead of adding
        // a second one.
        mNotificationManager.notify(50017, n);
        AnalyticsTracker.getInstance(context).logFeatureReceive("WifiAlert");
    }

    /**
     * This must use the same id as showAlert, or the posted alert would not be found.
     */
    public static void cancelAlert(Context context) {
        ((NotificationManager) context.getSystemService("notification")).cancel(50017);
    }
}
