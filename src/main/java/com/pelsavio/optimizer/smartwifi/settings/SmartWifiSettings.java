/*
 * Stores the smart wifi switch and its two timer lengths in a preference store named "smart_wifi".
 * The getter defaults apply when a key was never written: checking is off, the check time is 3
 * minutes and the resume time is 15 minutes.
 */
package com.pelsavio.optimizer.smartwifi.settings;

import android.content.Context;

import com.pelsavio.optimizer.utils.PreferenceStore;

public class SmartWifiSettings extends PreferenceStore {

	/**
	 * Created on the first getInstance call and kept for the process, bound to that call's
	 * context.
	 */
	private static SmartWifiSettings instance = null;

	/**
	 * Public, so other instances can be built; they use the same store name.
	 */
	public SmartWifiSettings(Context context) {
		super(context, "smart_wifi");
	}

	public static synchronized SmartWifiSettings getInstance(Context context) {
		if (instance == null) {
			instance = new SmartWifiSettings(context);
		}
		return instance;
	}

    // duration of detection
	public void setCheckTime(int time) {
		putInt("time_when_smart_wifi_check", time);
	}

	// switch of smart wifi check feature
	public void setCheckEnabled(boolean isCheckEnable) {
		putBoolean("fun_is_smart_wifi_check", isCheckEnable);
	}

	public boolean isCheckEnabled() {
		// Defaults to false, so both schedulers' tasks return early until the switch is stored as
		// on.
		return getBoolean("fun_is_smart_wifi_check", false);
	}

	public int getCheckTime() {
		// Minutes; WifiCheckScheduler multiplies by 60000 when scheduling.
		return getInt("time_when_smart_wifi_check", 3);
	}

	// duration of resume
	public void setResumeTime(int time) {
		putInt("time_when_smart_wifi_resume", time);
	}

	public int getResumeTime() {
		// Minutes; WifiResumeScheduler multiplies by 60000 when scheduling.
		return getInt("time_when_smart_wifi_resume", 15);
	}
    
}
