package com.pelsavio.tmmssuite.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureState;
import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureType;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The licence the features rest on: which features a valid, an expired and a missing licence
 * give, and on which days the expiry alert opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {
    private static final long DAY = 86400;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void storeLicence(String bizType, long expireSeconds) {
        PreferenceHelper.getInstance(app).setLicenseStatus(
                new NetworkJobManager.LicenseInformation("", bizType, String.valueOf(expireSeconds), "0"));
    }

    @Test
    public void validLicenceEnablesAllAndExpiredKeepsOnlyTheBasicFeatures() {
        long now = System.currentTimeMillis() / 1000;
        storeLicence("F", now + 30 * DAY);
        assertFalse(LicenseManager.isExpired(app));
        assertEquals(FeatureState.ENABLE, LicenseManager.getFeatureState(FeatureType.LOST_DEVICE_PROTECTION, app));

        storeLicence("F", now - 60 * DAY);
        assertTrue(LicenseManager.isExpired(app));
        assertEquals(FeatureState.ENABLE, LicenseManager.getFeatureState(FeatureType.THREAT_SCAN, app));
        assertEquals(FeatureState.DISABLE, LicenseManager.getFeatureState(FeatureType.LOST_DEVICE_PROTECTION, app));
        assertEquals(FeatureState.DISABLE, LicenseManager.getFeatureState(FeatureType.CONTENT_SHIELD, app));
    }

    @Test
    public void withoutServerLicenceOnlyTheAcceptedEulaEnablesFeatures() {
        storeLicence("", 0);
        assertEquals(FeatureState.DISABLE, LicenseManager.getFeatureState(FeatureType.THREAT_SCAN, app));
        PreferenceHelper.getInstance(app).setEulaAccepted(true);
        assertEquals(FeatureState.ENABLE, LicenseManager.getFeatureState(FeatureType.THREAT_SCAN, app));
        assertEquals(FeatureState.DISABLE, LicenseManager.getFeatureState(FeatureType.LOST_DEVICE_PROTECTION, app));
    }

    @Test
    public void expiryAlertOpensOnTheExpiryDayAndEightDaysAfter() {
        long now = System.currentTimeMillis() / 1000;
        storeLicence("T", now + 3 * DAY);
        LicenseAlertLauncher.showLicenseAlert(app);
        assertNull(shadowOf(app).getNextStartedActivity());

        storeLicence("T", now);
        LicenseAlertLauncher.showLicenseAlert(app);
        Intent today = shadowOf(app).getNextStartedActivity();
        assertEquals(LicenseAlertDialog.class.getName(), today.getComponent().getClassName());
        assertEquals(0, today.getIntExtra("LICENSE_EXPIRE_DAY", 99));

        storeLicence("T", now - 8 * DAY);
        LicenseAlertLauncher.showLicenseAlert(app);
        assertEquals(-8, shadowOf(app).getNextStartedActivity().getIntExtra("LICENSE_EXPIRE_DAY", 99));
    }
}
