package com.pelsavio.tmmssuite.license;

import android.content.Context;

import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.util.GoogleServicesHelper;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.core.sys.Logger;

/**
 * Starts a license sync with the server at most once every 7 days, unless
 * Google services are available and the device no longer needs to register
 * for both GCM and C2DM.
 */
public class WeeklyLicenseSync {
    private static final String TAG = LogTags.makeTag(WeeklyLicenseSync.class);

    /**
     * The 7-day window is 604800000 ms. The time is stored before refreshing, so a failed refresh
     * still waits a full week.
     */
    public static void syncLicenseWeekly(Context context) {
        NetworkJobManager networkJobManager = NetworkJobManager
                .getInstance(context);
        AppPrefs.init(context);
        // Boxed Long; adding to it unboxes, so a null from prefs would throw.
        Long lastLicenseSyncTime = AppPrefs.getLastLicenseSyncTime();

        // license sync is needed only when google services is not available,
        // or we haven't registered to GCM
        boolean skipLicenseSync = GoogleServicesHelper
                .hasGoogleServices(context)
                && (!networkJobManager.isNeedToRegisterGCM() || !networkJobManager
                .isNeedToRegisterC2DM());
        // Inclusive comparison: a sync is skipped until strictly more than 7 days have passed.
        boolean skipLicenseSyncThisTime = (lastLicenseSyncTime + 7 * 24 * 60 * 60 * 1000) >= System
                .currentTimeMillis();

        if (!skipLicenseSync && !skipLicenseSyncThisTime) {
            Logger.debug(TAG, "start weekly license sync with server");
            AppPrefs.setLastLicenseSyncTime(System.currentTimeMillis());
            LicenseManager.refreshLicense(context);
        }
    }
}
