/*
 * Runs a polling loop that keeps the device locked while canLeave is false. Each pass either
 * launches LockScreenActivity on a few listed device models or starts LockScreenUIService
 * elsewhere, then sleeps 200 ms. When the lock came from a SIM change, every tenth pass compares
 * the current IMSI with the saved one and dismisses the lock on a match or on a first SIM. The
 * public static flags steer the loop: keepRunning false ends it, and canLeave true makes it
 * return. Constructing an instance also registers a shared receiver for user-switch broadcasts,
 * which unregisterUserSwitchReceiver removes.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.antitheft.receiver.AndroidUserSwitchReceiver;
import com.pelsavio.tmmssuite.consumer.antitheft.receiver.AntitheftReceiver;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.featurelocker.FeatureUnsupportException;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.DeviceIdentity;
import com.pelsavio.tmmssuite.util.LogTags;

public class LockPhoneThread implements Runnable {

    private static final String TAG = LogTags.makeTag(LockPhoneThread.class);

    public static boolean keepRunning = true;
    public static boolean lockScreenShown = false;
    public static boolean canLeave = true;
    public static boolean lockedByUser = false;

    /**
     * Application context saved at registration, so unregisterUserSwitchReceiver still works when
     * it is passed a null context.
     */
    private static Context appContext = null;
    /**
     * A single receiver is shared across instances. After unregister it is null until the next
     * register creates a new one.
     */
    private static AndroidUserSwitchReceiver userSwitchReceiver = new AndroidUserSwitchReceiver();
    public Context context = null;

    public LockPhoneThread(Context context) {
        this.context = context;
        registerUserSwitchReceiver(context);
    }

    /**
     * The user foreground and background actions exist only from API 17, so older devices register
     * nothing. A null context also registers nothing.
     */
    public static void registerUserSwitchReceiver(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_USER_FOREGROUND);
                intentFilter.addAction(Intent.ACTION_USER_BACKGROUND);
                if (userSwitchReceiver == null) {
                    userSwitchReceiver = new AndroidUserSwitchReceiver();
                }
                appContext.registerReceiver(userSwitchReceiver, intentFilter);
            }
        }
    }

    public static boolean isFujitsuIS12F(){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if(TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(model)){
            return false;
        }
        return manufacturer.equals("FUJITSU TOSHIBA MOBILE COMMUNICATIONS LIMITED") && model.equals("IS12F");
    }

    /**
     * Compares only the last 10 characters of each value, and null never matches. For example,
     * "ABCDE1234567890" and "1234567890" both reduce to "1234567890" and match.
     */
    public static boolean imsiMatches(String str1, String str2) {
        boolean match = false;

        if (null == str1 || null == str2) {
            return match;
        }

        if (str1.length() > 10) {
            str1 = str1.substring(str1.length() - 10);
        }

        if (str2.length() > 10) {
            str2 = str2.substring(str2.length() - 10);
        }
        Logger.debug(TAG, "The last 10 char of str1 = " + str1 + ", str2 = " + str2);
        match = str1.equals(str2);

        return match;
    }

    /**
     * Unregisters only when a receiver exists, so a second call without a new register does
     * nothing.
     */
    public static void unregisterUserSwitchReceiver(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && userSwitchReceiver != null && appContext != null) {
            appContext.unregisterReceiver(userSwitchReceiver);
            userSwitchReceiver = null;
        }
    }

    private static void unlockPhone(Context context) {
        Logger.debug(TAG, "unLockPhone");
        LockScreenUIService.dismissActive();
    }

    /**
     * The loop runs until keepRunning is false or canLeave is true; in the second case it returns
     * without the final exit log.
     */
    @Override
    public void run() {
        int count = 1;
        while (keepRunning) {
            // Sets the lock preference when the lock came from an uninstall attempt and device
            // admin is not active.
            if (AntitheftReceiver.isLockFromUninstall) {
                try {
                    if (!LostDeviceUtils.isDeviceAdminActive()) {
                        AppPrefs.setLock(true);
                    }
                } catch (FeatureUnsupportException e) {
                    e.printStackTrace();
                }
            }
            if (!canLeave) {
                Logger.debug(TAG, "lockphone is locked: " + LockScreenUIService.isUnlocked());

                // The listed models get the activity; its launch is skipped when the lock screen
                // is already shown or neither lock preference is set.
                if (isFujitsuIS12F() || ActivityUtil.isDeviceModel("HUAWEI", "U8860") || ActivityUtil.isLockActivityDevice()) {
                    if ((AppPrefs.isLocked() || AppPrefs.isLockSim()) &&
                            !lockScreenShown) {
                        Intent lockIntent = new Intent(context, LockScreenActivity.class);
                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        lockIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        lockIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                        context.startActivity(lockIntent);
                    }
                } else {
                    if (keepRunning && !LockScreenUIService.isUnlocked()) {
                        Logger.debug(TAG, "start to lock from lockphone!");
                        // Starting a service can throw IllegalStateException when the app is in
                        // the background on newer Android, so the error is logged and the next
                        // pass tries again.
                        try {
                            context.startService(new Intent(context, LockScreenUIService.class));
                        } catch (IllegalStateException e) {
                            Logger.error("Not allowed to start service LockScreenUIService");
                        }
                    }
                }

                if (AntitheftReceiver.isLockFromSim) {
                    // The count climbs from 1 to 10 over nine passes and the tenth pass checks, so
                    // the IMSI is read about every 2 s at 200 ms per pass.
                    if (0 == count % 10) {
                        count = 1;
                        AppPrefs.init(context);
                        String oldImsi = AppPrefs.getSimImsi();
                        String newImsi = DeviceIdentity.getSubscriberId(context);
                        if (newImsi != null) {
                            Logger.debug(TAG, "get IMSI = " + newImsi);
                            // With no saved IMSI, the first SIM seen is saved as the identity and
                            // the phone is unlocked.
                            if (oldImsi == null) {
                                Logger.debug(TAG, "simcard be inserted");
                                DeviceIdentity.saveIdentity(context, false, newImsi);
                                unlockPhone(context);
                            } else {
                                if (imsiMatches(oldImsi, newImsi)) {
                                    Logger.debug(TAG, "get IMSI, and it is equal to the old, unlock");
                                    unlockPhone(context);
                                }
                            }
                        }
                    } else {
                        count++;
                    }
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.debug(TAG, "canLeave:" + canLeave + " ," + (AntiSpamEnv.isCnBuild() ? "ja" : "global"));
                return;
            }
        }
        Logger.debug("TrackedActivity", "LockPhone thread exit because the user go background");
    }
}
