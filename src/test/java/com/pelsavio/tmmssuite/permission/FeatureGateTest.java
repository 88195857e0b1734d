package com.pelsavio.tmmssuite.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureType;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Waits for the ring (FeatureGate, LicenseManager, PreferenceHelper): the licence, stored
 * encrypted by PreferenceHelper, decides which features open.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureGateTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void storeLicence(String bizType, long expireSeconds) {
        PreferenceHelper.getInstance(app).setLicenseStatus(new NetworkJobManager.LicenseInformation(
                "0", bizType, String.valueOf(expireSeconds), "0"));
    }

    @Test
    public void nothingOpensWithoutLicenceOrEula() {
        // The licence helper and its cache live for the process, not for one test's Application.
        storeLicence("", 0);
        PreferenceHelper.getInstance(app).setEulaAccepted(false);
        assertFalse(FeatureGate.isFeatureEnabled(app, FeatureType.THREAT_SCAN));
        assertFalse(FeatureGate.isFeatureEnabled(app, FeatureType.LOST_DEVICE_PROTECTION));
    }

    @Test
    public void validLicenceOpensEverythingAndExpiredOneOnlyTheBasics() {
        long now = System.currentTimeMillis() / 1000;
        storeLicence("F", now + 30L * 86400);
        assertTrue(FeatureGate.isFeatureEnabled(app, FeatureType.LOST_DEVICE_PROTECTION));
        assertTrue(FeatureGate.isFeatureEnabled(app, FeatureType.PAY_GUARD));

        storeLicence("F", now - 86400);
        assertTrue(FeatureGate.isFeatureEnabled(app, FeatureType.THREAT_SCAN));
        assertFalse(FeatureGate.isFeatureEnabled(app, FeatureType.LOST_DEVICE_PROTECTION));
        assertFalse(FeatureGate.isFeatureEnabled(app, FeatureType.PAY_GUARD));
    }
}
