/*
 * Reports whether com.sec.android.app.sbrowser is installed; any lookup failure, including a
 * missing package, gives false.
 */
package com.pelsavio.tmmssuite.wtp.browseroper.b;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SamsungBrowserHelper {
	public static boolean isSamsungBrowserInstalled(Context context) {

		final PackageManager packageManager = context.getPackageManager();

		try {
			PackageInfo pinfo = packageManager.getPackageInfo("com.sec.android.app.sbrowser", PackageManager.GET_SERVICES);

			if (pinfo != null)
				return true;

		} catch (Exception e) {
		}
		return false;
	}

}
