package com.pelsavio.tmmssuite.email;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Waits for the ring. The health check clears the anti-theft "permission ready" flag when camera,
 * storage or device admin is missing; the main screen's lost-device card reads it as "remote
 * locate ready". Both must be the one stored value.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void remoteLocateIsReadyUntilTheHealthCheckFindsAPermissionMissing() {
        AppPrefs.init(RuntimeEnvironment.getApplication());
        assertTrue(AppPrefs.isRemoteLocateReady());
        AppPrefs.setAntiTheftPermissionReady(false);
        assertFalse(AppPrefs.isRemoteLocateReady());
    }
}
