package com.pelsavio.tmmssuite.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The licence expiry rule LicenseAdapter.isExpired and the licence requests use.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityUtilTest {

    @Test
    public void licenceExpiresAtItsDateAndUnreadableDatesCountAsExpired() {
        long now = System.currentTimeMillis() / 1000;
        assertTrue(ActivityUtil.isExpired(RuntimeEnvironment.getApplication(), String.valueOf(now - 60)));
        assertFalse(ActivityUtil.isExpired(RuntimeEnvironment.getApplication(), String.valueOf(now + 86400)));
        assertTrue(ActivityUtil.isExpired(RuntimeEnvironment.getApplication(), ""));
        assertTrue(ActivityUtil.isExpired(RuntimeEnvironment.getApplication(), "2099-01-01"));
        assertTrue(ActivityUtil.isExpired(RuntimeEnvironment.getApplication(), null));
    }
}
