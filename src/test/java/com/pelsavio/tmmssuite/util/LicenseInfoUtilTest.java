package com.pelsavio.tmmssuite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsavio.tmmssuite.service.NetworkJobManager;

import org.junit.Test;

/**
 * Waits for the ring (NetworkJobManager): LicenseAlertLauncher shows the licence alert on the
 * expire day (0) and eight days after it (-8).
 */
public class LicenseInfoUtilTest {

    private static int diff(long secondsFromNow) {
        long expire = System.currentTimeMillis() / 1000 + secondsFromNow;
        return LicenseInfoUtil.getExpireDayDiff(
                new NetworkJobManager.LicenseInformation("0", "F", String.valueOf(expire), "0"));
    }

    @Test
    public void expireDayCountsInCalendarDays() {
        assertEquals(0, diff(0));
        assertEquals(-8, diff(-8L * 86400));
        assertEquals(30, diff(30L * 86400));
        // an unreadable date counts as long past, never as a licence still running
        assertTrue(LicenseInfoUtil.getExpireDayDiff(
                new NetworkJobManager.LicenseInformation("0", "F", "not a date", "0")) < -10000);
    }
}
