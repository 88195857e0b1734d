/*
 * Counts health check issues and records which categories they fall in. countIssues adds the
 * scan's risk count, then walks a fixed list of device checks. Each check uses up one unit of the
 * stored health check issue count, whether or not it finds a problem. The category bits end up in
 * issueFlags, which currentIssueFlags reads.
 */
package com.pelsavio.tmmssuite.consumer.tutorial;

import android.content.Context;
import android.os.Build;

import com.pelsavio.optimizer.utils.MemoryUtils;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.main.ui.MainLicenseHelper;
import com.pelsavio.tmmssuite.consumer.scanner.healthcheck.DeviceScanActivity;
import com.pelsavio.tmmssuite.antimalware.settings.ScanSettings;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.util.ArrayList;
import java.util.List;

public class SecurityIssueCounter {
	/**
	 * Category bits OR-ed into issueFlags: 4 for scan, 2 for settings, 1 for others.
	 */
	private static final int ISSUE_FLAG_SCAN = 4;
	private static final int ISSUE_FLAG_SETTINGS = 2;
	private static final int ISSUE_FLAG_OTHERS = 1;

	private static int issueFlags = 0;
	private static List<SecurityIssueCounter> getIssueFlags = new ArrayList<SecurityIssueCounter>();

	public static int currentIssueFlags() {
		return issueFlags;
	}

	// Health check items whose stored state has bit 2 set are not counted.
	public synchronized static int countIssues(Context context) {
		// reset zeroes issueFlags first, so currentIssueFlags returns 0 until this count finishes.
		reset();
		int count = 0;
		int flags = 0;
		int baseIssueCount = AppPrefs.getHealthCheckIssues();
		AppPrefs.init(context);
		context.getSharedPreferences("SCAN_AU_SHARED", Context.MODE_PRIVATE).getString("KEY_MANUAL_SCAN_STATUS", "N/A");
		int resultTotalRisks = AppPrefs.getScanTotalRisks();
		// Scan risks count in full unless the build is CESSP or CN and the licence has expired.
		if(resultTotalRisks > 0 && (!(AntiSpamEnv.isCessp() || AntiSpamEnv.isCnBuild())
				|| (LicenseManager.isExpired(context) == false))){
			count += resultTotalRisks;
			flags |= ISSUE_FLAG_SCAN;
		}
		if (baseIssueCount > 0) {
			// real time scan
			if (FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.THREAT_SCAN)
					&& ScanSettings.getInstance().get(ScanSettings.rtScan).booleanValue() == false) {
				count++;
				flags |= ISSUE_FLAG_SCAN;
			}
			baseIssueCount--;
		}
		if (baseIssueCount > 0) {
			if(PermissionUtil.hasRuntimePermissions(context) == false) {
				count++;
				flags |= ISSUE_FLAG_SETTINGS;
			}
			baseIssueCount--;
		}
		// The four device-setting checks run only while more than 4 units remain. With 7 units:
		// real-time scan leaves 6, permissions 5, lock screen 4. Unknown sources, root and USB
		// debugging are then skipped, and low memory, lost device, Pc and licence use the last 4.
		if(baseIssueCount - 4 > 0){
			if(!ActivityUtil.isScreenLockSet(context)
					&& (AppPrefs.getHealthCheckLockScreen() & 2) == 0) {
				count++;
				flags |= ISSUE_FLAG_SETTINGS;
			}
			baseIssueCount--;
		}
		// On versions after N_MR1 this check is skipped and uses no unit.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && baseIssueCount - 4 > 0){
			if(ActivityUtil.isUnknownSourceEnabled(context)
					&& (AppPrefs.getHealthCheckUnknownSource() & 2) == 0) {
				count++;
				flags |= ISSUE_FLAG_SETTINGS;
			}
			baseIssueCount--;
		}
		if(baseIssueCount - 4 > 0){
			if(ActivityUtil.isRooted()
					&& (AppPrefs.getHealthCheckRoot() & 2) == 0) {
				count++;
				flags |= ISSUE_FLAG_SETTINGS;
			}
			baseIssueCount--;
		}
		if(baseIssueCount - 4 > 0){
			if(ActivityUtil.isUsbDebuggingEnabled(context)
					&& (AppPrefs.getHealthCheckUsbDebugging() & 2) == 0) {
				count++;
				flags |= ISSUE_FLAG_SETTINGS;
			}
			baseIssueCount--;
		}
		if (baseIssueCount > 0) {
			if(MemoryUtils.isLowMemory(context)
					&& (AppPrefs.getHealthCheckOptimize() & 2) == 0) {
				count++;
				flags |= ISSUE_FLAG_OTHERS;
			}
			baseIssueCount--;
		}
		DeviceScanActivity.checkPermissionState(context);
		if(baseIssueCount > 0){
			if(!LicenseManager.isExpired(context)
					&& !AppPrefs.isLocate()
					&& !AppPrefs.getSnoopCameraSwitchStatus()
					&& (AppPrefs.getHealthCheckLdp() & 2) == 0
					&& LostDeviceUtils.isLostDeviceFeatureOn()){
				count++;
				flags |= ISSUE_FLAG_OTHERS;
			}
			baseIssueCount--;
		}
		if(baseIssueCount > 0){
			if(!LicenseManager.isExpired(context)
					&& !AppPrefs.isAppLockSwitchEnableState()
					&& !WtpSettings.getInstance().isEnabled(WtpSettings.pcStatus).booleanValue()
					&& (AppPrefs.getHealthCheckPc() & 2) == 0){
				count++;
				flags |= ISSUE_FLAG_OTHERS;
			}
			baseIssueCount--;
		}
		// The last check flags an expired licence, or one expiring within 10 days, as a scan
		// issue.
		if(baseIssueCount > 0){
			if(LicenseManager.isExpired(context) || MainLicenseHelper.LicenseExpiry.isExpiringWithin10Days(context)) {
				count++;
				flags |= ISSUE_FLAG_SCAN;
			}
		}
        // Set only after every check, replacing the previous value.
        issueFlags = flags;

		return count;
	}

	public static void reset() {
		getIssueFlags.clear();
		issueFlags = 0;
	}

}
