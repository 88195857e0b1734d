/*
 * Keeps a process-wide context and TelephonyManager, and reads the SIM subscriber ID or stores one
 * in app preferences.
 */
package com.pelsavio.tmmssuite.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.pelsavio.tmmssuite.email.AppPrefs;

public class DeviceIdentity {
    private static Context appContext = null;
    private static DeviceIdentity instance = null;
    private static TelephonyManager telephonyManager = null;

    private DeviceIdentity() {
    }

    /**
     * Each field is filled only while it is still null, so the context and TelephonyManager from
     * the first call stay in use for all later calls.
     */
    public static synchronized DeviceIdentity getInstance(Context context) {
        if (instance == null) {
        	instance = new DeviceIdentity();
        }
        if(appContext == null) {
        	appContext = context;
        }
        if(telephonyManager == null) {
        	telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        return instance;
    }

	/**
	 * When bsim is true, the imsi argument is ignored and the device's own subscriber ID is stored
	 * instead, which may be null.
	 */
	public static void saveIdentity(Context context, boolean bsim, String imsi) {
		AppPrefs.init(context);
		if (bsim) {
			AppPrefs.setSimImsi(getSubscriberId(context));
		} else {
			AppPrefs.setSimImsi(imsi);
		}
	}
	
	/**
	 * Returns null when there is no TelephonyManager, when READ_PHONE_STATE is not granted, or
	 * when the ID is empty.
	 */
	public static String getSubscriberId(Context context) {
		String value = null;
		getInstance(context);
		if (telephonyManager != null) {
            int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                String subscriberId = telephonyManager.getSubscriberId();
                if (!"".equals(subscriberId)) {
                    value = subscriberId;
                }
            }
		}
		return value;
	}
}
