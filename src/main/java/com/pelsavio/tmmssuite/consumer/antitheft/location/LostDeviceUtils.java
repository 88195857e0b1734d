/*
 * Answers status questions for the lost-device feature: which app is in the foreground, whether
 * the feature is enabled and supported, and whether login, license, messaging registration and
 * preferences allow anti-theft actions. The readiness checks build on each other:
 * isPremiumAntitheftActive requires isAntitheftReady, and isAntitheftAvailable just returns
 * isAntitheftPremiumReady. The application context and the NetworkJobManager are looked up once
 * and cached in static fields, so the context must already be registered with ActionRunner.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.location;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureType;
import com.pelsavio.tmmssuite.featurelocker.FeatureUnsupportException;
import com.pelsavio.tmmssuite.featurelocker.receiver.TMMSDeviceAdminReceiver;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.util.UsageStatsHelper;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class LostDeviceUtils {

	private static Context appContext = null;
	private static NetworkJobManager jobManager = null;

	/**
	 * Picks the foreground package with one of three strategies chosen by API level, and returns
	 * null when none yields a name. Above Lollipop it reads usage statistics, which needs the
	 * usage-access app-op. Above KitKat up to Lollipop it takes the first running process with
	 * foreground importance. Otherwise it reads the top activity of the most recent task. The
	 * passed context only supplies the ActivityManager; the usage-stats path uses the cached
	 * application context.
	 */
	@SuppressWarnings("deprecation")
	public static String getForegroundPackage(final Context context) {
		String foregroundPackageName = null;
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			try {
				getAppContext();
				ApplicationInfo applicationInfo = appContext.getPackageManager()
						.getApplicationInfo(appContext.getPackageName(), 0);
				final AppOpsManager appOpsManager = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);
				int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
						applicationInfo.uid, applicationInfo.packageName);
				// Only MODE_ALLOWED counts; any other mode returns null before usage stats are
				// read.
				boolean granted = (mode == AppOpsManager.MODE_ALLOWED);

				if (!granted) {
					Logger.debug("LdpUtils", "need USAGE_ACCESS");
					return null;
				}


				List<UsageStats> stats = UsageStatsHelper.getRecentUsageStats(appContext);

				if (stats != null) {
					// the most recently used package is taken as the foreground one
					SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
					for (UsageStats usageStats : stats) {
						// Keyed by last-use time, so the map's last key is the newest entry; when
						// two entries share a timestamp, the later one in the list replaces the
						// earlier.
						mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
					}
					if (mySortedMap != null && !mySortedMap.isEmpty()) {
						UsageStats usageStats= mySortedMap.get(
								mySortedMap.lastKey());
						foregroundPackageName = usageStats.getPackageName();


					}

				}
			} catch (Exception e) {
				// Any failure in this branch leaves the result null.
				e.printStackTrace();
			}


		}else {


			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				try {

					List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
					if (appProcesses == null) {
						return foregroundPackageName;
					}
					for (RunningAppProcessInfo appProcess : appProcesses) {
						if (appProcess != null) {
							// The loop stops at the first foreground process, so its process name
							// is returned even if several processes qualify.
							if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								foregroundPackageName = appProcess.processName;
								break;
							}
						}
					}
				} catch (Exception e) {
				}
			} else {
				List<RunningTaskInfo> rti = activityManager.getRunningTasks(1);
				// Only one task is requested, so this loop sets the name at most once.
				for (RunningTaskInfo ti : rti) {
					ComponentName cn = ti.topActivity;
					foregroundPackageName = cn.getPackageName();

				}
			}
		}
		return foregroundPackageName;
	}

	public static boolean isLostDeviceFeatureOn() {
		return FeatureGate.isFeatureEnabled(getAppContext(), FeatureType.LOST_DEVICE_PROTECTION);
	}
	
	public static boolean isLostDeviceProtectionAllowed() {
		return FeatureGate.isFeatureSupported(getAppContext(), FeatureType.LOST_DEVICE_PROTECTION);	
	}
	
	/**
	 * All conditions must hold: a job manager exists, the feature is enabled, the user is logged
	 * in, the license has not expired, no messaging registration is pending and the locate
	 * preference is on. Any failure leaves the result false.
	 */
	public static boolean isAntitheftReady() {
		boolean isReady = false;
		NetworkJobManager jobManager = getNetworkJobManager();
		if (jobManager != null &&isLostDeviceFeatureOn()) {
				if (jobManager.isLogin() && !LicenseManager.isExpired(getAppContext()) && !jobManager.isNeedToRegisterGCM()) {
					AppPrefs.init(getAppContext());
					if (AppPrefs.isLocate()) {
						isReady = true;
					}
				}
		}

		return isReady;
	}
	
	public static boolean isPremiumAntitheftActive() {
		boolean isActive = false;
		if (getNetworkJobManager().isHaveLDPPremiumService() && isAntitheftReady()) {
			isActive = true;
		}
		return isActive;
	}
	
	/**
	 * Unlike isAntitheftReady, this ignores messaging registration and the locate preference, but
	 * it requires the premium service.
	 */
	public static boolean isAntitheftPremiumReady() {
		boolean isReady = false;
		
		if (isLostDeviceFeatureOn() && getNetworkJobManager().isHaveLDPPremiumService() && getNetworkJobManager().isLogin() && !LicenseManager.isExpired(getAppContext())) {
			isReady = true;
		}
		
		return isReady;
	}

    public static boolean isAntitheftAvailable() {
        boolean isAvailable = isAntitheftPremiumReady();
        return isAvailable;
    }
	
	public static void enableWifi() {
		WifiManager wifiManager = (WifiManager)getAppContext().getSystemService(Context.WIFI_SERVICE);
		
		// Only switches Wi-Fi on; a radio that is already enabled is left alone.
		if (!wifiManager.isWifiEnabled())  {
			wifiManager.setWifiEnabled(true);
		}
	}
	
	/**
	 * Throws on API level 7, reports whether this app's device admin receiver is active on higher
	 * levels, and returns false below 7.
	 */
	public static boolean isDeviceAdminActive() throws FeatureUnsupportException {
		boolean isDeviceAdminActive = false;
		if (Build.VERSION.SDK_INT == 7) {
			throw new FeatureUnsupportException();
		}

		if (Build.VERSION.SDK_INT > 7) {
			Context context = getAppContext();

			ComponentName deviceAdmin = new ComponentName(context,
					TMMSDeviceAdminReceiver.class);
			DevicePolicyManager dpm = (DevicePolicyManager) context
					.getSystemService(Context.DEVICE_POLICY_SERVICE);
			isDeviceAdminActive = dpm.isAdminActive(deviceAdmin);
		}

		return isDeviceAdminActive;
	}

	private static Context getAppContext() {
		// A null result is not cached, so the lookup is retried on the next call.
		if (appContext == null) {
			appContext = ActionRunner.getValue(AppKeys.appContextKey);
		}
		return appContext;
	}

	private static NetworkJobManager getNetworkJobManager() {
		if (jobManager == null) {
			jobManager = NetworkJobManager.getInstance(getAppContext());
		}

		return jobManager;
	}

}
