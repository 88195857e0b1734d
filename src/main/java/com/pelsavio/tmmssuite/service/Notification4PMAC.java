/*
 * Shows and clears one auto-cancelling notification that opens a given URL in a viewer. Both
 * methods share the same notification id, so a new post replaces the previous one and
 * clearNotification removes whichever is showing.
 */
package com.pelsavio.tmmssuite.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class Notification4PMAC {
	public static final String TAG = ServiceConfig.makeLogTag(Notification4PMAC.class);

	/**
	 * Public and non-final, so any caller may change the id; both methods read its current value.
	 */
	public static int PMAC_NOTIFICATION_ID = 1014;

	public static void clearNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(PMAC_NOTIFICATION_ID);
	}

	/**
	 * Builds a view intent from urlPrivacyAuthorized and wraps it with request code 106 and
	 * FLAG_UPDATE_CURRENT. A later call therefore updates the existing PendingIntent's URL instead
	 * of creating a second one.
	 */
	public static void setNoGoogleAccountNotification(Context context, String msg, String urlPrivacyAuthorized) {
		Uri uri = Uri.parse(urlPrivacyAuthorized);

		PendingIntent pendingIntent;
		Intent actionIntent = new Intent(Intent.ACTION_VIEW, uri);
		pendingIntent = PendingIntent
				.getActivity(context, 106, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"TMMS_NOTIFICATION_CHANNEL")
				.setTicker(msg);
		Notification notification = ActivityUtil.setNotificationContent(
				ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.NOTIFICATION, builder, context),
				context.getString(R.string.notification_ongoing), msg, pendingIntent).build();
		// Assigning the flags field replaces any flags the builder set, so the notification
		// carries only auto-cancel.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		nm.notify(PMAC_NOTIFICATION_ID, notification);
	}
}
