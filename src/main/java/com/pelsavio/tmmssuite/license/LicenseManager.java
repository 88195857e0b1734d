/*
 * Static entry point for license checks. Every call goes through one lazily created
 * LicenseService, a LicenseAdapter built from the first caller's context, and the varargs calls
 * take a Context first and pass the rest on. It also owns the device id, which is read from
 * private preferences; when absent it is taken from ANDROID_ID or a random number and saved, so
 * later calls return the same value.
 */
package com.pelsavio.tmmssuite.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.consumer.antispam.BlacklistManager;
import com.pelsavio.tmmssuite.consumer.antispam.CallBlockNotifier;
import com.pelsavio.tmmssuite.antimalware.ui.ScanNotifier;
import com.pelsavio.tmmssuite.antimalware.ui.UpdateNotifier;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.ThreatNotification;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class LicenseManager {

	private static final String TAG = LogTags.makeTag(LicenseManager.class);
	private static LicenseService adapter = null;
	private static boolean licenseCheckPaused = false;

	@SuppressWarnings("unused")
	private static ArrayList<String> pendingItems = null;

	
	public static FeatureGate.FeatureState getFeatureState(
			FeatureGate.FeatureType type, Context ctx) {
		return getAdapter(ctx).getFeatureState(type, ctx);
	}

	/**
	 * objs[0] must be the Context and the rest shift down by one, so setLicense(ctx, a, b, c, d,
	 * e, f) hands the adapter six parameters; an empty call fails while building a negative-length
	 * array.
	 */
	public static Object setLicense(Object... objs) {
		Object[] params = new Object[objs.length - 1];
		System.arraycopy(objs, 1, params, 0, params.length);
		return getAdapter((Context) objs[0]).setLicense(params);
	}

	public static String getDeviceId(Context context) {
		String deviceId;

		SharedPreferences prefs = context.getSharedPreferences(
				"LICENSE_SHARED", Context.MODE_PRIVATE);

		// "N/A" marks a missing id; it, null and blank values all lead to a new id being chosen.
		deviceId = prefs.getString("KEY_IMEI_VALUE", "N/A");

		if (deviceId == null || deviceId.equals("N/A")
				|| deviceId.trim().length() == 0) {

			deviceId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			Logger.debug(TAG, "Device Id(AndroidID) : " + deviceId);

			// Empty or known-bad AndroidID values fall back to a random id
			if (TextUtils.isEmpty(deviceId) || "9774d56d682e549c".equalsIgnoreCase(deviceId)) {
				Logger.error(TAG, "Illegal AndroidID: " + deviceId);
				Random rnd = new Random(System.currentTimeMillis());
				// The remainder keeps at most 16 digits and keeps the sign of nextLong, so the id
				// may begin with a minus sign.
				deviceId = Long.valueOf(rnd.nextLong() % 10000000000000000L).toString();
				Logger.debug(TAG, "Device Id(Random): " + deviceId);
			}
			saveDeviceId(context, deviceId);
		}

		return deviceId;
	}

	public static Date getExpireDate(Context context,
			NetworkJobManager networkJobManager) {
		return getAdapter(context).getExpireDate(networkJobManager);
	}

	/**
	 * commit writes synchronously, so the id is stored before getDeviceId returns it.
	 */
	public static void saveDeviceId(Context context, String deviceId) {
		SharedPreferences prefs = context.getSharedPreferences(
				"LICENSE_SHARED", Context.MODE_PRIVATE);
		SharedPreferences.Editor editer = prefs.edit();
		editer.putString("KEY_IMEI_VALUE", deviceId);
		editer.commit();
	}

	/**
	 * F in bizType marks the full license; LicenseAlertDialog shows the renew-now text for the
	 * same value.
	 */
	public static boolean isFullLicense(NetworkJobManager networkManager) {
		NetworkJobManager.LicenseInformation info = networkManager.getLicenseStatus();
		return info.bizType.equals("F");
	}

	public static Object queryLicenseInfo(Object... objs) {
		Object[] params = new Object[objs.length - 1];
		System.arraycopy(objs, 1, params, 0, params.length);
		return getAdapter((Context) objs[0]).getLicenseInfo(params);
	}

	/**
	 * Threat-scan notices are cleared only when that feature is disabled; call-block notices are
	 * always cancelled.
	 */
	public static void clearFeatureState(Context ctx) {
		if (!FeatureGate.isFeatureEnabled(ctx, FeatureGate.FeatureType.THREAT_SCAN)) {
			ScanNotifier.cancelNotifications(ctx);
			UpdateNotifier.clearUpdateNotification(ctx);
			ThreatNotification.trySetNotification(ctx, 0);
		}
		CallBlockNotifier.cancelCallBlockNotice(ctx);
		BlacklistManager.cancelBlockNotice(ctx);
	}

	public static boolean isExpired(Context context) {
		// While the license check is paused, nothing counts as expired
		return licenseCheckPaused ? false : getAdapter(context).isExpired();
	}

	public static void refreshLicense(Context context) {
		getAdapter(context).refreshLicense();
	}

	public static boolean isLicenseCheckPaused() {
		return licenseCheckPaused;
	}

	/**
	 * synchronized so that concurrent first calls create a single adapter; the context passed in
	 * later calls is ignored.
	 */
	private synchronized static LicenseService getAdapter(Context context) {
		if (adapter == null) {
			Logger.debug(TAG, "new license adapter");
			adapter = new LicenseAdapter(context);
		}

		return adapter;
	}
}
