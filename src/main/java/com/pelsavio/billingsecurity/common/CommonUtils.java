/*
 * Static helpers for the scan checks: whether usage access and location can be used (opening the
 * matching settings screen when they can't), whether a Wi-Fi warning applies, package label and
 * version lookups that fall back instead of throwing, and a same-day test in local time built on
 * toDayNumber.
 */
package com.pelsavio.billingsecurity.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.billingsecurity.device.DeviceSecurityChecker;
import com.pelsavio.tmmssuite.consumer.antitheft.location.GpsLocationChecker;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.util.PermissionUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtils {
    /**
     * Milliseconds in 24 hours. It is the divisor for day numbers and the range limit in
     * isSameDay.
     */
    private static final long DAY_MS = 86400000;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM.dd,yyyy", Locale.ENGLISH);
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

    /**
     * Adds the default zone's offset at that instant, so day numbers change at local midnight
     * rather than UTC midnight. Example in UTC+2: 23:00 UTC is 864000000 - 3600000 = 860400000,
     * and (860400000 + 7200000) / 86400000 = 10, which is local 01:00 of day 10, where plain UTC
     * would give day 9.
     */
    private static long toDayNumber(long time) {
        TimeZone timeZone = TimeZone.getDefault();
        int offset = timeZone.getOffset(time);
        return (time + offset) / DAY_MS;
    }

    /**
     * All three general location checks must pass. From Android O on, the fine location permission
     * and GpsLocationChecker must also report enabled.
     */
    public static boolean canUseLocation(Context context) {
        return (PermissionUtil.isLocationPermissionGranted(context) && PermissionUtil.isLocationServiceOn(context) && PermissionUtil.isLocationEnabled()) &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || (PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && GpsLocationChecker.isLocationEnabled()));
    }

    /**
     * Pay Guard's checks need usage access (which app is in front) and the location (the Wi-Fi check). When one
     * is missing, its settings screen opens, answering with request code 1.
     */
    public static boolean isScanAllowed(Activity activity) {
        if (!PermissionUtil.hasUsageAccess(activity)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 1);
            return false;
        }
        // Usage access is checked first, so at most one settings screen opens per call, and the
        // location screen opens only once usage access is granted.
        if (!canUseLocation(activity)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            return false;
        }
        return true;
    }

    public static boolean shouldShowWifiWarning(Context context) {
        // True only when WifiSecurityStatus reports the network check finished and
        // DeviceSecurityChecker reports the device not secure.
        return WifiSecurityStatus.isNetworkCheckDone(context) && !DeviceSecurityChecker.isDeviceSecure();
    }

    public static String getAppIdentifier(Context context) {
        return PackageUtils.getAppPackage(context);
    }

    public static String getAppLabel(Context context, String packageName) {

        String appLabel = null;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo packageInfo = packageManager.getApplicationInfo(packageName, 0);
            // An empty label is replaced by the package name. A missing package or any other
            // exception, including from this cast, reaches the catch, which also returns the
            // package name.
            appLabel = (String) packageInfo.loadLabel(packageManager);
            if (TextUtils.isEmpty(appLabel)) {
                appLabel = packageName;
            }
        } catch (Exception e) {
            appLabel = packageName;
            e.printStackTrace();
        }

        return appLabel;
    }

    public static boolean isSameDay(long time1, long time2) {
        long diff = time1 - time2;
        // The range test rejects times 24 hours or more apart before day numbers are compared. Two
        // times one hour apart on either side of local midnight pass the range test but differ in
        // day number, so they return false.
        return diff < DAY_MS && diff > -DAY_MS && toDayNumber(time1) == toDayNumber(time2);
    }

    public static String getVersionCodeString(Context context, String packageName) {

        // Stays 0 when the package is not found, so the string returned is then "0".
        int versionCode = 0;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Utility", "getVersionCode Name not found", e);
        }
        return String.valueOf(versionCode);
    }
}
