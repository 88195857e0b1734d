/*
 * Tracks the threat notification state as a static NotificationType and clears the notification
 * with id 32222. trySetNotification records the state from an integer code, then checks the EULA,
 * the display setting and the license. It only reports whether a notification may be shown and
 * posts nothing itself.
 */
package com.pelsavio.tmmssuite.util;

import android.app.NotificationManager;
import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;

public class ThreatNotification {
	public static final String TAG = LogTags.makeTag(ThreatNotification.class);
	public enum NotificationType {
		NONE, PROTECTED, EXPIRES, EXPIRED, SCANNOTHREAT, ONDEMAINSCAN, UPDATE,OTHERS
	};
	private static NotificationType currentState = NotificationType.NONE;
	
	/**
	 * Codes 0 to 7 map to the constants in declaration order; for example 4 gives SCANNOTHREAT,
	 * and any other value, such as 9 or -1, gives NONE.
	 */
	public static NotificationType toNotificationType(int type) {
		NotificationType nt = NotificationType.NONE;
		
		switch (type) {
		case 0x0:
			nt = NotificationType.NONE;
			break;
		case 0x1:
			nt = NotificationType.PROTECTED;
			break;
		case 0x2:
			nt = NotificationType.EXPIRES;
			break;
		case 0x3:
			nt = NotificationType.EXPIRED;
			break;
		case 0x4:
			nt = NotificationType.SCANNOTHREAT;
			break;
		case 0x5:
			nt = NotificationType.ONDEMAINSCAN;
			break;
		case 0x6:
			nt = NotificationType.UPDATE;
			break;
		case 0x7:
			nt = NotificationType.OTHERS;
			break;
		default:
			nt = NotificationType.NONE;
			break;
		}
		
		return nt;
	}
	
	public static synchronized void clearNotification(Context context) {
		Logger.debug(TAG, "clearNotification");
		NotificationManager mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNm.cancel(32222);
		
		currentState = NotificationType.NONE;
	}
	
	public static synchronized void setCurrentState(NotificationType state) {
		currentState = state;
	}
	
	public static synchronized boolean isThreatState() {
		return (currentState == NotificationType.SCANNOTHREAT);
	}
		
	public static boolean trySetNotification(
            Context context,
			int status) {
		Logger.debug(TAG, "trySetNotification: type is " + status);
        // The state is stored before the checks, so it changes even when false is returned.
        currentState = toNotificationType(status);

		// check if user has accepted eula
		PreferenceHelper ph = PreferenceHelper.getInstance(context);
		if(!ph.getEulaAccepted()) {
            Logger.warn(TAG, "Still not accept eula!");
			return false;
		}

		if(AppPrefs.shouldShowTball() == false) {
            Logger.warn(TAG, "Settings not allow!");
			return false;
		}

		if(LicenseManager.isExpired(context)) {
			return false;
		}

		return true;
	}
	
	/**
	 * Example: with currentState NONE, (UPDATE, true) returns false and leaves NONE; (UPDATE,
	 * false) returns false and sets UPDATE, and a second such call then returns true.
	 */
	public static synchronized boolean checkAndSetState(NotificationType state, boolean checkValue) {
		if (state != currentState) {
			if (!checkValue) {
				setCurrentState(state);
			}
			return false;
		}
		return true;
	}
}
