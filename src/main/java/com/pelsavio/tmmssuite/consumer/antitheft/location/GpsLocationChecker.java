/*
 * Tracks whether the device's GPS or network location provider is on and schedules repeated checks
 * of it through AlarmScheduler. Each scheduling method computes a future time, arms the alarm and
 * then stores the same time in AppPrefs. This lets scheduleStartupCheck re-arm the alarm from
 * storage after a restart, and lets resetGpsCheckTime clear it with the -1 marker. The app context
 * comes from ActionRunner under AppKeys.appContextKey and must be registered before any of these
 * methods run. The LocationManager obtained from it is cached in a static field on first use.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.pelsavio.tmmssuite.alarmcheck.AlarmScheduler;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LocationServiceAlert;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;

import java.util.Calendar;

/**
 * Check GPS location service to assure GPS location is enabled
 */
public class GpsLocationChecker {
	/**
	 * Filled lazily by getLocationManager and then reused for the rest of the process.
	 */
	private static LocationManager locationManager = null;
	private static long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
	/**
	 * Computed in long arithmetic because ONE_DAY_MILLIS is a long: 86,400,000 × 30 =
	 * 2,592,000,000, which is more than the int maximum of 2,147,483,647.
	 */
	private static long LONG_CHECK_INTERVAL = ONE_DAY_MILLIS * 30;
	/**
	 * Marker stored in place of a real time; hasScheduledCheck tests for it, and
	 * scheduleStartupCheck skips it because it is not above zero.
	 */
	private static long UNSET_TIME = -1;
	
	public static void saveGpsCheckTime(long nextCheckTime) {
		// AppPrefs is bound to the app context before every write, the same way getNextCheckTime
		// binds it before every read.
		AppPrefs.init(ActionRunner.getValue(AppKeys.appContextKey));
		AppPrefs.setNextGpsCheckTime(nextCheckTime);
	}
	
	/**
	 * Returns whether the GPS or network location provider is enabled.
	 */
	public static boolean isLocationEnabled() {
		// GPS is queried first and short-circuits, so the network provider is only queried and
		// logged when GPS is off.
		return isGpsProviderEnabled() || isNetworkProviderEnabled();
	}
	
	/**
	 * Format milliseconds in the form "YYYY-MM-DD HH:MM:SS". For log output.
	 */
	public static String formatTime(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		StringBuffer reportCheckTime = new StringBuffer();
		
		reportCheckTime.append(cal.get(Calendar.YEAR)).append("-");
		// Calendar.MONTH is zero-based, so one is added; every field is appended as a plain
		// integer without zero padding.
		reportCheckTime.append(cal.get(Calendar.MONTH)+1).append("-");
		reportCheckTime.append(cal.get(Calendar.DAY_OF_MONTH)).append(" ");
		
		reportCheckTime.append(cal.get(Calendar.HOUR_OF_DAY)).append(":");
		reportCheckTime.append(cal.get(Calendar.MINUTE)).append(":");
		reportCheckTime.append(cal.get(Calendar.SECOND));		

		return reportCheckTime.toString();
	}
	
	/**
	 * Returns whether the GPS location providers is enabled.
	 */
	public static boolean isGpsProviderEnabled() {
		LocationManager locationManager = getLocationManager();		
		boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Logger.debug("GPS location provider enabled: " + isGpsEnabled);
		
		return isGpsEnabled;
	}

    /**
     * Returns whether the network location providers is enabled.
     */
    public static boolean isNetworkProviderEnabled() {
        LocationManager locationManager = getLocationManager();
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Logger.debug("Network location provider enabled: " + isNetworkEnabled);

        return isNetworkEnabled;
    }

	/**
	 * Go to system location service setting page.
	 */
	public static void openLocationSettings() {
		Logger.debug("go to system location service setting page");
		
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		if (context == null) {
			Logger.debug("null context, return");
			return;
		}
		
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
	}
	
	public static void openLocationAlert() {
		Context context = ActionRunner.getValue(AppKeys.appContextKey);
		Intent intent = new Intent();
		intent.setClass(context, LocationServiceAlert.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);		
	}
	
	public static long getNextCheckTime() {
		AppPrefs.init(ActionRunner.getValue(AppKeys.appContextKey));
		return AppPrefs.getNextGpsCheckTime();		
	}
	
	public static boolean hasScheduledCheck() {
		// True for any stored value other than -1, including zero.
		boolean has = getNextCheckTime() != UNSET_TIME;	
		return has;
	}
	
	public static void resetGpsCheckTime() {
		saveGpsCheckTime(UNSET_TIME);		
	}
	
	public static void scheduleOneDayCheck() {
		long now = System.currentTimeMillis();
		long nextCheckTime = now + ONE_DAY_MILLIS;// 24 hours from now
		Logger.debug("schedule gps service check at " + formatTime(nextCheckTime));
		AlarmScheduler.scheduleLocationCheck(nextCheckTime);
		// The time is stored after the alarm is armed so that scheduleStartupCheck can restore it
		// after a restart.
		saveGpsCheckTime(nextCheckTime);
	}
	
	public static void scheduleLongCheck() {		
		long now = System.currentTimeMillis();
		long nextCheckTime = now + LONG_CHECK_INTERVAL;// 30 days from now
		Logger.debug("schedule gps service check at " + formatTime(nextCheckTime));
		AlarmScheduler.scheduleLocationCheck(nextCheckTime);
		saveGpsCheckTime(nextCheckTime);
	}
	
	/**
	 * Schedule a GPS location source check.
	 * 
	 * It is scheduled at start up if a check was scheduled before.
	 */
	public static void scheduleStartupCheck() {
		Logger.debug("schedule gps location source checking at start up");
		long nextCheckTime = getNextCheckTime();
		// Only positive times are re-armed, so both the -1 marker and zero are skipped; a stored
		// time that is already past is still handed to the scheduler.
		if (nextCheckTime > 0) {
			Logger.debug("schedule gps service check at " + formatTime(nextCheckTime));
			AlarmScheduler.scheduleLocationCheck(nextCheckTime);
		}
	}
	
	private static LocationManager getLocationManager() {
		if (locationManager == null) {
			Context context = ActionRunner.getValue(AppKeys.appContextKey);
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager;
	}
}
