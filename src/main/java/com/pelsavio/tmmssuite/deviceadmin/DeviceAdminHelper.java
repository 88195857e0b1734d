/*
 * Wraps DevicePolicyManager calls for this app's device admin receiver. Every public method first
 * calls initPolicy, which caches the policy manager and the receiver component in static fields,
 * so later calls reuse them. Several operations act only while the admin is active. Exceptions are
 * caught and printed instead of being thrown, so callers see only a false or 0 result, or nothing
 * at all. requestAdmin opens the system screen where the user can activate the admin.
 */
package com.pelsavio.tmmssuite.deviceadmin;

import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.featurelocker.receiver.TMMSDeviceAdminReceiver;
import com.pelsavio.tmmssuite.email.AppPrefs;

public class DeviceAdminHelper {

	/**
	 * These stay null until the first initPolicy and are shared by every caller for the life of
	 * the process.
	 */
	private static DevicePolicyManager devicePolicyManager = null;
	private static ComponentName adminComponent = null;

    public static boolean isAdminActive(Context context) {
        initPolicy(context);
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    /**
     * The reset runs only below API 24 and only while the admin is active. It sets a fixed
     * password that must be entered at unlock. On success it records the call in AppPrefs, lowers
     * the required quality if the current password falls short, and locks when asked. Skipped or
     * failed attempts return false.
     */
    public static boolean resetPassword(Context context, boolean lock) {
        boolean result = false;
        initPolicy(context);
        if (Build.VERSION.SDK_INT < 24 &&
                devicePolicyManager.isAdminActive(adminComponent)) {
			try {
				result = devicePolicyManager.resetPassword("0000",
						DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);

                if (result) {
                    AppPrefs.setResetPwdCalled(true);

                    // current password doesn't meet the required quality
                    if (!devicePolicyManager.isActivePasswordSufficient()) {
                        devicePolicyManager.setPasswordQuality(adminComponent,
                                DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                    }
                    if (lock) {
                        devicePolicyManager.lockNow();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.debug("DeviceAdmin", "DeviceAdmin reset password return: "
                + result);
        return result;
    }

    public static void removeAdmin(Context context) {
        initPolicy(context);
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            try {
                devicePolicyManager.removeActiveAdmin(adminComponent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void encryptStorage(Context context) {
        initPolicy(context);
        try {
            // No active-admin check is made first, and any exception is swallowed, so the caller
            // gets no sign of failure.
            devicePolicyManager.setStorageEncryption(adminComponent, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void requestAdmin(Context context) {
        initPolicy(context);
        // The component extra tells the system screen which admin to offer; if no activity handles
        // the intent, the error is only printed.
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A result of 0 can mean no failures, an inactive admin or a thrown exception, because all
     * three leave attempts at its starting value.
     */
    public static int getFailedPasswordAttempts(Context context) {
        initPolicy(context);
        int attempts = 0;
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            try {
                attempts = devicePolicyManager.getCurrentFailedPasswordAttempts();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("DeviceAdmin", "DeviceAdmin cannot get Current Failed Password Attempts");
            }
        }
        return attempts;
    }

    public static boolean resetPasswordAndLock(Context context) {
        return resetPassword(context, true);
    }

    /**
     * The application context is used so the cached objects never keep the caller's context, such
     * as an Activity, alive.
     */
    private static void initPolicy(Context context) {
        if (devicePolicyManager == null) {
            devicePolicyManager = (DevicePolicyManager) context
                    .getApplicationContext().getSystemService(
                            Context.DEVICE_POLICY_SERVICE);
        }
        if (adminComponent == null) {
            adminComponent = new ComponentName(context.getApplicationContext(),
                    TMMSDeviceAdminReceiver.class);
        }
    }

}
