package com.pelsavio.optimizer.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.util.PackageUtils;

import java.util.HashSet;

/**
 * Decides which package names are allowed. Allowed names are this app, the package from
 * PackageUtils, a fixed list of system and vendor packages, and any name containing
 * com.pelsavio.
 */
public class PackageWhitelist {
    private static String[] defaultPackages = new String[]{
            "android",
            "com.android.phone",
            "com.android.mms",
            "com.android.wallpaper",
            "com.sec.android.app.twlauncher",
            "com.htc.launcher",
            "com.android.launcher",
            "com.htc.android.wallpaper",
            "com.android.providers.telephony",
            "com.spritemobile.backup.semc2",
            "com.android.systemui",
            "com.android.omshome",
            "oms.mms",
            "com.google.android.gms.drive",
            "com.google.android.gms",
            "com.sec.android.app.controlpanel",
            "com.sec.android.app.GlanceView",
            "com.sec.android.widgetapp.activeapplicationwidget",
            "com.google.android.gsf",
            "com.android.providers.media",
            "com.android.providers.telephony",
            "com.google.android.apps.messaging",
            "com.google.android.ext.services",
            "com.google.android.ext.shared",
            "com.android.providers.calendar",
            "com.android.providers.contacts",
            "com.android.providers.downloads",
            "com.android.providers.downloads.ui",
            "com.android.providers.blockednumber",
            "com.android.printspooler",
            "com.android.gallery3d",
            "com.android.mtp",
            "com.android.contacts",
            "com.android.calendar",
            "com.huawei.hwid",
            "com.huawei.wallet",
            "com.huawei.camera",
            "com.huawei.himovie",
            "com.huawei.android.hwpay",
            "com.huawei.appmarket",
            "com.huawei.android.hsf",
            "com.huawei.skytone",
            "com.huawei.hiskytone"
    };
    private final HashSet<String> allowedPackages;
    private final Context context;

    public PackageWhitelist(Context context) {
        this.context = context;
        this.allowedPackages = new HashSet<>();
        populateAllowedPackages();
    }

    private void populateAllowedPackages() {
        // The HashSet removes duplicates, such as the telephony provider that is listed twice.
        this.allowedPackages.add(this.context.getPackageName());
        this.allowedPackages.add(PackageUtils.getAppPackage(this.context));

        for (String p : defaultPackages) {
            this.allowedPackages.add(p);
        }

    }

    /**
     * Null or empty names are never allowed.
     */
    public boolean isAllowed(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Checked before the allow list, so names containing the test package are refused even
        // though they also contain com.pelsavio.
        if (packageName.contains("com.pelsavio.mars.test")) {
            return false;
        }
        // The com.pelsavio check is a substring match, so it matches that text anywhere in the
        // name, not just as a prefix.
        if (this.allowedPackages.contains(packageName) || packageName.contains("com.pelsavio")) {
            return true;
        } else {
            return false;
        }
    }
}
