/*
 * Decides whether to open LicenseAlertDialog. Nothing is shown for a logged-in auto-renewing
 * account or when there is no license information. Otherwise the day difference from
 * LicenseInfoUtil must be 0 on CESSP builds, or 0 or -8 on other builds. The dialog receives
 * bizType as LICENSE_STATUS and the difference as LICENSE_EXPIRE_DAY, and FLAG_ACTIVITY_NEW_TASK
 * lets a context that is not an activity start it.
 */
package com.pelsavio.tmmssuite.license;

import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.util.LicenseInfoUtil;

public class LicenseAlertLauncher {

	public static void showLicenseAlert(Context context) {
		NetworkJobManager networkJobManager = NetworkJobManager.getInstance(context);
		if (networkJobManager.isLogin() && networkJobManager.isAutoRenew())
			return;

		NetworkJobManager.LicenseInformation licenseInfo = NetworkJobManager.getInstance(context).getLicenseStatus();
		if (licenseInfo == null)
			return;

		int diffDay = LicenseInfoUtil.getExpireDayDiff(licenseInfo);
		Boolean shouldShowDialog = false;
		if (AntiSpamEnv.isCessp()) {
			if (diffDay == 0) {
				shouldShowDialog = true;
			}
		} else {
			if (diffDay == 0 || diffDay == -8) {
				// diffDay=0 means this is the expire day
				shouldShowDialog = true;
			}
		}

		if (shouldShowDialog) {
			Intent intent = new Intent();
			intent.putExtra("LICENSE_STATUS", licenseInfo.bizType);
			intent.putExtra("LICENSE_EXPIRE_DAY", diffDay);
			intent.setClass(context, LicenseAlertDialog.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
