package com.pelsavio.tmmssuite.util;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Helper class to get UsageStats on Android 5.0+ devices.
 */
@SuppressLint("NewApi")
public class UsageStatsHelper {
    public static final String TAG = UsageStatsHelper.class.getSimpleName();
    private static final SimpleDateFormat df = new SimpleDateFormat("M-d-yyyy HH:mm:ss:SSS");

    /**
     * Gets the usage stats of the last minute.
     *
     * @param context the context.
     * @return the usage stats or {@code null} if the usage stats service is not available.
     */
    public static List<UsageStats> getRecentUsageStats(Context context) {
        //Notice this method only works on Android 5.0+
        @SuppressWarnings("ResourceType")
        final UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");

        // The service is looked up by its string name, and null is returned where it is absent.
        if (usm == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance();
        long end = cal.getTimeInMillis();
        // The window spans the one minute before now; with INTERVAL_BEST the system picks the
        // bucket size, so entries may cover more than that minute.
        cal.add(Calendar.MINUTE, -1);
        long start = cal.getTimeInMillis();

        return usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, start, end);
    }
}
