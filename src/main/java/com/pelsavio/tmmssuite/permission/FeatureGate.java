package com.pelsavio.tmmssuite.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelsavio.tmmssuite.license.LicenseManager;

/**
 * Which features the licence opens: the rule is LicenseManager.getFeatureState (LicenseAdapter).
 */
public class FeatureGate {

    public enum FeatureType {
        THREAT_SCAN, LOST_DEVICE_PROTECTION, CONTENT_SHIELD, OPTIMIZER, FPSA, WIFI_CHECKER,
        CALL_TEXT_SECURITY, OPTIMIZER_SMART_POWER_SAVER, APP_MANAGER, PAY_GUARD, PRIVACY_SCAN,
        OPTIMIZER_JUST_A_PHONE, SURF_SECURITY, BACKUP_RESTORE
    }

    public enum FeatureState {
        ENABLE, DISABLE
    }

    public static boolean isFeatureEnabled(Context context, FeatureType type) {
        return LicenseManager.getFeatureState(type, context) == FeatureState.ENABLE;
    }

    /**
     * Whether this device can run the feature at all, whatever the licence: call and text
     * security needs telephony.
     */
    public static boolean isFeatureSupported(Context context, FeatureType type) {
        if (type == FeatureType.CALL_TEXT_SECURITY) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }
        return true;
    }

    /**
     * From KitKat on only the default SMS app may block texts, so call and text security is
     * restricted to calls.
     */
    public static boolean isCallTextRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * The gate keeps no state of its own: it asks for the licence again.
     */
    public static void update(Context context) {
        LicenseManager.refreshLicense(context);
    }
}
