package com.pelsavio.tmmssuite.util;

import android.content.Context;

import com.pelsavio.tmmssuite.core.util.HashUtil;
import com.pelsavio.tmmssuite.license.LicenseManager;

/**
 * The licence digest: MD5 of the licence device id (PasswordCheckActivity hands on here).
 */
public class LicenseDigest {

    public static String getLicenseDigest(Context context) {
        String digest = null;
        String deviceId = LicenseManager.getDeviceId(context);
        if (deviceId != null) {
            digest = HashUtil.hash(deviceId, "MD5");
        }
        return digest;
    }
}
