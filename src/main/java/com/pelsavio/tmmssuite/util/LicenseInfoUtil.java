package com.pelsavio.tmmssuite.util;

import com.pelsavio.tmmssuite.service.NetworkJobManager;

import java.util.Calendar;

/**
 * Calendar arithmetic on the licence's expire date.
 */
public class LicenseInfoUtil {

    /**
     * Days from today to the expire day (seconds since 1970 in expireDate): 0 on the expire day,
     * negative after it. An unreadable date counts as long past.
     */
    public static int getExpireDayDiff(NetworkJobManager.LicenseInformation info) {
        long expireMillis;
        try {
            expireMillis = Long.parseLong(info.expireDate.trim()) * 1000L;
        } catch (Exception e) {
            expireMillis = 0;
        }
        return (int) Math.round((startOfDay(expireMillis) - startOfDay(System.currentTimeMillis())) / (24.0 * 3600 * 1000));
    }

    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
