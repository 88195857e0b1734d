/*
 * Holds a process-wide step marker that UninstallProtectionActivity sets before leaving its screen
 * and reads on return. It also computes the display status from login state, permissions, device
 * admin and preferences. The marker is a static field, so it lasts across activity instances but
 * only within the running process.
 */
package com.pelsavio.tmmssuite.uninstallprotection;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;

public class UninstallProtectionStatus {
	/**
	 * Starts as GO_ON (0) and is overwritten only through setStatus.
	 */
	private static int status = 0;

	public final static int GO_ON = 0;
	public final static int FROM_LOGIN = 1;
	public final static int PERMISSIONDENIED = 2;
	public final static int DEVICEADMINACTIVE = 3;
	public final static int ACTIVECOMPLETE = 4;	
	public final static int DEACTIVECOMPLETE = 5;

	public static int getStatus() {
		return status;
	}

	/**
	 * Returns 0 when there is nothing to show, 1 when permissions are missing,
	 * 2 when protection is on and 3 when device admin is not active.
	 */
	public static int computeStatus( Context context ,
			boolean isFromResume ) {
		// Overlay permission counts as granted when exempt or when isFromResume is true, without
		// querying it.
		boolean isAlertWindow = ActivityUtil.isOverlayPermissionExempt() || isFromResume
				|| PermissionUtil.canDrawOverlays(context);
		boolean isUsageAccess = PermissionUtil.hasUsageAccess(context);
		Logger.debug("---------", "context:" + context);
		Logger.debug("---------", "isalertwindow:" + isAlertWindow
				+ ",isUsageAccess:" + isUsageAccess);
		NetworkJobManager njMgr = NetworkJobManager.getInstance(context);
		AppPrefs.init(context);
		int status = 0;
		// Logged out always gives 0. While first use is still set, missing permissions or inactive
		// admin also give 0 rather than 1 or 3. For example, logged in, both permissions, admin
		// active and the feature enabled gives 2.
		if (njMgr.isLogin()) {
			final boolean isFirstUse = AppPrefs.isFirstUseUninstallProtection();
			if (isAlertWindow && isUsageAccess) {
				if (DeviceAdminHelper.isAdminActive(context)
						&& AppPrefs.isUpFeatureEnabled()) {
					status = 2;
				} else if (!isFirstUse) {
					status = 3;
				}
			} else if (!isFirstUse) {
				status = 1;
			}
		}
		Logger.debug("---------", "uninstall protection status:" + status);
		return status;
	}

	public static void setStatus(int statusNum) {
		status = statusNum;
	}

	public static boolean isProtectionActive(Context context ) {
		final int status = computeStatus(context, true);
		return 2 == status;
	}
}
