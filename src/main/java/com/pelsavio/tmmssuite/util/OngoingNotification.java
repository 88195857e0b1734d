/*
 * Builds and shows the persistent status notification with id 30000. On Android O and later, when
 * a foreground service is needed, it is shown through the main service's foreground state;
 * otherwise it goes through NotificationManager. One synchronized currentState tracks the
 * protection state. trySetNotification refuses while the EULA is unaccepted, the setting is off,
 * the license has expired or a scan is running, and it refreshes only when the state changes to
 * PROTECTED.
 */
package com.pelsavio.tmmssuite.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;

public class OngoingNotification {
	public static final String TAG = LogTags.makeTag(OngoingNotification.class);
	public enum ProtectionState {
		NONE, PROTECTED, EXPIRES, EXPIRED, SCANNOTHREAT, ONDEMAINSCAN, SCANNING, UPDATE,OTHERS
	};
	private static ProtectionState currentState = ProtectionState.NONE;
	/**
	 * Tapping the notification opens TrackedLauncher with showtype set to notifyType;
	 * FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code 0.
	 */
	public static Notification buildNotification(Context context, int notifyType,boolean isChannel){
		Intent mainIntent = new Intent(context, TrackedLauncher.class);
		mainIntent.putExtra("showtype", notifyType);
		mainIntent.putExtra("Trigger",0x7);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = null;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setTicker(context.getString(R.string.notification_ongoing));
		if(isChannel) {
			mBuilder.setChannelId("TMMS_ONGOING_NOTIFICATION_CHANNEL");
		}
		mBuilder = ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.NOTIFICATION, mBuilder, context);
		mBuilder.setContentTitle(context.getString(R.string.notification_ongoing));
		mBuilder.setContentText(context.getString(R.string.notification_ongoing_desc));
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setGroup(NotificationGroup.GROUP_KEY);
		notification = mBuilder.build();
		// The assignment replaces every flag the builder set with just the ongoing flag.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		return notification;
	}
	public static synchronized void refreshNotification(Context context) {
		NotificationManager mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// The cancel always runs; on earlier Android versions, or without a running service,
		// nothing is reposted here.
		mNm.cancel(30000);
		
		if(ActivityUtil.isAndroidOOrLater() && ActivityUtil.isForegroundServiceNeeded(context)){
			MainService service = MainService.getInstance();
			if (service != null) {
				// stopForeground(true) removes the current notification before the service goes
				// back to the foreground with a newly built one.
				service.stopForeground(true);
				service.startForeground(30000, buildNotification(context, 0, true));
			}
		}
		
	}
	public static synchronized void setCurrentState(ProtectionState state) {
		currentState = state;
	}
	
	public static synchronized boolean isScanning() {
		return (currentState == ProtectionState.SCANNING);
	}
		
	public static synchronized boolean trySetNotification(Context context,int notifyType, String trigger) {
		Notification notification = null;
		
		// check if user has accepted eula
		PreferenceHelper ph = PreferenceHelper.getInstance(context);
		if(!ph.getEulaAccepted()) {
			Logger.verbose(TAG, "Still not accept eula!");
			return false;
		}
		
		if(AppPrefs.shouldShowTball() == false) {
			Logger.verbose(TAG, "Settings not allow!");
			return false;
		}

		if ( LicenseManager.isExpired(context) || isScanning()) {
			return false;
		}
		
		//update notification
		if (!checkAndSetState(ProtectionState.PROTECTED, false)) {
			refreshNotification(context);
		}
		
		if(ActivityUtil.isAndroidOOrLater() && ActivityUtil.isForegroundServiceNeeded(context)){
			MainService service = MainService.getInstance();
            if (service != null) {
            	notification = buildNotification(context, 0, true);
                // The foreground path builds with type 0, not notifyType.
                service.startForeground(30000, notification);
            }
		} else {
			NotificationManager mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = buildNotification(context, notifyType, true);
			mNm.notify(30000, notification);
		}
		
		Logger.info(TAG, "trySetNotification for " + trigger);
	    return true;
	}
	
	/**
	 * Returns true only when state already equals currentState; otherwise it returns false and
	 * stores state when checkValue is false.
	 */
	public static synchronized boolean checkAndSetState(ProtectionState state, boolean checkValue) {
		if (state != currentState) {
			if (!checkValue) {
				setCurrentState(state);
			}
			return false;
		}
		return true;
	}
}
