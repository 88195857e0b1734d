/*
 * Decides whether the package com.amazon.cloud9 stands in for the stock browser and, if so,
 * supplies its launch component and provider URI. isKindleInstalled works out the answer on its
 * first call and caches it in two static flags, which the other two methods read through it.
 */
package com.pelsavio.tmmssuite.wtp.browseroper.b;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.sys.Logger;

public class KindleBrowserHelper {

	private static boolean kindleChecked = false;
	private static boolean kindleInstalled = false;

	/**
	 * Looks for com.amazon.cloud9 only when com.android.browser is not installed. finally marks
	 * the check done even after an error, so a failed first lookup leaves the answer false from
	 * then on.
	 */
	public static boolean isKindleInstalled(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		if (!kindleChecked) {
			try {
				packageManager.getPackageInfo("com.android.browser", PackageManager.GET_SERVICES);
			} catch (PackageManager.NameNotFoundException e) {
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo("com.amazon.cloud9", PackageManager.GET_SERVICES);
					if (packageInfo != null)
						kindleInstalled = true;
				} catch (PackageManager.NameNotFoundException e1) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				kindleChecked = true;
			}
		}
		return kindleInstalled;
	}

	/**
	 * Returns null when the package is not chosen or has no launch intent; resolveBrowserComponent
	 * then uses its own fallback.
	 */
	public static ComponentName getKindleComponent(Context ctx) {
		if (isKindleInstalled(ctx)) {
			Intent launchIntent = null;
			try {
				launchIntent = ctx.getPackageManager().getLaunchIntentForPackage("com.amazon.cloud9");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (launchIntent != null) {
				Logger.debug("Kindle browser component:" + launchIntent.getComponent());
				return launchIntent.getComponent();
			}
			return null;
		}
		return null;
	}

	public static Uri getKindleUri(Context ctx) {
		if (!isKindleInstalled(ctx)) {
			return null;
		} else {
			return Uri.parse("content://com.amazon.cloud9/pages");
		}
	}
}
