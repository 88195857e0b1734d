package com.pelsavio.tmmssuite.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Phone checks that treat the LGE Nexus 4 as a phone, whatever phone type it reports.
 */
public class PhoneInfoHelper {
	
	private static final String TAG = LogTags.makeTag(PhoneInfoHelper.class);

	/*
	 * Checks whether the device has a phone and, if readable, an IMEI.
	 */
	public static boolean hasValidPhone(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return false;
		}

		Logger.debug(TAG, "getPhoneType: " + tm.getPhoneType());

		/**
		 * Nexus 4 is treated as a phone whatever phone type it reports.
		 */
		if (ActivityUtil.isDeviceModel( "LGE", "Nexus 4")) {
		} else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		}

		int checkSelfPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
		// Without the permission the IMEI is not read and the method returns true.
		if(checkSelfPermission == PackageManager.PERMISSION_GRANTED){
			String imei = tm.getDeviceId();
			if (imei == null || imei.equals("")) {
				Logger.debug(TAG, "imei: " + imei);
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks whether the phone type is not none; Nexus 4 is always treated
	 * as supported.
	 */
	public static boolean isPhoneTypeSupported(Context context) {
		// Checked before the telephony service, so this device gives true even if the service is
		// absent.
		if (ActivityUtil.isDeviceModel("LGE", "Nexus 4")) {
			return true;
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return false;
		}
		Logger.debug(TAG, "getPhoneType: " + tm.getPhoneType());
		return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

}
