/*
 * A singleton store for the smart screen feature's lasting state, kept in the "smart_screen"
 * preference file through PreferenceStore. It holds the enable flags, the check and resume delays
 * in minutes, the close-all status, and the flags that record which connections were on before the
 * off cycle. SYNC_LOCK is a plain shared monitor that the tasks hold while they change
 * connections.
 */
package com.pelsavio.optimizer.smartscreen.settings;

import android.content.Context;

import com.pelsavio.optimizer.utils.PreferenceStore;

public class SmartScreenSettings extends PreferenceStore {
	private static SmartScreenSettings instance = null;
	/**
	 * Static and final, so every task synchronizes on the same object, whichever settings instance
	 * it holds.
	 */
	public static final Object SYNC_LOCK = new Object();

	/**
	 * The constructor is public, so an instance can be built apart from the singleton; it passes
	 * the same file name.
	 */
	public SmartScreenSettings(Context context) {
		super(context, "smart_screen");
	}

	/**
	 * The first context given is kept; later callers get the same instance.
	 */
	public synchronized static SmartScreenSettings getInstance(Context context) {
		if (instance == null) {
			instance = new SmartScreenSettings(context);
		}
		return instance;
	}

	public void setCloseAllConnectionStatus(int status) {
		putInt("close_all_connection_status", status);
	}

	public void setSmartScreenCheck(boolean isCheck) {
		putBoolean("mode_is_smart_screen_check", isCheck);
	}

	/**
	 * Reads the smart screen check flag, which gates every task's run; it defaults to false.
	 */
	public boolean getTime() {
		return getBoolean("mode_is_smart_screen_check", false);
	}

	public void setCheckTime(int timeValue) {
		putInt("time_when_smart_screen_check", timeValue);
	}

	public void setOriginalAutoSync(boolean isAutoSync) {
		putBoolean("smart_screen_original_autosync", isAutoSync);
	}

	public boolean getEditor() {
		return getBoolean("smart_screen_original_autosync", false);
	}

	public void setResumeTime(int timeValue) {
		putInt("time_when_smart_screen_resume", timeValue);
	}

	public void setOriginalBluetooth(boolean isBluetoothOpen) {
		putBoolean("smart_screen_original_bluetooth", isBluetoothOpen);
	}

	public boolean isOriginalBluetooth() {
		return getBoolean("smart_screen_original_bluetooth", false);
	}

	public void setMobileDataConnection(boolean isConnected) {
		putBoolean("mobile_data_connection", isConnected);
	}

	public boolean isMobileDataConnection() {
		return getBoolean("mobile_data_connection", false);
	}

	public void setOriginalWifi(boolean isWifiEnable) {
		// The key is spelled as shown; changing it would leave values already stored under the old
		// key unread.
		putBoolean("orginal_wifi", isWifiEnable);
	}

	public boolean isOriginalWifi() {
		return getBoolean("orginal_wifi", false);
	}

	public void setScheduleSync(boolean isScheduleSync) {
		putBoolean("schedule_sync", isScheduleSync);
	}

	/**
	 * Defaults to true, so schedule sync counts as on until something writes false.
	 */
	public boolean isScheduleSync() {
		return getBoolean("schedule_sync", true);
	}

	public int getCloseAllConnectionStatus() {
		// The default of 2 means no off cycle is in progress, so a fresh install does not try to
		// restore connections.
		return getInt("close_all_connection_status", 2);
	}

	public int getCheckTime() {
		// In minutes, default 1; SmartScreenTask multiplies it by 60 to get seconds.
		return getInt("time_when_smart_screen_check", 1);
	}

	public int getResumeTime() {
		// In minutes, default 15; ResumeTimerTask converts it to milliseconds for both the delay
		// and the period.
		return getInt("time_when_smart_screen_resume", 15);
	}

}
