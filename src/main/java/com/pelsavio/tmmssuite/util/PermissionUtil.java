package com.pelsavio.tmmssuite.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests of the permissions and special accesses the features need.
 * Accessibility is WTPService.isAccessibilityEnabled and device admin DeviceAdminHelper.isAdminActive.
 */
public class PermissionUtil {

    private static Context getContext() {
        return ActionRunner.getValue(AppKeys.appContextKey);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /** The dangerous permissions the manifest asks for that are not granted yet. */
    private static String[] getMissingRuntimePermissions(Context context) {
        List<String> missing = new ArrayList<String>();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    PermissionInfo permissionInfo;
                    try {
                        permissionInfo = pm.getPermissionInfo(permission, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }
                    if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                            == PermissionInfo.PROTECTION_DANGEROUS && !hasPermission(context, permission)) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return missing.toArray(new String[missing.size()]);
    }

    /** Every dangerous permission the app asks for is granted. */
    public static boolean hasRuntimePermissions(Context context) {
        return getMissingRuntimePermissions(context).length == 0;
    }

    public static void requestRequiredPermissions(Activity activity) {
        String[] missing = getMissingRuntimePermissions(activity);
        if (missing.length > 0) {
            requestPermissions(activity, missing, 0);
        }
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasUsageAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasNotificationAccess(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Do Not Disturb access, which changing the ringer mode needs from Marshmallow on. */
    public static boolean hasDoNotDisturbAccess(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm != null && nm.isNotificationPolicyAccessGranted();
    }

    /** Usage access and drawing over other apps, the optimizer's special accesses. */
    public static boolean hasSpecialAccess(Context context) {
        return hasUsageAccess(context) && canDrawOverlays(context);
    }

    public static boolean isCallControlAllowed() {
        return hasPermission(getContext(), Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean isStorageAccessGranted(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isLocationPermissionGranted(Context context) {
        return hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isLocationServiceOn(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isLocationEnabled() {
        Context context = getContext();
        return isLocationPermissionGranted(context) && isLocationServiceOn(context);
    }

    /** From Oreo on the browser takes a moment to come up before its window can be watched. */
    public static boolean needsDelayedAttach(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static void openAccessibilitySettings(Context context) {
        startSettings(context, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }

    public static void openUsageAccessSettings(Context context) {
        startSettings(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    public static void openOverlaySettings(Context context) {
        startSettings(context, new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())));
    }

    public static void openNotificationAccessSettings(Context context) {
        startSettings(context, new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    private static void startSettings(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
