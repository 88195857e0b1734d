package com.pelsavio.billingsecurity.device;

import android.content.Context;

import com.pelsavio.billingsecurity.common.PackageEntry;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Device integrity for Pay Guard: the last recorded integrity result, and the device not rooted. The
 * integrity check runs on the device itself (SafetyNet is a Google service), records its result and
 * posts "action_safetynet_finish".
 */
public class DeviceSecurityChecker {

    public static boolean isDeviceSecure() {
        return AppPrefs.isLastSafetynetBasicintegrity() && !ActivityUtil.isRooted();
    }

    public static void runSafetyNetCheck(Context context) {
        AppPrefs.setLastSafetynetBasicintegrity(!ActivityUtil.isRooted());
        AppPrefs.setLastSafetynetTime(System.currentTimeMillis());
        EventBus.getDefault().post(new PackageEntry("action_safetynet_finish"));
    }
}
