/*
 * Turns a job-result broadcast into a status-bar notification. onReceive decodes the string
 * payload of the JobResult and parses it into a PmacMessage. Unless the message is the EMPTY
 * sentinel, onReceive asks buildPendingIntent for the tap action that matches the message's action
 * name. A message with no usable action produces no notification.
 */
package com.pelsavio.tmmssuite.consumer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain;
import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureType;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.util.CodecException;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PayloadCodec;

public class PmacMessageReceiver extends BroadcastReceiver {
	static final String logTag = LogTags.makeTag(PmacMessageReceiver.class);

	/**
	 * Maps the action name to the screen opened on tap. APPUPD opens ThreatScannerMain with
	 * updateOnStart set, but only while the threat-scan feature is enabled. INAPPBUY opens
	 * ExtendProtection, and GOTOURL opens the message URL in a browsable view. Any other case, or
	 * any exception, returns null. An action name that is not a PmacAction constant is one such
	 * exception.
	 */
	private PendingIntent buildPendingIntent(Context context, PmacMessage pmacMessage) {
		PendingIntent pendingIntent = null;
		try {
			switch (PmacAction.valueOf(pmacMessage.action)) {
			case APPUPD:
				if (!FeatureGate.isFeatureEnabled(context, FeatureType.THREAT_SCAN)) {
					Log.d(logTag, "not show since threat scan is disabled");
					break;
				}
				Intent intent = new Intent(context, ThreatScannerMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				intent.putExtra("updateOnStart", true);
				pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			case INAPPBUY:
				Intent appBuyIntent = new Intent(context, ExtendProtection.class);
				pendingIntent = PendingIntent.getActivity(context, 0, appBuyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			case GOTOURL:
				Intent viewIntent = new Intent(Intent.ACTION_VIEW);
				viewIntent.setData(Uri.parse(pmacMessage.url)).addCategory(android.content.Intent.CATEGORY_BROWSABLE);
				pendingIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Log.w(logTag, "wrong action !!!");
		}
		return pendingIntent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null || intent.getExtras() == null) {
			return;
		}
		JobResult jobResult = JobResult.getJobResult(intent.getExtras());
		try {
			byte[] payload = PayloadCodec.decode((String) jobResult.result);
			// new String(byte[]) decodes the bytes with the platform default charset.
			String rawMessageContent = new String(payload);
			PmacMessage pmacMessage = PmacMessage.parse(rawMessageContent);
			// check if the content is valid
			if (PmacMessage.EMPTY.equals(pmacMessage)) {
				Log.w(logTag, "empty or wrong content");
			} else {
				// The message returned by withDefaultText, given the ongoing-notification string,
				// replaces the parsed one before the intent is built.
				pmacMessage = pmacMessage.withDefaultText(context.getString(R.string.notification_ongoing));
				PendingIntent pendingIntent = buildPendingIntent(context, pmacMessage);
				if (pendingIntent == null) {
					Log.w(logTag, "no handler to pending on notification");
				} else {
					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					int notificationIcon = R.drawable.icon_notification;
					// valueOf cannot fail here, because buildPendingIntent only returns non-null
					// after the same conversion succeeded.
					PmacAction pmacAction = PmacAction.valueOf(pmacMessage.action);
					// change icon or not
					if (pmacAction == PmacAction.APPUPD) {
						notificationIcon = R.drawable.ico_notification_caution;
					}
					Notification notification = new Notification(notificationIcon, pmacMessage.ticker, System.currentTimeMillis());
					// FLAG_AUTO_CANCEL removes the notification once the user taps it.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.setLatestEventInfo(context, pmacMessage.title, pmacMessage.text, pendingIntent);
					// The id is fixed, so each new message replaces the notification already shown
					// instead of adding another.
					notificationManager.notify(34952, notification);
				}
			}
		} catch (CodecException e) {
			// Only codec failures are caught. The message is then dropped after the stack trace is
			// printed.
			e.printStackTrace();
		}
	}
}
