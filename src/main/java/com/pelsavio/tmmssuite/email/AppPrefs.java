/*
 * Persists the app's settings, feature flags, counters and timestamps in one private
 * SharedPreferences file named "share_preference", exposing each value through static getters and
 * setters keyed by fixed strings. init must run first: it captures the application context and
 * builds the PreferencesWrapper that every accessor reads and edits through, so any call before it
 * fails on a null store. Each setter opens its own editor, writes one key and commits, so nothing
 * groups writes across calls. A few methods do more than plain storage: they seed a timestamp the
 * first time it is read, rotate three short-lived high risk app slots, append to an indexed list
 * of Wi-Fi entries, map permissions to permission groups before storing them, and encrypt a
 * password before saving it.
 */
package com.pelsavio.tmmssuite.email;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.preferences.PreferencesWrapper;
import com.pelsavio.tmmssuite.consumer.preferences.PreferencesWrapper.Editor;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.encrypt.UrlCipher;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds only static state. A getter and its setter are tied together solely by sharing the same
 * literal key, so renaming the key in one of them makes the other fall back to its default value.
 */
public class AppPrefs {
	/**
	 * Application context captured by init; resolvePermissionGroup skips its lookup while this is
	 * null, and shouldUseSimWatch passes it to NetworkJobManager.getInstance as it stands.
	 */
	private static Context appContext;
	/**
	 * Tag built from this class; in this class only isLocked logs with it.
	 */
	private static final String TAG = LogTags.makeTag(AppPrefs.class);
	
	/**
	 * Key name passed to UrlCipher.encrypt by setEncryptedPassword; it is private and this class
	 * never reassigns it.
	 */
	private static String safeSyncKeyName = "<SAFESYNC_KEY_PLACEHOLDER>";

	/**
	 * Raw SharedPreferences for the "share_preference" file, null until init; every accessor goes
	 * through store instead of this field.
	 */
	private static SharedPreferences prefs = null;
	/**
	 * Wrapper that every accessor reads and edits through. It stays null until init, so calling
	 * any getter or setter earlier throws NullPointerException.
	 */
	private static PreferencesWrapper store = null;

	/**
	 * Private so the class is never instantiated; all access goes through the static methods.
	 */
	private AppPrefs() {
	}
	
	public static String getTwPrivacyCnt()
	{
		// Counts like this one are stored as strings, so the default is the string "0" and callers
		// must parse it; setTwPrivacyCnt writes the same key.
		return store.getString("tw_privacy_cnt", "0");
	}	
	public static void setLastPrivacyScanNum(int newValue)
	{
		// Every setter follows this pattern: a fresh editor, one put, one commit. The result of
		// commit is never read, so a failed write is not reported to the caller.
		Editor editor  = store.edit();
		// Read back by getLastPrivacyScanNum, which returns 0 when nothing was stored.
		editor.putInt("last_privacy_scan_num", newValue);
		editor.commit();
	}
	public static void setCredentialList(String newValue)
	{
		Editor editor  = store.edit();
		// getCredentialList returns null rather than an empty string when this key was never
		// written.
		editor.putString("credential_list", newValue);
		editor.commit();
	}
	public static void setSecurityScanCancel(boolean newValue)
	{
		Editor editor  = store.edit();
		// Read by isSecurityScanCancel with default false, so a scan counts as not cancelled until
		// true is stored here.
		editor.putBoolean("security_scan_cancel", newValue);
		editor.commit();		
	}
	public static String getScheduleStartDate()
	{
		// Returns the string "0" when setScheduleStartDate has never stored a date.
		return store.getString("schedule_start_date", "0");
	}
	public static void setLastThreatStatus(int newValue)
	{
		Editor editor  = store.edit();
		editor.putInt("last_threat_status", newValue);
		editor.commit();		
	}
	public static void setEasyActivation(String newValue)
	{
		Editor editor  = store.edit();
		// getEasyActivation returns an empty string when this key is missing.
		editor.putString("easy_activation", newValue);
		editor.commit();		
	}
	public static void setSafeInstallExpiredFirstTime(boolean newValue)
	{
		Editor editor  = store.edit();
		// getSafeInstallExpiredFirstTime defaults to true, so the first-time state lasts until
		// false is stored here.
		editor.putBoolean("safe_install_expired_first_time", newValue);
		editor.commit();	
	}
	public static String getLastScheduleUpdateResult()
	{
		// Stored as a string; with no stored result this returns "true", so an install that never
		// recorded a scheduled update reads as a success.
		return store.getString("last_schedule_update_result", "true");
	}
	public static void setLastVulnerabilityStatus(int newValue)
	{
		Editor editor  = store.edit();
		editor.putInt("last_vulnerability_status", newValue);
		editor.commit();		
	}
	public static void setFacebookCookie(String newValue)
	{
		Editor editor  = store.edit();
		// Stored as given; getFacebookCookie returns an empty string when the key is absent.
		editor.putString("facebook_cookie", newValue);
		editor.commit();		
	}
	public static void setScanNetworkError(boolean newValue)
	{
		Editor editor  = store.edit();
		// getScanNetworkError returns this as a boxed Boolean with default false.
		editor.putBoolean("scan_network_error", newValue);
		editor.commit();	
	}
	/**
	 * Returns 0 until setLastAutoUpdateFailTime stores a time, so 0 means no failure was recorded.
	 */
	public static long getLastAutoUpdateFailTime()
	{
		return store.getLong("last_auto_update_fail_time", 0);
	}
	public static void setLastPrivacyStatus(int newValue)
	{
		Editor editor  = store.edit();
		editor.putInt("last_privacy_status", newValue);
		editor.commit();		
	}
	public static void setTwitterCookie(String newValue)
	{
		Editor editor  = store.edit();
		// Stored as given; getTwitterCookie returns an empty string when the key is absent.
		editor.putString("twitter_cookie", newValue);
		editor.commit();		
	}
	public static void setScanSdcard(boolean newValue)
	{
		Editor editor  = store.edit();
		// Read back by getScanSdcard with default false.
		editor.putBoolean("scan_sdcard", newValue);
		editor.commit();		
	}
	/**
	 * A string flag, "false" until setUpdateFailNetworkError writes something else; callers
	 * compare text, not a boolean.
	 */
	public static String getUpdateFailNetworkError()
	{
		return store.getString("update_fail_network_error", "false");
	}	
	public static void setLastScanType(int newValue)
	{
		Editor editor  = store.edit();
		// getLastScanType returns 0 when nothing was stored.
		editor.putInt("last_scan_type", newValue);
		editor.commit();		
	}
	public static void setIsScanShouldNotify(boolean newValue)
	{
		Editor editor  = store.edit();
		// getIsScanShouldNotify defaults to true, so scan notifications stay on until false is
		// stored here.
		editor.putBoolean("is_scan_should_notify", newValue);
		editor.commit();		
	}
	public static long getLastUpdateSuccessTime()
	{
		// On the first read with no stored value, the current time is written, so later reads
		// return that same moment instead of a fresh time on every call. Example: a first call at
		// time T stores T, and a call an hour later still returns T until setLastUpdateSuccessTime
		// changes it.
		if(!store.contains("last_update_success_time"))
		{
			long newTime = System.currentTimeMillis();
			Editor editor = store.edit();
			editor.putLong("last_update_success_time", newTime);
			editor.commit();
		}		
		// The currentTimeMillis default matters only if the key is still missing after the write
		// above.
		return store.getLong("last_update_success_time", System.currentTimeMillis());
	}	
	public static void setLaunchTime(int newValue)
	{
		Editor editor  = store.edit();
		// Stored as an int; getLaunchTime returns 0 when absent.
		editor.putInt("launch_time", newValue);
		editor.commit();		
	}
	public static void setIsFirstLaunch(boolean newValue)
	{
		Editor editor  = store.edit();
		// isFirstLaunch defaults to true, so only storing false here ends the first-launch state.
		editor.putBoolean("is_first_launch", newValue);
		editor.commit();		
	}	
	public static String getSnoopCameraIncorrectAttempts()
	{
		// A string with default "3", kept under a different key and type from the int returned by
		// getSnoopCameraSystemIncorrectAttempts.
		return store.getString("snoop_camera_incorrect_attempts", "3");
	}	
	public static void setNotificationPastDay(int newValue)
	{
		Editor editor  = store.edit();
		// getNotificationPastDay returns 0 when absent.
		editor.putInt("notification_past_day", newValue);
		editor.commit();		
	}
	public static void setIsFirstUpdateData(boolean newValue)
	{
		Editor editor  = store.edit();
		// isFirstUpdateData defaults to true, so the state lasts until false is stored here.
		editor.putBoolean("is_first_update_data", newValue);
		editor.commit();		
	}
	public static int getSnoopCameraSystemIncorrectAttempts()
	{
		// An int with default 0; setSnoopCameraSystemIncorrectAttempts writes this key.
		return store.getInt("snoop_camera_system_incorrect_attempts", 0);
	}		
	public static void setOpenScanResultPageCount(int newValue)
	{
		Editor editor  = store.edit();
		// getOpenScanResultPageCount returns 0 when absent; this setter only stores the value it
		// receives, so any counting is left to the caller.
		editor.putInt("open_scan_result_page_count", newValue);
		editor.commit();		
	}
	public static void setAirPlaneModeOn(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("air_plane_mode_on", newValue);
		editor.commit();		
	}
	public static int getOpenChatSupportTimes()
	{
		// Returns 0 until setOpenChatSupportTimes stores a value.
		return store.getInt("open_chat_support_times", 0);
	}
	public static void setAppManDownAppNum(int newValue)
	{
		Editor editor  = store.edit();
		// getAppManDownAppNum defaults to -1, so a stored 0 can be told apart from a count that
		// was never stored.
		editor.putInt("app_man_down_app_num", newValue);
		editor.commit();		
	}
	public static void setHasTapLicenseExpiredAction(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("has_tap_license_expired_action", newValue);
		editor.commit();		
	}
	public static void setAppManApkNum(int newValue)
	{
		Editor editor  = store.edit();
		// getAppManApkNum also defaults to -1, so a stored 0 stays distinguishable from a missing
		// count.
		editor.putInt("app_man_apk_num", newValue);
		editor.commit();		
	}
	public static void setNeverShowRateRecommend(boolean newValue)
	{
		Editor editor  = store.edit();
		// getNeverShowRateRecommend returns false until true is stored here.
		editor.putBoolean("never_show_rate_recommend", newValue);
		editor.commit();		
	}
	public static boolean getSnoopCameraSwitchStatus()
	{
		// Returns false until setSnoopCameraSwitchStatus stores true.
		return store.getBoolean("snoop_camera_switch_status", false);
	}	
	public static void setPastdayForIap(int newValue)
	{
		Editor editor  = store.edit();
		// getPastdayForIap defaults to 1, not 0.
		editor.putInt("pastday_for_iap", newValue);
		editor.commit();		
	}
	public static void setTmmsCrashed(boolean newValue)
	{
		Editor editor  = store.edit();
		// isTmmsCrashed returns false until true is stored here.
		editor.putBoolean("tmms_crashed", newValue);
		editor.commit();		
	}
	public static boolean isSnoopCameraFirstEnter()
	{
		// First-enter flags such as this one default to true, so a fresh install counts as a first
		// entry until the matching setter stores false.
		return store.getBoolean("snoop_camera_first_enter", true);
	}
	public static void setPastDayForFeatureDemo(int newValue)
	{
		Editor editor  = store.edit();
		// getPastDayForFeatureDemo defaults to 1, not 0.
		editor.putInt("past_day_for_feature_demo", newValue);
		editor.commit();		
	}	
	public static void setLocationEnabled(boolean newValue)
	{
		Editor editor  = store.edit();
		// isLocationEnabled returns false when nothing was stored.
		editor.putBoolean("location_enabled", newValue);
		editor.commit();		
	}
	public static boolean isFindMyAndroidFirstEnter()
	{
		// Defaults to true until setFindMyAndroidFirstEnter stores false.
		return store.getBoolean("find_my_android_first_enter", true);
	}
	public static void setAppLockUsedCount(int newAppLockUsedCount) {
		Editor editor = store.edit();
		// getAppLockUsedCount defaults to 1, so an unset count reads as one use.
		editor.putInt("app_lock_used_count", newAppLockUsedCount);
		editor.commit();
	}
	public static void setIsScanning(boolean newValue)
	{
		Editor editor  = store.edit();
		// isScanning defaults to false; because the flag lives in preferences, a stored true
		// persists across process restarts until false is written here.
		editor.putBoolean("is_scanning", newValue);
		editor.commit();		
	}	
	public static boolean isAppLockFirstEnter()
	{
		// Defaults to true until setAppLockFirstEnter stores false.
		return store.getBoolean("app_lock_first_enter", true);
	}
	public static void setAppLockSortType(int newValue) {
		Editor editor = store.edit();
		// getAppLockSortType returns 0 when absent.
		editor.putInt("app_lock_sort_type", newValue);
		editor.commit();
	}
	public static void setMpaStarted(boolean newValue)
	{
		Editor editor  = store.edit();
		// isMpaStarted returns false when absent.
		editor.putBoolean("mpa_started", newValue);
		editor.commit();		
	}
	public static boolean isWtpFirstEnter()
	{
		// Defaults to true until setWtpFirstEnter stores false.
		return store.getBoolean("wtp_first_enter", true);
	}
	public static String getSnoopCameraSource()
	{
		// Returns an empty string when setSnoopCameraSource has never stored a source.
		return store.getString("snoop_camera_source", "");
	}
	public static void setAppLockPasswordType(int newValue) {
		Editor editor = store.edit();
		// getAppLockPasswordType returns 0 when absent.
		editor.putInt("app_lock_password_type", newValue);
		editor.commit();
	}
	public static void setHelpImproveTmms(boolean newValue)
	{
		Editor editor  = store.edit();
		// isHelpImproveTmms defaults to true, so storing false here is the only way it reads
		// false.
		editor.putBoolean("help_improve_tmms", newValue);
		editor.commit();		
	}
	public static void setAppLockUnlockCount(int appLockUnlockCount) {
		Editor editor = store.edit();
		// getAppLockUnlockCount returns 0 when absent.
		editor.putInt("app_lock_unlock_count", appLockUnlockCount);

		editor.commit();
	}
	public static void setTmmsNewUser(boolean newValue)
	{
		Editor editor  = store.edit();
		// isTmmsNewUser returns false when absent.
		editor.putBoolean("tmms_new_user", newValue);
		editor.commit();		
	}
	public static boolean isWifiCheckEncrypt()
	{
		// Defaults to true, whereas isWifiCheckMitm defaults to false.
		return store.getBoolean("wifi_check_encrypt", true);
	}

	public static void setRateCurrentDay(int newValue) {
		Editor editor = store.edit();
		// getRateCurrentDay returns 0 when absent.
		editor.putInt("rate_current_day", newValue);

		editor.commit();
	}
	public static void setHasCheckNotification(boolean newValue) {
		Editor editor = store.edit();
		// hasCheckNotification returns false when absent.
		editor.putBoolean("has_check_notification", newValue);

		editor.commit();
	}
	public static boolean isWifiCheckMitm()
	{
		// Returns false until setWifiCheckMitm stores true.
		return store.getBoolean("wifi_check_mitm", false);
	}	
	public static String getWifiCheckCurrentName()
	{
		// Returns an empty string until setWifiCheckCurrentName stores a name.
		return store.getString("wifi_check_current_name", "");
	}
	
	public static void setRateDismissCount(int newValue) {
		Editor editor = store.edit();
		// getRateDismissCount returns 0 when absent.
		editor.putInt("rate_dismiss_count", newValue);

		editor.commit();
	}
	public static void setPreInstallSwitchStatus(boolean newValue)
	{
		Editor editor  = store.edit();
		// isPreInstallSwitchOn reads this key with default true, so the switch counts as on until
		// false is stored.
		editor.putBoolean("pre_install_switch_status", newValue);
		editor.commit();		
	}
	public static void setRateShowStatus(int newValue) {
		Editor editor = store.edit();
		// getRateShowStatus returns 0 when absent.
		editor.putInt("rate_show_status", newValue);

		editor.commit();
	}
	public static void setIsFirstUseUninstallProtection(boolean newValue)
	{
		Editor editor  = store.edit();
		// isFirstUseUninstallProtection defaults to true.
		editor.putBoolean("is_first_use_uninstall_protection", newValue);
		editor.commit();		
	}
	public static boolean isWifiResultPwpPromotion()
	{
		// Defaults to true until setWifiResultPwpPromotion stores false.
		return store.getBoolean("wifi_result_pwp_promotion", true);
	}
	public static void setPayguardPromptTime(int newValue) {
		Editor editor = store.edit();
		// getPayguardPromptTime defaults to -1, so 0 is a real stored value.
		editor.putInt("payguard_prompt_time", newValue);
		editor.commit();
	}

	/**
	 * Record whether the M Alert Window Permission and Usage Permission enable
	 * or not.
	 */
	public static void setAlertWindowAndUsageAccess(boolean newValue) {
		Editor editor  = store.edit();
		// isAlertWindowAndUsageAccess returns false until true is stored here.
		editor.putBoolean("alert_window_and_usage_access", newValue);
		editor.commit();
	}
	public static boolean isWifiTrustPwpPromotion()
	{
		// Defaults to true until setWifiTrustPwpPromotion stores false.
		return store.getBoolean("wifi_trust_pwp_promotion", true);
	}
	public static int getWifiConnectionNum()
	{
		// Returns 0 when absent; this class never increments it, it only stores what
		// setWifiConnectionNum is given.
		return store.getInt("wifi_connection_num", 0);
	}	
	public static void setLdpUninstallProtectionFootOn(boolean newValue)
	{
		Editor editor  = store.edit();
		// The key ends in "_should_on"; isLdpUninstallProtectionFootOn reads the same key, so the
		// two must keep the exact string.
		editor.putBoolean("is_ldp_uninstall_protection_foot_should_on", newValue);
		editor.commit();		
	}
	public static int getWifiCheckRiskNotiNum()
	{
		// Returns 0 until setWifiCheckRiskNotiNum stores a value.
		return store.getInt("wifi_check_risk_noti_num", 0);
	}	
	public static void setPcUninstallProtectionFootOn(boolean newValue)
	{
		Editor editor  = store.edit();
		// Read by isPcUninstallProtectionFootOn under the same "_should_on" key.
		editor.putBoolean("is_pc_uninstall_protection_foot_should_on", newValue);
		editor.commit();		
	}
	public static boolean isLdpUninstallProtectionFootOn()
	{
		// Both uninstall protection foot flags default to true when nothing is stored.
		return store.getBoolean("is_ldp_uninstall_protection_foot_should_on", true);
	}
	public static boolean isPcUninstallProtectionFootOn()
	{
		return store.getBoolean("is_pc_uninstall_protection_foot_should_on", true);
	}
	public static void setHaveAllPermission(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("have_all_permission", newValue);
		editor.commit();		
	}
	public static boolean isHealthCheckFirstTips()
	{
		// Defaults to true until setHealthCheckFirstTips stores false.
		return store.getBoolean("health_check_first_tips", true);
	}
	public static void setYamatoRebootDevice(boolean newValue) {
		Editor editor = store.edit();
		// isYamatoRebootDevice returns false when absent.
		editor.putBoolean("yamato_reboot_device", newValue);

		editor.commit();
	}
	public static boolean isHealthCheckCancel()
	{
		// Returns false until setHealthCheckCancel stores true.
		return store.getBoolean("health_check_cancel", false);
	}	
	public static void setIapQueryResult(boolean newValue) {
		Editor editor = store.edit();
		// isIapQueryResult returns false when absent.
		editor.putBoolean("iap_query_result", newValue);
		editor.commit();
	}
	public static boolean isSecurityScanCancel()
	{
		return store.getBoolean("security_scan_cancel", false);
	}	
	public static int getHealthCheckIssues()
	{
		// Unlike the other health check counters, which default to 0, this one defaults to 10 when
		// nothing is stored.
		return store.getInt("health_check_issues", 10);
	}	
	public static void setIsIapNotifCheck(boolean newValue)
	{
		Editor editor  = store.edit();
		// isIapNotifCheck returns false when absent.
		editor.putBoolean("is_iap_notif_check", newValue);
		editor.commit();		
	}
	public static long getFirstLogOnTime()
	{
		// Returns -1 when setFirstLogOnTime has never run, so callers can tell a missing time from
		// any real one.
		return store.getLong("first_log_on_time", -1);
	}
	public static void setLastUpdateResult(int newValue)
	{
		Editor editor  = store.edit();
		editor.putInt("last_update_result", newValue);
		editor.commit();		
	}	
	public static void setCamera(long newValue)
	{
		Editor editor = store.edit();
		// The uppercase key "CAMERA" is read back by getCamera with default 0.
		editor.putLong("CAMERA", newValue);
		editor.commit();
	}
	
	/**
	 * Must run before any other method. Calling it again replaces store with a new wrapper over
	 * the same file.
	 */
	public static void init(Context context) {
		// Only the application context is kept, so the static field does not hold on to a
		// shorter-lived context such as an activity.
		appContext = context.getApplicationContext();
		// MODE_PRIVATE limits the file to this app.
		prefs = appContext.getSharedPreferences("share_preference",
				Context.MODE_PRIVATE);
		// The wrapper gets the same file name as prefs, so both refer to "share_preference".
		store = new PreferencesWrapper("share_preference", prefs);
	}
	
	/**
	 * Set first log on time.
	 */
	public static void setFirstLogOnTime(Long newTime)
	{
		Editor editor = store.edit();
		// getFirstLogOnTime reads this key and returns -1 when it was never stored.
		editor.putLong("first_log_on_time", newTime);
		editor.commit();
	}
	
	/**
	 * Set external storage uri
	 * @param newUriStr
	 */
	public static void setExternalStorageUri(String newUriStr)
	{
		Editor editor = store.edit();
		// getExternalStorageUri returns null when this key was never stored.
		editor.putString("external_storage_uri", newUriStr);
		editor.commit();
	}
	
	/**
	 * Record a high risk APP in one of three slots, together with the time it was recorded.
	 * If the package is already in a slot, that slot gets the risks string instead.
	 * @param pkgName the package name of a risk APP.
	 * @param risksString risks and related risk descriptions of a risk APP.
	 */
	public static void recordHighRiskApp(String pkgName, String risksString)
	{
		// One timestamp serves the whole call, so the slot write and every age check compare
		// against the same moment.
		long curTimeInMillis = System.currentTimeMillis();
		Editor editor = store.edit();
		// The three slots are read before deciding which one to write; after an earlier repeat
		// record a slot may hold a risks string rather than a package name.
		String riskAppNameFirst = store.getString("scan_high_risk_one", "");
		String riskAppNameSecond = store.getString("scan_high_risk_two", "");
		String riskAppNameThird = store.getString("scan_high_risk_three", "");
		
		// Logs all three slots and their times before any change.
		Logger.debug("applist info set:", " pkgName:"+pkgName+";"+riskAppNameFirst+";"+riskAppNameSecond+";"+riskAppNameThird+";"
				+store.getLong("scan_high_risk_time_one", 0)+";"+store.getLong("scan_high_risk_time_two", 0)+";"+store.getLong("scan_high_risk_time_three", 0));
		
		// A package already in a slot gets that slot overwritten with risksString and its time
		// refreshed. The isEmpty guard keeps an empty or null pkgName from matching an empty slot
		// and keeps equals from being called on null.
		if(!TextUtils.isEmpty(pkgName) && pkgName.equals(riskAppNameFirst))
		{
			editor.putString("scan_high_risk_one", risksString);
			editor.putLong("scan_high_risk_time_one", curTimeInMillis);
		}else if(!TextUtils.isEmpty(pkgName) && pkgName.equals(riskAppNameSecond))
		{
			editor.putString("scan_high_risk_two", risksString);
			editor.putLong("scan_high_risk_time_two", curTimeInMillis);
		}else if(!TextUtils.isEmpty(pkgName) && pkgName.equals(riskAppNameThird))
		{
			editor.putString("scan_high_risk_three", risksString);
			editor.putLong("scan_high_risk_time_three", curTimeInMillis);
		}else if(TextUtils.isEmpty(riskAppNameFirst) || curTimeInMillis - store.getLong("scan_high_risk_time_one", 0) > 180000L)
		{
			// Otherwise the package goes to the first slot that is empty or older than 180000 ms
			// (three minutes). Example: if slot one was written 120000 ms ago it is kept and slot
			// two is tried; at 181000 ms old it would be replaced.
			editor.putString("scan_high_risk_one", pkgName);
			editor.putLong("scan_high_risk_time_one", curTimeInMillis);
		}else if(TextUtils.isEmpty(riskAppNameSecond) || curTimeInMillis - store.getLong("scan_high_risk_time_two", 0) > 180000L)
		{
			editor.putString("scan_high_risk_two", pkgName);
			editor.putLong("scan_high_risk_time_two", curTimeInMillis);
		}else if(TextUtils.isEmpty(riskAppNameThird) || curTimeInMillis - store.getLong("scan_high_risk_time_three", 0) > 180000L)
		{
			// The third slot is the last one tried; there is no fourth place to fall back to.
			editor.putString("scan_high_risk_three", pkgName);
			editor.putLong("scan_high_risk_time_three", curTimeInMillis);
		}
		// If all three slots hold other recent entries, nothing was put and this commit changes
		// nothing, so the package is not recorded.
		editor.commit();
	}
	
	/**
	 * Record iap transaction.
	 */
	public static void setIapCompleted(String transaction, boolean newValue)
	{
		// One key per transaction, built by string concatenation, so a null transaction yields
		// "iap_completed_null"; isIapCompleted builds the same key.
		store.edit().putBoolean("iap_completed_" + transaction, newValue).commit();
	}
	
	/**
	 * Put system tuner white list
	 */
	public static void setSystemTunerWhiteList(Set<String> whiteList)
	{
		// getSystemTunerWhiteList returns a new empty HashSet when this key was never stored.
		store.edit().putStringSet("system_tuner_white_list", whiteList).commit();
	}
	
	/**
	 * Record whether need to sync passwd
	 */
	public static void setNeedSyncPasswd(boolean newValue)
	{
		// isNeedSyncPasswd returns false when absent.
		store.edit().putBoolean("need_sync_passwd", newValue).commit();
	}
	
	/**
	 * Mark app is not first use
	 */
	public static void markNotFirstUse()
	{
		// This only ever stores false; isFirstUse defaults to true until this runs, and nothing in
		// this class sets it back.
		store.edit().putBoolean("is_first_use", false).commit();
	}
	
	/**
	 * Whether the payguard app has been tracked.
	 */
	public static boolean isPayguardAppTracked()
	{
		// Written only by markPayguardAppTracked, which stores true; nothing in this class sets it
		// back to false.
		return store.getBoolean("payguard_app_tracked", false);
	}
	
	/**
	 * Mark the payguard app as tracked.
	 */
	public static void markPayguardAppTracked()
	{
		store.edit().putBoolean("payguard_app_tracked", true).commit();
	}
	
	/**
	 * Get number of times PayGuard is launched.
	 * 
	 * @return Number of times PayGuard has been launched.
	 */
	public static int getPayguardAppLaunchNum()
	{
		// Returns 0 until setPayguardAppLaunchNum stores a count.
		return store.getInt("payguard_app_launch_num", 0);
	}
	
	/**
	 * Is app manager first use
	 */
	public static boolean isAppManFirstUse()
	{
		// Defaults to true until markAppManNotFirstUse stores false.
		return store.getBoolean("is_app_man_first_use", true);
	}
	
	/**
	 * Mark app manager is not first use.
	 */
	public static void markAppManNotFirstUse()
	{
		// A one-way flag: this class has no call that stores true again.
		store.edit().putBoolean("is_app_man_first_use", false).commit();
	}
	
	/**
	 * Get last threat scan number.
	 */
	public static int getLastThreatScanNum()
	{
		return store.getInt("last_threat_scan_num", 0);
	}
	
	/**
	 * Get last vulnerability scan number.
	 */
	public static int getLastVulnerabilityScanNum()
	{
		return store.getInt("last_vulnerability_scan_num", 0);
	}
	
	/**
	 * Get last privacy scan number.
	 */
	public static int getLastPrivacyScanNum()
	{
		return store.getInt("last_privacy_scan_num", 0);
	}

	/**
	 * Get last threat scan time.
	 */
	public static long getLastThreatScanTime()
	{
		// Returns 0 until setLastThreatScanTime stores a time.
		return store.getLong("last_threat_scan_time", 0);
	}
	
	/**
	 * Get last Facebook scan time.
	 */
	public static long getLastFacebookScanTime()
	{
		// Returns 0 until setLastFacebookScanTime stores a time.
		return store.getLong("last_facebook_scan_time", 0);
	}

	/**
	 * Get last scan type of user triggered.
	 */
	public static int getLastScanType()
	{
		return store.getInt("last_scan_type", 0);
	}
	
	/**
	 * Get scan record start time; the current time is stored first if none exists.
	 */
	public static long getScanRecordStartTime()
	{
		// Like getLastUpdateSuccessTime, the first read stores the current time, so the start time
		// stays fixed across later calls; nothing in this class resets it.
		if(!store.contains("scan_record_start_time"))
		{
			long newTime = new Date().getTime();
			Editor editor = store.edit();
			editor.putLong("scan_record_start_time", newTime);
			editor.commit();
		}		
		// The 0 default applies only if the key is still missing after the write above.
		return store.getLong("scan_record_start_time", 0);
	}
	
	/**
	 * Get launch time.
	 */
	public static int getLaunchTime()
	{
		return store.getInt("launch_time", 0);
	}
	
	public static boolean getNeverShowRateRecommend()
	{
		return store.getBoolean("never_show_rate_recommend", false);
	}
	
	public static boolean isTmmsCrashed()
	{
		return store.getBoolean("tmms_crashed", false);
	}
	
	public static boolean isLocationEnabled()
	{
		return store.getBoolean("location_enabled", false);
	}
	
	/**
	 * Get the next GPS check time.
	 */
	public static long getNextGpsCheckTime()
	{
		// Returns -1 until setNextGpsCheckTime stores a time.
		return store.getLong("next_gps_check_time", -1);
	}
	
	public static boolean isScanning()
	{
		return store.getBoolean("is_scanning", false);
	}
	
	public static boolean isMpaStarted()
	{
		return store.getBoolean("mpa_started", false);
	}
	
	public static String getInputAk()
	{
		return store.getString("input_ak", "");
	}
	
	public static boolean isHelpImproveTmms()
	{
		// Defaults to true.
		return store.getBoolean("help_improve_tmms", true);
	}
	
	public static boolean isTmmsNewUser()
	{
		return store.getBoolean("tmms_new_user", false);
	}
	
	/**
	 * Get whether has check notification.
	 * 
	 * @return Whether has check notification.
	 */
	public static boolean hasCheckNotification()
	{
		return store.getBoolean("has_check_notification", false);
	}
	
	/**
	 * Get notification past day.
	 * 
	 * @return Number of days notification past.
	 */
	public static int getNotificationPastDay()
	{
		return store.getInt("notification_past_day", 0);
	}

	/**
	 * Get whether the pre-install switch is on.
	 * 
	 * @return whether the pre-install switch is on.
	 */
	public static boolean isPreInstallSwitchOn()
	{
		// Defaults to true, so the pre-install switch reads as on until false is stored.
		return store.getBoolean("pre_install_switch_status", true);
	}
	
	/**
	 * Get the number of lock screen issue.
	 * 
	 * @return number of lock screen issue
	 */
	public static int getHealthCheckLockScreen()
	{
		// The health check getters each default to 0 and are written by the matching
		// setHealthCheck setters; only getHealthCheckIssues has a different default.
		return store.getInt("health_check_lock_screen", 0);
	}
	
	/**
	 * Record whether the alert for new feature show firstly.
	 */
	public static void setFirstShowForFeatureDemo(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("first_show_for_feature_demo", newValue);
		editor.commit();
	}
	
	/**
	 * Get the number of unknown source issue.
	 * 
	 * @return number of unknown source issue
	 */
	public static int getHealthCheckUnknownSource()
	{
		return store.getInt("health_check_unknown_source", 0);
	}
	
	/**
	 * Record whether the alert for call block show first.
	 */
	public static void setFirstShowForCallBlock(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("first_show_for_call_block", newValue);
		editor.commit();
	}
	
	/**
	 * Get the number of root issue.
	 * 
	 * @return number of root issue
	 */
	public static int getHealthCheckRoot()
	{
		return store.getInt("health_check_root", 0);
	}
	
	/**
	 * Record whether to display alert for CB switch turning on.
	 */
	public static void setDisplayCallBlockAlert(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("display_call_block_alert", newValue);
		editor.commit();
	}
	
	/**
	 * Get the number of USB debugging issue.
	 * 
	 * @return number of USB debugging issue
	 */
	public static int getHealthCheckUsbDebugging()
	{
		return store.getInt("health_check_usb_debugging", 0);
	}
	
	/**
	 * Record whether to confirm CB switch when turning on/off.
	 */
	public static void setConfirmCallBlockChange(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("confirm_call_block_change", newValue);
		editor.commit();
	}
	
	/**
	 * Get the number of encrypt data issue.
	 * 
	 * @return number of encrypt data issue
	 */
	public static int getHealthCheckEncryptData()
	{
		return store.getInt("health_check_encrypt_data", 0);
	}
	
	public static void setAppLockSwitchEnableState(boolean newState) {
		store.edit().putBoolean("app_lock_switch_enable_state", newState).commit();
	}
	
	/**
	 * Get the number of optimize issue.
	 * 
	 * @return number of optimize issue
	 */
	public static int getHealthCheckOptimize()
	{
		return store.getInt("health_check_optimize", 0);
	}
	
	/**
	 * Set whether this is the first time into app lock.
	 */
	public static void setAppLockFirstStart(boolean newValue) {
		store.edit().putBoolean("app_lock_first_start", newValue).commit();
	}
	
	/**
	 * Get the number of PC issue.
	 * 
	 * @return number of PC issue
	 */
	public static int getHealthCheckPc()
	{
		return store.getInt("health_check_pc", 0);
	}
	
	/**
	 * Set whether this is the first time into website filter.
	 */
	public static void setWebsiteFilterFirstStart(boolean newValue) {
		store.edit().putBoolean("website_filter_first_start", newValue).commit();
	}
	
	/**
	 * Get the number of LDP issue.
	 * 
	 * @return number of LDP issue.
	 */
	public static int getHealthCheckLdp()
	{
		return store.getInt("health_check_ldp", 0);
	}
	
	/**
	 * Set whether this is the first time into sys setting.
	 */
	public static void setTmmsEnterSysSetting(boolean newValue) {
		store.edit().putBoolean("tmms_enter_sys_setting", newValue).commit();
	}
	
	/**
	 * Get the number of real time issue.
	 * 
	 * @return number of real time issue.
	 */
	public static int getScanRealTimeRisks()
	{
		// Returns 0 until setScanRealTimeRisks stores a value.
		return store.getInt("scan_real_time_risks", 0);
	}
	
	/**
	 * Set whether this is the first time into sys setting of app lock.
	 */
	public static void setApplockEnterSysSetting(boolean newValue) {
		store.edit().putBoolean("applock_enter_sys_setting", newValue).commit();
	}
	
	/**
	 * Get the protection level.
	 * 
	 * @return number of protection level.
	 */
	public static int getScanProtectLevel()
	{
		// Defaults to level 2 when no level is stored.
		return store.getInt("scan_protect_level", 2);
	}

	/**
	 * Set whether the self protection of PC is on.
	 */
	public static void setPcSelfProtectionState(boolean newValue) {
		store.edit().putBoolean("pc_self_protection_state", newValue).commit();
	}
	
	/**
	 * Get the number of high risk issue.
	 * 
	 * @return number of high risk issue
	 */
	public static int getScanHighRisks(){
		// The high, medium, low and total risk counts are four separate keys, each defaulting to
		// 0.
		return store.getInt("scan_high_risks", 0);
	}
	
	public static void setUpFeatureEnabled(boolean newValue) {
		store.edit().putBoolean("UP_FEATURE_ENABLED", newValue).commit();
	}
	
	/**
	 * Get the number of medium risk issue.
	 * 
	 * @return number of medium risk issue
	 */
	public static int getScanMediumRisks(){
		return store.getInt("scan_medium_risks", 0);
	}

	
	public static void setSystemTunerShortcutTipAutoShown(boolean newValue) {
		store.edit().putBoolean("system_tuner_shortcut_tip_auto_shown", newValue).commit();
	}
	
	/**
	 * Get the number of low risk issue.
	 * 
	 * @return number of low risk issue
	 */
	public static int getScanLowRisks(){
		return store.getInt("scan_low_risks", 0);
	}
	
	public static void setResetPwdCalled(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("reset_pwd_called", newValue);
		editor.commit();		
	}
	/**
	 * Get the number of total risk issue.
	 * 
	 * @return number of total risk issue
	 */
	public static int getScanTotalRisks(){
		// The total has its own key set by setScanTotalRisks; it is not computed from the high,
		// medium and low counts.
		return store.getInt("scan_total_risks", 0);
	}
	
	public static void setVpnTurnOffTipShown(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("vpn_turn_off_tip_shown", newValue);
		editor.commit();		
	}
	/**
	 * @return whether this is the first time to launch safe-install
	 * after the license is expired.
	 */
	public static Boolean getSafeInstallExpiredFirstTime(){
		// The primitive default of true is boxed into a Boolean on return.
		return store.getBoolean("safe_install_expired_first_time", true);
	}
	
	public static void setVpnPromoteNotificationShown(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("vpn_promote_notification_shown", newValue);
		editor.commit();		
	}
	/**
	 * Whether there was a network error during scan.
	 * 
	 * @return whether there was a network error during scan
	 */
	public static Boolean getScanNetworkError(){
		// Boxed from a primitive read with default false.
		return store.getBoolean("scan_network_error", false);
	}
	
	public static void setPcPromoteCsShown(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("pc_promote_cs_shown", newValue);
		editor.commit();		
	}
	/**
	 * Whether to scan the SD card.
	 * 
	 * @return whether to scan the SD card
	 */
	public static Boolean getScanSdcard(){
		return store.getBoolean("scan_sdcard", false);
	}
	
	public static void setMigratedToCs(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("migrated_to_cs", newValue);
		editor.commit();		
	}
	
	/**
	 * Get the three recorded high risk entries; entries recorded more than
	 * three minutes ago are returned as empty strings.
	 */
	public static ArrayList<String> getHighRiskAppNames(){
		// Always returns exactly three entries in slot order, so callers can index 0 to 2 even
		// when every slot is empty.
		ArrayList<String> riskAppList = new ArrayList<String>();
		
		String riskAppOne = store.getString("scan_high_risk_one", "");
		String riskAppTwo = store.getString("scan_high_risk_two", "");
		String riskAppThree = store.getString("scan_high_risk_three", "");
		Logger.debug("applist info get:", "name:"+riskAppOne+";"+riskAppTwo+";"+riskAppThree);
		// A missing time reads as 0, far more than 180000 ms before any current clock, so an
		// unused slot always comes back empty.
		long timeFirst = store.getLong("scan_high_risk_time_one", 0);
		long timeSecond = store.getLong("scan_high_risk_time_two", 0);
		long timeThird = store.getLong("scan_high_risk_time_three", 0);
		
		long curTimeInMillis = System.currentTimeMillis();
		// Uses the same three-minute window that recordHighRiskApp uses to reuse slots. An expired
		// entry is blanked only in the returned list and stays in storage until a later record
		// overwrites it. Example: an entry written 200000 ms ago gives 200000 > 180000, so an
		// empty string is returned.
		if(curTimeInMillis - timeFirst > 180000L)
			riskAppOne = "";
		if(curTimeInMillis - timeSecond > 180000L)
			riskAppTwo = "";
		if(curTimeInMillis - timeThird > 180000L)
			riskAppThree = "";
		
		riskAppList.add(riskAppOne);
		riskAppList.add(riskAppTwo);
		riskAppList.add(riskAppThree);
		
		return riskAppList;
	}
	
	// Whether to show the feature demo tip for the first time.
	public static void setFirstShowFeatureDemoTip(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("first_show_feature_demo_tip", newValue);
		editor.commit();
	}
	/**
	 * Whether notify scan result.
	 * 
	 * @return whether notify scan result.
	 */
	public static Boolean getIsScanShouldNotify(){
		// Defaults to true, so scan results are notified until false is stored.
		return store.getBoolean("is_scan_should_notify", true);
	}
	
	public static void setFirstUsePg(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("first_use_pg", newValue);
		editor.commit();
	}
	/**
	 * Get the last license sync time.
	 * @return 	Last license sync time, or -1 if it was never stored.
	 */
	public static long getLastLicenseSyncTime(){
		// setLastLicenseSyncTime writes this key.
		return store.getLong("last_license_sync_time", -1);
	}
	
	public static void setFirstUseCs(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("first_use_cs", newValue);
		editor.commit();
	}
	
	/**
	 * Get the last time for show expire noti.
	 * @return 	Last notify time in milliseconds.
	 * 			If none was stored, the current time is stored and returned.
	 */
	public static long getLastExpiredNotifyTime(){
		
		// The first read stores the current time, so an interval measured from this value starts
		// at the first query rather than at zero. Example: a first call at time T returns T, and
		// an elapsed-time check made right away sees 0 ms.
		if(!store.contains("last_expired_notify_time"))
		{
			long newTime = System.currentTimeMillis();
			Editor editor = store.edit();
			editor.putLong("last_expired_notify_time", newTime);
			editor.commit();
		}
		
		return store.getLong("last_expired_notify_time", 0);
	}
	
	public static void setDelayScanForPatternUpdate(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("delay_scan_for_pattern_update", newValue);
		editor.commit();
	}
	
	/**
	 * Get the last expired notify message index.
	 */
	public static int getLastExpiredNotifyIndex(){
		
		// Returns 0 until setLastExpiredNotifyIndex stores an index.
		return store.getInt("last_expired_notify_index", 0);
	}
	
	public static void setFirstOpenParentControl(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("first_open_parent_control", newValue);
		editor.commit();
	}
	
	public static long getCurrentDay()
	{
		// Returns 0 until setCurrentDay stores a value.
		return store.getLong("current_day", 0);
	}
	
	public static void setUseFingerprintForUnlock(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("use_fingerprint_for_unlock", newValue);
		editor.commit();
	}
	
	/**
	 * Record the last safetynet basicintegrity result.
	 */
	public static void setLastSafetynetBasicintegrity(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("last_safetynet_basicintegrity", newValue);
		editor.commit();
	}
	
	/**
	 * Is the first launch of the app.
	 */
	public static boolean isFirstLaunch() {
		// Defaults to true until setIsFirstLaunch stores false.
		return store.getBoolean("is_first_launch", true);
	}
	
	public static void setCheckRisksWithoutPayguard(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("check_risks_without_payguard", newValue);
		editor.commit();
	}
	
	/**
	 * Is the first time updating data since the first launch.
	 */
	public static boolean isFirstUpdateData()
	{
		// Defaults to true until setIsFirstUpdateData stores false.
		return store.getBoolean("is_first_update_data", true);
	}
	
	/**
	 * Set social privacy hint status.
	 */
	public static void setSocialPrivacyHint(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("social_privacy_hint", newValue);
		editor.commit();
	}
	
	/**
	 * Whether the app is used for the first time.
	 */
	public static boolean isFirstUse()
	{
		// Defaults to true until markNotFirstUse runs.
		return store.getBoolean("is_first_use", true);
	}
	
	/**
	 * @return snoop camera email address, by default the account unless it is a fake one
	 */
	public static String getSnoopCameraEmailAddress(Context context)
	{
		// The account from NetworkJobManager is fetched on every call, even when a stored address
		// exists, because it serves as the default.
		String defaultEmailAdress = NetworkJobManager.getInstance(context)
				.getAccount();

		Logger.debug("Snoop Camera Email Address:" + defaultEmailAdress);

		// A fake account is replaced by an empty string, so it is never returned as the default.
		if (ServiceUtil.isFakeAccount(defaultEmailAdress)) {
			defaultEmailAdress = "";
		}

		Logger.debug("Snoop Camera Email Account:" + defaultEmailAdress);

		// A stored address always wins over the account default, including a stored empty string.
		return store.getString("snoop_camera_email_address", defaultEmailAdress);
	}
	
	/**
	 * Set snoop camera system incorrect attempt.
	 */	
	public static void setSnoopCameraSystemIncorrectAttempts(int newValue)
	{
		Editor editor  = store.edit();
		editor.putInt("snoop_camera_system_incorrect_attempts", newValue);
		editor.commit();		
	}

	/**
	 * Set last time of auto update is failed.
	 */
	public static void setLastAutoUpdateFailTime(long newValue) {
		Editor editor = store.edit();
		editor.putLong("last_auto_update_fail_time", newValue);
		editor.commit();
	}

	/**
	 * Set message content.
	 */
	public static void setMessage(String newValue)
	{
		Editor editor = store.edit();
		editor.putString("MESSAGE", newValue);
		editor.commit();
	}
	
	public static void setEmailEditState(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("is_email_edit_state", newValue);
		editor.commit();
	}

	public static boolean isNeedSyncPasswd()
	{
		return store.getBoolean("need_sync_passwd", false);
	}
	
	public static int getAppLockPasswordType()
	{
		// Returns 0 when no password type is stored.
		return store.getInt("app_lock_password_type", 0);
	}
	
	/**
	 * Gets the application lock password value.
	 */
	public static String getAppLockPasswordValue() {
		// Returns null, not an empty string, when no password is stored.
		return store.getString("app_lock_password_value", null);
	}
	
	public static int getAppLockUnlockCount()
	{
		return store.getInt("app_lock_unlock_count", 0);
	}
	
	/**
	 * Check to see if this is the first time to enter the application lock.
	 */
	public static boolean isAppLockFirstStart() {
		// Unlike the first-enter flags, the first-start flags default to false, so they read true
		// only after setAppLockFirstStart(true).
		return store.getBoolean("app_lock_first_start", false);
	}	
	
	/**
	 * Check to see if this is the first time to enter the website filter.
	 */
	public static boolean isWebsiteFilterFirstStart() {
		// Also defaults to false until setWebsiteFilterFirstStart stores true.
		return store.getBoolean("website_filter_first_start", false);
	}	
	
	/**
	 * Gets the last modification state of the application lock.
	 */
	public static long getAppLockStateChangeTime() {
		// Returns 0 until setAppLockStateChangeTime stores a time.
		return store.getLong("app_lock_state_change_time", 0);
	}
	
	/**
	 * Check to see if this is the first time to enter the system setting.
	 */
	public static boolean isTmmsEnterSysSetting() {
		return store.getBoolean("tmms_enter_sys_setting", false);
	}
	
	/**
	 * Check to see if this is the first time to enter the sys setting of App lock.
	 */
	public static boolean isApplockEnterSysSetting() {
		return store.getBoolean("applock_enter_sys_setting", false);
	}
	
	/**
	 * Gets the self protection state of PC.
	 */
	public static boolean isPcSelfProtectionState() {
		return store.getBoolean("pc_self_protection_state", false);
	}
	
	/**
	 * Set candidate ResolverActivity.
	 */
	public static void setCandidateResolverActivity(String value) {
		store.edit().putString("candidate_ResolverActivity", value).commit();
	}
	
	/**
	 * Get candidate ResolverActivity.
	 */
	public static String getCandidateResolverActivity() {
		// Returns null when no candidate is stored.
		return store.getString("candidate_ResolverActivity", null);
	}
	
	/**
	 * Whether UP feature is enabled.
	 */
	public static boolean isUpFeatureEnabled() {
		// The uppercase key "UP_FEATURE_ENABLED" is shared with setUpFeatureEnabled; defaults to
		// false.
		return store.getBoolean("UP_FEATURE_ENABLED", false);
	}
	
	/**
	 * Get system tuner total memory regained.
	 */
	public static long getSystemTunerMemoryRegained() {
		// Returns 0 until setSystemTunerMemoryRegained stores a total.
		return store.getLong("system_tuner_memory_regained", 0);
	}
	
	public static int getRateCurrentDay() {
		return store.getInt("rate_current_day", 0);
	}
	
	public static int getRateDismissCount() {
		return store.getInt("rate_dismiss_count", 0);
	}
	
	public static int getRateShowStatus() {
		return store.getInt("rate_show_status", 0);
	}
	
	public static Set<String> getSystemTunerWhiteList()
	{
		// A new empty HashSet is passed as the default, so callers get a set rather than null when
		// nothing was stored.
		return store.getStringSet("system_tuner_white_list", new HashSet<String>());
	}
	
	public static boolean isSystemTunerShortcutTipAutoShown() {
		return store.getBoolean("system_tuner_shortcut_tip_auto_shown", false);
	}
	
	/**
	 * Get the list of credential list.
	 */
	public static String getCredentialList()
	{
		// Returns null when setCredentialList has never run.
		return store.getString("credential_list", null);
	}
	
	public static boolean isResetPwdCalled() {
		return store.getBoolean("reset_pwd_called", false);
	}
	
	/**
	 * Get the first launch time.
	 */
	public static long getFirstLaunchTime()
	{
		// Returns 0 until setFirstLaunchTime stores a time.
		return store.getLong("first_launch_time", 0);
	}

	public static String getEasyActivation()
	{
		return store.getString("easy_activation", "");
	}

	/**
	 * Check if VPN turn off tip is shown.
	 */
	public static boolean isVpnTurnOffTipShown() {
		return store.getBoolean("vpn_turn_off_tip_shown", false);
	}
	
	/**
	 * Check if VPN promote notification already shown.
	 */
	public static boolean isVpnPromoteNotificationShown() {
		return store.getBoolean("vpn_promote_notification_shown", false);
	}
	
	/**
	 * Check if PC promote CS banner is shown.
	 */
	public static boolean isPcPromoteCsShown() {
		return store.getBoolean("pc_promote_cs_shown", false);
	}
	
	/**
	 * Check if user migrated to CS.
	 */
	public static boolean isMigratedToCs() {
		return store.getBoolean("migrated_to_cs", false);
	}
	
	/**
	 * Whether to show the feature demo tip for the first time.
	 */
	public static boolean isFirstShowFeatureDemoTip()
	{
		// Defaults to true until setFirstShowFeatureDemoTip stores false.
		return store.getBoolean("first_show_feature_demo_tip", true);
	}
	
	public static boolean isFirstUseUninstallProtection()
	{
		// Defaults to true until setIsFirstUseUninstallProtection stores false.
		return store.getBoolean("is_first_use_uninstall_protection", true);
	}
	
	/**
	 * Whether M's Alert Window Permission and Usage Permission are enabled.
	 * 
	 * @return true if the permission enabled, false otherwise.
	 */
	public static boolean isAlertWindowAndUsageAccess() {
		return store.getBoolean("alert_window_and_usage_access", false);
	}
	
	/**
	 * Get open scan result page count.
	 * 
	 * @return count open scan result page.
	 */
	public static int getOpenScanResultPageCount() {
		return store.getInt("open_scan_result_page_count", 0);
	}
	
	/**
	 * Get total memory size.
	 */
	public static long getOptimizerTotalMemorySize() {
		return store.getLong("optimizer_total_memory_size", 0);
	}
	
	/**
	 * Check if upgrade has been tracked.
	 */
	public static boolean isTrackUpgrade() {
		// Written only by markTrackUpgrade, which stores true.
		return store.getBoolean("track_upgrade", false);
	}
	
	/**
	 * Whether the pattern has never been updated.
	 */
	public static boolean isPatternNeverUpdated() {
		// Defaults to true until markPatternUpdated stores false.
		return store.getBoolean("pattern_never_updated", true);
	}
	
	/**
	 * Mark upgrade has been tracked.
	 */
	public static void markTrackUpgrade() {
		store.edit().putBoolean("track_upgrade", true).commit();
	}
	
	/**
	 * Mark pattern has been updated.
	 */
	public static void markPatternUpdated() {
		// Writes only while the flag is still true, so later calls skip the edit; nothing in this
		// class sets the flag back to true.
		if (isPatternNeverUpdated()) {
			store.edit().putBoolean("pattern_never_updated", false).commit();
		}
	}
	
	public static boolean isYamatoIncompatible() {
		return store.getBoolean("yamato_incompatible", false);
	}
	
	/**
	 * Get reboot device flag for yamato.
	 * 
	 * @return rebootDevice
	 */
	public static boolean isYamatoRebootDevice() {
		return store.getBoolean("yamato_reboot_device", false);
	}
	
	public static boolean isIapQueryResult() {
		return store.getBoolean("iap_query_result", false);
	}
	
	/**
	 * Get APP number which is taken up a lot of memory in App Manager count
	 * down.
	 */
	public static int getAppManDownAppNum() {
		// Returns -1 when no count is stored, so a real 0 stays distinguishable.
		return store.getInt("app_man_down_app_num", -1);
	}
	
	public static long getAppManDownAppSize() {
		// Returns -1 when no size is stored.
		return store.getLong("app_man_down_app_size", -1);
	}
	
	/**
	 * Get the number of APK in App Manager count down.
	 */
	public static int getAppManApkNum() {
		return store.getInt("app_man_apk_num", -1);
	}
	
	/**
	 * Get the total APK size in App Manager count down.
	 */
	public static long getAppManApkSize() {
		// Returns -1 when no size is stored, matching the other App Manager count-down values.
		return store.getLong("app_man_apk_size", -1);
	}

	public static long getLastLowMemNotiTime()
	{
		// Returns 0 until setLastLowMemNotiTime stores a time.
		return store.getLong("last_low_mem_noti_time", 0);
	}
	
	public static int getPastdayForIap()
	{
		// Defaults to 1, not 0.
		return store.getInt("pastday_for_iap", 1);
	}

	/**
	 * Get current day for IAP.
	 */
	public static long getCurrentDayIap() {
		return store.getLong("current_day_iap", 0);
	}
	
	/**
	 * Get isIapNotifCheck.
	 */
	public static boolean isIapNotifCheck() {
		return store.getBoolean("is_iap_notif_check", false);
	}

	public static int getPastDayForFeatureDemo()
	{
		// Defaults to 1, not 0.
		return store.getInt("past_day_for_feature_demo", 1);
	}

	/**
	 * Get current day for feature demo.
	 */
	public static long getCurrentDayForFeatureDemo() {
		return store.getLong("current_day_for_feature_demo", 0);
	}
	
	/**
	 * whether the alert for new feature show firstly.
	 */
	public static boolean isFirstShowForFeatureDemo()
	{
		// Defaults to false until setFirstShowForFeatureDemo stores true.
		return store.getBoolean("first_show_for_feature_demo", false);
	}
	
	/**
	 * Whether the alert for call block shows for the first time.
	 */
	public static boolean isFirstShowForCallBlock() {
		return store.getBoolean("first_show_for_call_block", false);
	}
	
	/**
	 * Whether to confirm CB switch when turning on/off.
	 */
	public static boolean isConfirmCallBlockChange() {
		return store.getBoolean("confirm_call_block_change", false);
	}
	
	/**
	 * Whether to display alert for CB switch turning on.
	 */
	public static boolean isDisplayCallBlockAlert() {
		return store.getBoolean("display_call_block_alert", false);
	}
	
	/**
	 * Get used app lock count, initial value is 1.
	 */
	public static int getAppLockUsedCount() {
		// The default of 1 applies only while the key is missing.
		return store.getInt("app_lock_used_count", 1);
	}
	
	/**
	 * Gets the sort type of the application lock.
	 */
	public static int getAppLockSortType() {
		return store.getInt("app_lock_sort_type", 0);
	}
	
	/**
	 * Check whether the application lock switch is enabled.
	 */
	public static boolean isAppLockSwitchEnableState() {
		// Returns false until setAppLockSwitchEnableState stores true.
		return store.getBoolean("app_lock_switch_enable_state", false);
	}

	public static void setOpenChatSupportTimes(int newValue)
	{
		Editor editor = store.edit();
		editor.putInt("open_chat_support_times", newValue);
		editor.commit();
	}

	/**
	 * Set last update success time
	 * @param newTime
	 */
	public static void setLastUpdateSuccessTime(long newTime)
	{
		Editor editor = store.edit();
		editor.putLong("last_update_success_time", newTime);
		editor.commit();
	}

	/**
	 * Set the transition id.
	 */
	public static void setTransitionId(String newTransitionId)
	{
		Editor editor = store.edit();
		editor.putString("TRANSITION_ID", newTransitionId);
		editor.commit();
	}
	
	public static void setFakeEmailEditState(boolean newValue)
	{
		Editor editor  = store.edit();
		editor.putBoolean("is_fake_email_edit_state", newValue);
		editor.commit();
	}

	public static boolean isEmailEditState()
	{
		return store.getBoolean("is_email_edit_state", false);
	}

	public static boolean isFirstUseCs()
	{
		return store.getBoolean("first_use_cs", true);
	}
	
	public static boolean isFirstUsePg()
	{
		return store.getBoolean("first_use_pg", true);
	}
	
	/**
	 * Scan after update pattern.
	 * 
	 * @return the will to scan after pattern updated.
	 */
	public static boolean isDelayScanForPatternUpdate()
	{
		return store.getBoolean("delay_scan_for_pattern_update", false);
	}
	
	/**
	 * Whether this is the first launch of parent control.
	 */
	public static boolean isFirstOpenParentControl() {
		// Defaults to true until setFirstOpenParentControl stores false.
		return store.getBoolean("first_open_parent_control", true);
	}
	
	/**
	 * Whether to use fingerprint for unlock.
	 */
	public static boolean isUseFingerprintForUnlock()
	{
		return store.getBoolean("use_fingerprint_for_unlock", false);
	}

	/**
	 * Get last safetynet time.
	 */
	public static long getLastSafetynetTime() {
		return store.getLong("last_safetynet_time", 0);
	}
	
	/**
	 * Get last safetynet result basicintegrity.
	 */
	public static boolean isLastSafetynetBasicintegrity() {
		// Defaults to true when no result has been stored.
		return store.getBoolean("last_safetynet_basicintegrity", true);
	}
	
	/**
	 * If true, PayGuard will also check installed Apps' risks
	 * even if the PayGuard feature is off.
	 * 
	 * @return Should check risks without PayGuard feature switched on.
	 */
	public static boolean isCheckRisksWithoutPayguard() {
		// Defaults to true.
		return store.getBoolean("check_risks_without_payguard", true);
	}
	
	/**
	 * Get prompt time, default value is -1.
	 */
	public static int getPayguardPromptTime() {
		// The -1 default lets callers tell "never prompted" from a stored 0.
		return store.getInt("payguard_prompt_time", -1);
	}
	
	/**
	 * Get social privacy hint status.
	 * 
	 * @return whether to show social privacy hint.
	 */
	public static boolean isSocialPrivacyHint() {
		// Defaults to true until setSocialPrivacyHint stores false.
		return store.getBoolean("social_privacy_hint", true);
	}
	
	/**
	 * Get facebook cookie.
	 */
	public static String getFacebookCookie()
	{
		return store.getString("facebook_cookie", "");
	}

	public static String getTwitterCookie()
	{
		return store.getString("twitter_cookie", "");
	}
	
	/**
	 * Set wifi connection number.
	 */
	public static void setWifiConnectionNum(int newValue)
	{
		Editor editor  = store.edit();
		editor.putInt("wifi_connection_num", newValue);
		editor.commit();		
	}
	
	/**
	 * Set last license sync time.
	 */
	public static void setLastLicenseSyncTime(long newValue){
		Editor editor = store.edit();
		editor.putLong("last_license_sync_time", newValue);
		editor.commit();
	}

	/**
	 * SIM IMSI used to detect whether the SIM has been changed.
	 * 
	 * @param simImsi	SIM IMSI
	 */
	public static void setSimImsi(String simImsi)
	{
		Editor editor = store.edit();
		editor.putString("SimIMSI", simImsi);
		editor.commit();
	}

	public static void setShowTball(boolean showTball)
	{
		Editor editor = store.edit();
		editor.putBoolean("show_tball", showTball);
		editor.commit();
	}

	/**
	 * @return is fake email edit state or not
	 */
	public static boolean isFakeEmailEditState() {
		// Returns false until setFakeEmailEditState stores true.
		return store.getBoolean("is_fake_email_edit_state", false);
	}

	public static void setWifiCheckRiskNotiNum(int newValue)
	{
		Editor editor  = store.edit();
		editor.putInt("wifi_check_risk_noti_num", newValue);
		editor.commit();		
	}
	
	/**
	 * Set last time for show expire noti.
	 */
	public static void setLastExpiredNotifyTime(long newValue){
		Editor editor = store.edit();
		editor.putLong("last_expired_notify_time", newValue);
		editor.commit();
	}
	
	/**
	 * Set account that specified by user on this device.
	 */
	public static void setAccount(String newValue){
		Editor editor = store.edit();
		editor.putString("Account", newValue);
		editor.commit();
	}
	
	/**
	 * Mark the permission for external storage has been granted.
	 */
	public static void setHasGrantPermissionForExternalStorage(boolean newValue){
		Editor editor = store.edit();
		editor.putBoolean("has_grant_permission_for_external_storage", newValue);
		editor.commit();
	}
	
	/**
	 * Get whether show tick ball; the default is true on global or CESSP builds.
	 */
	public static boolean shouldShowTball()
	{
		// Only the default depends on the build: outside global and CESSP builds an unset flag
		// reads false, otherwise true. A value stored by setShowTball wins in both cases.
		if (!AntiSpamEnv.isGlobalBuild() && !AntiSpamEnv.isCessp())
		{
			return store.getBoolean("show_tball", false);
		}

		return store.getBoolean("show_tball", true);
	}
	
	/**
	 * Set the number of health check issues.
	 */
	public static void setHealthCheckIssues(int newValue) {
		Editor editor = store.edit();
		editor.putInt("health_check_issues", newValue);
		editor.commit();
	}
	
	public static void setCurrentDay(long newValue)
	{
		Editor editor  = store.edit();
		editor.putLong("current_day", newValue);
		editor.commit();
	}

	/**
	 * Store password into prefs after encrypt it.
	 * @param newValue: password
	 */
	public static void setEncryptedPassword(String newValue) {
		// The password is encrypted with UrlCipher.encrypt using safeSyncKeyName and the true
		// flag, and only the result is stored.
		String encryptedPasswObject = UrlCipher.encrypt(AppPrefs.safeSyncKeyName,
				newValue, true);
		Editor editor = store.edit();
		// Stored under "PasswordEx"; the plain value is never written by this method.
		editor.putString("PasswordEx", encryptedPasswObject);
		editor.commit();
	}

	public static void setNeedWipe(boolean newValue)
	{
		Editor editor = store.edit();
		editor.putBoolean("need_wipe", newValue);
		editor.commit();
	}

	public static boolean hasGrantPermissionForExternalStorage(){
		return store.getBoolean("has_grant_permission_for_external_storage", false);
	}
	
	public static String getExternalStorageUri()
	{
		return store.getString("external_storage_uri", null);
	}
	
	/**
	 * Set the health check scan status.
	 */
	public static void setHealthCheckScanStatus(int newValue)
	{
		Editor editor = store.edit();
		editor.putInt("health_check_scan_status", newValue);
		editor.commit();
	}
	
	public static void setLastThreatScanTime(long newTime)
	{
		Editor editor = store.edit();
		editor.putLong("last_threat_scan_time", newTime);
		editor.commit();
	}
	
	/**
	 * Set numbers of privacy count
	 */
	public static void setPrivacyCnt(String newPrivacyCnt)
	{
		Editor editor = store.edit();
		editor.putString("privacy_cnt", newPrivacyCnt);
		editor.commit();
	}
	
	/**
	 * Whether first scan alert shown
	 */
	public static void setFirstScanAlert(boolean newValue)
	{
		Editor editor = store.edit();
		// The key is spelled "first_scan_alart"; isFirstScanAlert reads the same spelling, so both
		// must change together.
		editor.putBoolean("first_scan_alart", newValue);
		editor.commit();
	}

	/**
	 * Set numbers of security issues found in health check
	 */
	public static void setHealthCheckScanRisks(int newValue)
	{
		Editor editor = store.edit();
		editor.putInt("health_check_scan_risks", newValue);
		editor.commit();
	}
	
	public static void setLastPrivacyScanTime(long newTime)
	{
		Editor editor = store.edit();
		editor.putLong("last_privacy_scan_time", newTime);
		editor.commit();
	}
	
	/**
	 * Set malware count
	 */
	public static void setMalwareCnt(String newMalwareCnt)
	{
		Editor editor = store.edit();
		editor.putString("malware_cnt", newMalwareCnt);
		editor.commit();
	}
	
	public static void setLock(boolean newValue)
	{
		Editor editor = store.edit();
		editor.putBoolean("LOCK", newValue);
		editor.commit();
	}

	public static boolean getNeedWipe()
	{
		return store.getBoolean("need_wipe", false);
	}

	public static void setHealthCheckLockScreen(int newValue)
	{
		Editor editor = store.edit();
		editor.putInt("health_check_lock_screen", newValue);
		editor.commit();
	}
	
	public static void setLastFacebookScanTime(long newTime)
	{
		Editor editor = store.edit();
		editor.putLong("last_facebook_scan_time", newTime);
		editor.commit();
	}
	
	public static void setFbPrivacyCnt(String newFbPrivacyCnt)
	{
		Editor editor = store.edit();
		editor.putString("fb_privacy_cnt", newFbPrivacyCnt);
		editor.commit();
	}
	
	public static void setLockSim(boolean newValue)
	{
		Editor editor = store.edit();
		editor.putBoolean("LOCK_SIM", newValue);
		editor.commit();
	}
	
	/**
	 * Whether first scan alert shown
	 */
	public static boolean isFirstScanAlert()
	{
		// Reads the same "first_scan_alart" key, default false.
		return store.getBoolean("first_scan_alart", false);
	}
	
	public static void setHealthCheckUnknownSource(int newValue)
	{
		Editor editor = store.edit();
		editor.putInt("health_check_unknown_source", newValue);
		editor.commit();
	}
	
	/**
	 * Set the next GPS check time.
	 */
	public static void setNextGpsCheckTime(long newValue)
	{
		Editor editor = store.edit();
		editor.putLong("next_gps_check_time", newValue);
		editor.commit();
	}
	
	/**
	 * Set Twitter privacy count
	 */
	public static void setTwPrivacyCnt(String newTwPrivacyCnt)
	{
		Editor editor = store.edit();
		editor.putString("tw_privacy_cnt", newTwPrivacyCnt);
		editor.commit();
	}
	
	public static void setSignIn(boolean newValue)
	{
		Editor editor = store.edit();
		editor.putBoolean("sign_in", newValue);
		editor.commit();
	}
	
	public static boolean isLocked()
	{
		// Every call is logged under TAG.
		Logger.debug(TAG, "in isLocked");
		// Uses the uppercase "LOCK" key that setLock writes.
		return store.getBoolean("LOCK", false);
	}
	
	public static void setHealthCheckRoot(int newValue)
	{
		Editor editor = store.edit();
		editor.putInt("health_check_root", newValue);
		editor.commit();
	}
	
	public static void setOptimizerTotalMemorySize(long newValue)
	{
		store.edit().putLong("optimizer_total_memory_size", newValue).commit();
	}
	
	/**
	 * Set schedule start date
	 */
	public static void setScheduleStartDate(String scheduleStartDate)
	{
		Editor editor = store.edit();
		editor.putString("schedule_start_date", scheduleStartDate);
		editor.commit();
	}
	
	public static void setLocate(boolean newValue)
	{
		Editor editor = store.edit();
		editor.putBoolean("LOCATE", newValue);
		editor.commit();
	}
	
	public static boolean isLockSim()
	{
		// Uses the "LOCK_SIM" key that setLockSim writes; defaults to false.
		return store.getBoolean("LOCK_SIM", false);
	}
	
	public static void setHealthCheckUsbDebugging(int newValue)
	{
		Editor editor = store.edit();
		editor.putInt("health_check_usb_debugging", newValue);
		editor.commit();
	}
	
	/**
	 * Set the size of APPs which take up a lot of memory in App Manager count down.
	 */
	public static void setAppManDownAppSize(long newValue)
	{
		Editor editor = store.edit();
		editor.putLong("app_man_down_app_size", newValue);
		editor.commit();
	}
	
	public static void setLastScheduleUpdateResult(String newValue)
	{
		Editor editor = store.edit();
		editor.putString("last_schedule_update_result", newValue);
		editor.commit();
	}
	
	public static void setScream(boolean newValue)
	{
		Editor editor = store.edit();
		editor.putBoolean("SCREAM", newValue);
		editor.commit();
	}
	
	public static void setHealthCheckEncryptData(int newValue)
	{
		Editor editor = store.edit();
		editor.putInt("health_check_encrypt_data", newValue);
		editor.commit();
	}
	
	/**
	 * Set APK size in App Manager count down.
	 */
	public static void setAppManApkSize(long newValue) {
		Editor editor = store.edit();
		editor.putLong("app_man_apk_size", newValue);
		editor.commit();
	}
	
	public static void setUpdateFailNetworkError(String newValue)
	{
		Editor editor = store.edit();
		editor.putString("update_fail_network_error", newValue);
		editor.commit();
	}
	
	public static void setCanLock(boolean newValue)
	{
		Editor editor = store.edit();
		editor.putBoolean("can_lock", newValue);
		editor.commit();
	}
	
	public static long getCamera()
	{
		// Returns 0 until setCamera stores a value.
		return store.getLong("CAMERA", 0);
	}
	
	public static void setHealthCheckOptimize(int newValue)
	{
		Editor editor = store.edit();
		editor.putInt("health_check_optimize", newValue);
		editor.commit();
	}
	
	public static void setLastLowMemNotiTime(long newValue)
	{
		Editor editor = store.edit();
		editor.putLong("last_low_mem_noti_time", newValue);
		editor.commit();
	}
	
	/**
	 * Set snoop camera incorrect attempt.
	 */
	public static void setSnoopCameraIncorrectAttempts(String newValue) {		
		Editor editor = store.edit();
		editor.putString("snoop_camera_incorrect_attempts", newValue);
		editor.commit();
	}
	
	public static void setCanWipe(boolean newValue)
	{
		Editor editor = store.edit();
		editor.putBoolean("can_wipe", newValue);
		editor.commit();
	}
	
	public static boolean isLocate()
	{
		// Uses the "LOCATE" key that setLocate writes; defaults to false.
		return store.getBoolean("LOCATE", false);
	}
	
	public static void setHealthCheckPc(int newValue)
	{
		Editor editor = store.edit();
		editor.putInt("health_check_pc", newValue);
		editor.commit();
	}

	public static void setCurrentDayIap(long newValue)
	{
		Editor editor  = store.edit();
		editor.putLong("current_day_iap", newValue);
		editor.commit();
	}

	/**
	 * Set snoop camera email address.
	 */
	public static void setSnoopCameraEmailAddress(String newValue) {		
		Editor editor = store.edit();
		editor.putString("snoop_camera_email_address", newValue);
		editor.commit();
	}
	
	public static void setSimWatch(boolean newValue)
	{
		Editor editor = store.edit();
		editor.putBoolean("SIMWATCH", newValue);
		editor.commit();
	}

	public static boolean isScream()
	{
		// Uses the "SCREAM" key that setScream writes; defaults to false.
		return store.getBoolean("SCREAM", false);
	}
	
	public static void setHealthCheckLdp(int newValue)
	{
		Editor editor = store.edit();
		editor.putInt("health_check_ldp", newValue);
		editor.commit();
	}
	
	/**
	 * Set current day for feature demo.
	 */
	public static void setCurrentDayForFeatureDemo(long newValue) {
		Editor editor = store.edit();
		editor.putLong("current_day_for_feature_demo", newValue);
		editor.commit();
	}
	
	/**
	 * Set snoop camera source.
	 */
	public static void setSnoopCameraSource(String newValue) {
		Editor editor = store.edit();
		editor.putString("snoop_camera_source", newValue);
		editor.commit();
	}

	/**
	 * Sets the switch's status of SnoopCamera.
	 * @param isOn
	 */
	public static void setSnoopCameraSwitchStatus(boolean isOn) {
		Editor editor = store.edit();
		editor.putBoolean("snoop_camera_switch_status", isOn);
		editor.commit();
	};
	
	public static boolean isCanLock()
	{
		// Returns false until setCanLock stores true.
		return store.getBoolean("can_lock", false);
	}
	
	/**
	 * Set the number of real time issue.
	 */
	public static void setScanRealTimeRisks(int newValue) {
		Editor editor = store.edit();
		editor.putInt("scan_real_time_risks", newValue);
		editor.commit();
	}
	
	/**
	 * Set the last modification state of the application lock.
	 * @param newState
	 */
	public static void setAppLockStateChangeTime(long newState) {
		store.edit().putLong("app_lock_state_change_time", newState).commit();
	}
	
	/**
	 * Set wifi check Current Name.
	 * 
	 * @param curName
	 */
	public static void setWifiCheckCurrentName(String curName) {
		Editor editor = store.edit();
		editor.putString("wifi_check_current_name", curName);
		editor.commit();
	}
	
	/**
	 * Record whether to judge snoop camera is enabled at the first time.
	 */
	public static void setSnoopCameraFirstEnter(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("snoop_camera_first_enter", newValue);
		editor.commit();
	}
	
	public static boolean canWipe()
	{
		// Returns false until setCanWipe stores true.
		return store.getBoolean("can_wipe", false);
	}
	
	/**
	 * Set the protection level.
	 */
	public static void setScanProtectLevel(int newValue) {
		Editor editor = store.edit();
		editor.putInt("scan_protect_level", newValue);
		editor.commit();
	}
	
	/**
	 * Set system tuner total memory regained.
	 */
	public static void setSystemTunerMemoryRegained(long value) {
		store.edit().putLong("system_tuner_memory_regained", value).commit();
	}

	public static String getMessage()
	{
		// Returns null when no message is stored.
		return store.getString("MESSAGE", null);
	}
	
	/**
	 * Set the number of high risk issue.
	 */
	public static void setScanHighRisks(int newValue) {
		Editor editor = store.edit();
		editor.putInt("scan_high_risks", newValue);
		editor.commit();
	}
	
	public static void addWifiCheckDiad(String localMac)
	{
		// Entries live under indexed keys "wifi_check_diad0", "wifi_check_diad1" and so on, with a
		// separate size counter. Example: with size 2 the value goes to "wifi_check_diad2" and the
		// counter becomes 3.
		int size = store.getInt("wifi_check_diad_size", 0);
		Editor editor = store.edit();
		// Duplicates are not checked here, so the same value can be stored twice; callers can test
		// hasWifiCheckDiad first.
		editor.putString("wifi_check_diad"+size, localMac);
		// The entry and the new size go through the same editor and commit, so the counter never
		// runs ahead of the entries this method writes.
		editor.putInt("wifi_check_diad_size", size+1);
		editor.commit();
	}
	/**
	 * Set first launch time
	 */
	public static void setFirstLaunchTime(long newValue)
	{
		store.edit().putLong("first_launch_time", newValue).commit();
	}
	
	/**
	 * Record whether Find my android is launched for the first time.
	 */
	public static void setFindMyAndroidFirstEnter(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("find_my_android_first_enter", newValue);
		editor.commit();
	}
	
	/**
	 * Record whether app lock is entered for the first time.
	 */
	public static void setAppLockFirstEnter(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("app_lock_first_enter", newValue);
		editor.commit();
	}
	
	public static boolean hasWifiCheckDiad(String localMac)
	{
		boolean has = false;
		// Scans indices from 0 to size minus 1, so it costs one read per stored entry.
		int size = store.getInt("wifi_check_diad_size", 0);
		for(int i=0; i<size; i++)
		{
			// A missing entry reads as an empty string, and a null localMac never matches because
			// equals(null) is false.
			if(store.getString("wifi_check_diad"+i, "").equals(localMac))
			{
				has = true;
				// Stops at the first match.
				break;
			}
		}
		return has;
	}
	
	/**
	 * Set the number of medium risk issue.
	 */
	public static void setScanMediumRisks(int newValue) {
		Editor editor = store.edit();
		editor.putInt("scan_medium_risks", newValue);
		editor.commit();
	}
	
	/**
	 * Set last safetynet time.
	 * @param newTime
	 */
	public static void setLastSafetynetTime(long newTime) {
		Editor editor = store.edit();
		editor.putLong("last_safetynet_time", newTime);
		editor.commit();
	}
	
	public static String getTransitionId()
	{
		// Returns null when no transition id is stored.
		return store.getString("TRANSITION_ID", null);
	}
	
	/**
	 * Set the number of low risk issue.
	 */
	public static void setScanLowRisks(int newValue) {
		Editor editor = store.edit();
		editor.putInt("scan_low_risks", newValue);
		editor.commit();
	}
	
	/**
	 * Set user input ak.
	 */
	public static void setInputAk(String newValue) {
		Editor editor = store.edit();
		editor.putString("input_ak", newValue);
		editor.commit();
	}
	
	/**
	 * Record whether to judge web parent is enabled at the first time.
	 */
	public static void setWtpFirstEnter(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("wtp_first_enter", newValue);
		editor.commit();
	}
	
	/**
	 * Should SimWatch feature  be used on this device?
	 * @return whether SimWatch Feature should be used on this device
	 */
	public static boolean shouldUseSimWatch() {
		// The stored SIMWATCH flag is consulted only when at least one of the two registration
		// checks reports no need; when both report a need, the method returns false whatever the
		// flag holds. init must have set appContext first.
		if (!NetworkJobManager.getInstance(appContext).isNeedToRegisterC2DM()
				|| !NetworkJobManager.getInstance(appContext)
						.isNeedToRegisterGCM())
			return store.getBoolean("SIMWATCH", false);

		return false;
	}

	/**
	 * Set for the total issues found in the last scan
	 */
	public static void setScanTotalRisks(int newValue)
	{
		Editor editor = store.edit();
		editor.putInt("scan_total_risks", newValue);
		editor.commit();
	}
	
	/**
	 * Specify whether wifi is encrypted.
	 */
	public static void setWifiCheckEncrypt(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("wifi_check_encrypt", newValue);
		editor.commit();
	}
	
	/**
	 * Check record iap transaction.
	 */
	public static boolean isIapCompleted(String transaction) {
		// Builds the same concatenated key as setIapCompleted; unknown transactions read false.
		return store.getBoolean("iap_completed_" + transaction, false);
	}
	
	/**
	 * Retrieve SIM IMSI used to detect whether the SIM had been changed
	 */
	public static String getSimImsi()
	{
		// Returns null when no IMSI was stored.
		return store.getString("SimIMSI", null);
	}
	
	/**
	 * Set the wifi check MITM flag.
	 */
	public static void setWifiCheckMitm(boolean newValue)
	{
		Editor editor = store.edit();
		editor.putBoolean("wifi_check_mitm", newValue);
		editor.commit();
	}
	
	public static boolean isPermissionEnabled(String permission) {
		// Lookup is by group, so every permission in a group counts as enabled once any member was
		// passed to setPermissionEnabled. Example: if permissions A and B share group G,
		// setPermissionEnabled(A) makes isPermissionEnabled(B) true.
		String permissionGroup = resolvePermissionGroup(permission);

		// The group or permission name itself is the preference key, so it shares this file's key
		// space with the fixed keys.
		return store.getBoolean(permissionGroup, false);
	}

	/**
	 * Get account.
	 */
	public static String getAccount()
	{
		// The key "Account" starts with a capital letter; returns null when absent.
		return store.getString("Account", null);
	}

	/**
	 * Map a permission to its permission group, or return the permission
	 * itself when no group is found.
	 */
	public static String resolvePermissionGroup(String permission) {
		// The permission name is the fallback result.
		String permissionGroup = permission;

		// Before init there is no PackageManager, so the permission name is returned unchanged.
		if (appContext != null) {
			PackageManager packageManager = appContext.getPackageManager();

			try {
				// getPermissionInfo throws for an unknown permission name; the catch below then
				// leaves the fallback in place.
				PermissionInfo permissionInfo = packageManager
						.getPermissionInfo(permission, 0);

				// A null or empty group also keeps the permission name as the key.
				if (permissionInfo != null
						&& !TextUtils.isEmpty(permissionInfo.group)) {
					permissionGroup = permissionInfo.group;
				}
			}
			catch (Exception ex) {
			}
		}

		return permissionGroup;
	}

	/**
	 * Set the last expired notify message index.
	 * @param lastIndex
	 */
	public static void setLastExpiredNotifyIndex(int lastIndex){
		Editor editor = store.edit();
		editor.putInt("last_expired_notify_index", lastIndex);
		editor.commit();
	}
	
	/**
	 * Record the recommended app of the specified wifi info.
	 */
	public static void setWifiResultPwpPromotion(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("wifi_result_pwp_promotion", newValue);
		editor.commit();
	}

	/**
	 * Get privacy cnt.
	 */
	public static String getPrivacyCnt()
	{
		// A string count defaulting to "0"; callers must parse it.
		return store.getString("privacy_cnt", "0");
	}

	/**
	 * Sets the number of times PayGuard is launched.
	 * 
	 * @param launchNum
	 *            Number to save
	 */
	public static void setPayguardAppLaunchNum(int launchNum) {
		store.edit().putInt("payguard_app_launch_num", launchNum).commit();
	}

	/**
	 * Set the triggered permission as enabled.
	 * 
	 * @param permission
	 */
	public static void setPermissionEnabled(String permission) {
		// Resolving the group on write as on read keeps both sides on the same key.
		String permissionGroup = resolvePermissionGroup(permission);

		Editor editor = store.edit();
		// Only true is ever stored; nothing in this class clears the flag.
		editor.putBoolean(permissionGroup, true);
		editor.commit();
	}

	/**
	 * Record the recommended trusted_pwp of the connected wifi info.
	 */
	public static void setWifiTrustPwpPromotion(boolean newValue) {
		Editor editor = store.edit();
		editor.putBoolean("wifi_trust_pwp_promotion", newValue);
		editor.commit();
	}
	/**
	 * Get malware cnt.
	 */
	public static String getMalwareCnt()
	{
		// A string count defaulting to "0".
		return store.getString("malware_cnt", "0");
	}

	/**
	 * Set for the last total issue found.
	 */
	public static void setLastThreatScanNum(int newValue) {
		Editor editor = store.edit();
		editor.putInt("last_threat_scan_num", newValue);
		editor.commit();
	}
	
	/**
	 * Set the application lock password value
	 * @param passwordStr 密码
	 */
	public static void setAppLockPasswordValue(String passwordStr) {
		// Stored as given; getAppLockPasswordValue returns null until this runs.
		store.edit().putString("app_lock_password_value", passwordStr).commit();
	}
	
	/**
	 * whether the alert for health check show firstly.
	 */
	public static void setHealthCheckFirstTips(boolean newValue)
	{
		Editor editor = store.edit();
		editor.putBoolean("health_check_first_tips", newValue);
		editor.commit();
	}
	
	/**
	 * Get fb privacy cnt.
	 */
	public static String getFbPrivacyCnt()
	{
		// A string count defaulting to "0".
		return store.getString("fb_privacy_cnt", "0");
	}

	/**
	 * Set for the last vulnerability number found.
	 */
	public static void setLastVulnerabilityScanNum(int newValue) {
		Editor editor = store.edit();
		editor.putInt("last_vulnerability_scan_num", newValue);
		editor.commit();
	}
	
	/**
	 * Whether health check is canceled.
	 */
	public static void setHealthCheckCancel(boolean newValue)
	{
		Editor editor = store.edit();
		editor.putBoolean("health_check_cancel", newValue);
		editor.commit();
	}

	public static boolean isReminderSuppressed() {
		return store.getBoolean("reminder_suppressed", false);
	}

	public static boolean isOptimizerEnabled() {
		// Defaults to true.
		return store.getBoolean("optimizer_enabled", true);
	}

	public static boolean isUserPresentCheckEnabled() {
		return store.getBoolean("user_present_check_enabled", false);
	}

	/**
	 * -1 until the EULA has been accepted.
	 */
	public static long getEulaAcceptedTime() {
		return store.getLong("eula_accepted_time", -1);
	}

	public static void setEulaAcceptedTime(long newValue) {
		// Storing -1 here makes getEulaAcceptedTime report the EULA as not accepted.
		store.edit().putLong("eula_accepted_time", newValue).commit();
	}

	public static void setWelcomePageShown(boolean newValue) {
		store.edit().putBoolean("welcome_page_shown", newValue).commit();
	}

	public static String getPendingPushId() {
		// Returns null when no push id is stored.
		return store.getString("pending_push_id", null);
	}

	/**
	 * Remote locate is ready while the anti-theft permissions are granted; the flag is cleared when one is missing.
	 */
	public static boolean isRemoteLocateReady() {
		// Defaults to true, so remote locate reads as ready until setAntiTheftPermissionReady
		// stores false.
		return store.getBoolean("anti_theft_permission_ready", true);
	}

	public static void setAntiTheftPermissionReady(boolean newValue) {
		store.edit().putBoolean("anti_theft_permission_ready", newValue).commit();
	}

	public static boolean isPcCheckEnabled() {
		return store.getBoolean("pc_check_enabled", false);
	}

	public static void setForceStopIsRunning(boolean newValue) {
		store.edit().putBoolean("force_stop_is_running", newValue).commit();
	}

	public static boolean isParentalHintShown() {
		return store.getBoolean("parental_hint_shown", false);
	}

	public static void setParentalHintShown(boolean newValue) {
		store.edit().putBoolean("parental_hint_shown", newValue).commit();
	}

	public static boolean isRestorePending() {
		return store.getBoolean("restore_pending", false);
	}

	public static void setRestorePending(boolean newValue) {
		store.edit().putBoolean("restore_pending", newValue).commit();
	}

	public static boolean isNestedRestorePending() {
		return store.getBoolean("nested_restore_pending", false);
	}

	public static void setNestedRestorePending(boolean newValue) {
		store.edit().putBoolean("nested_restore_pending", newValue).commit();
	}

	public static boolean isScanTipPending() {
		// Defaults to true until setScanTipPending stores false.
		return store.getBoolean("scan_tip_pending", true);
	}

	public static void setScanTipPending(boolean newValue) {
		store.edit().putBoolean("scan_tip_pending", newValue).commit();
	}

	public static boolean isRebootRequired() {
		// Defaults to false when the key is absent.
		return store.getBoolean("reboot_required", false);
	}

	public static long getLastPhotoTakenTime() {
		// Returns 0 when no photo time is stored.
		return store.getLong("last_photo_taken_time", 0);
	}
}
