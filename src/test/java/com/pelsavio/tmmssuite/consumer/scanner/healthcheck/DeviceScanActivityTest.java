package com.pelsavio.tmmssuite.consumer.scanner.healthcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelsavio.tmmssuite.antimalware.MarsScanHelper;
import com.pelsavio.tmmssuite.antimalware.scan.ScanAgent;
import com.pelsavio.tmmssuite.antimalware.settings.ScanSettings;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The health check's threat scan finds nothing: the result says no threats, whatever the check's own issues. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

    /** A licensed app whose scan modules are loaded, with real-time scan off. */
    private static Application scanReady() {
        Application app = RuntimeEnvironment.getApplication();
        DataMap map = new DataMap();
        map.set(AppKeys.appContextKey, app);
        ActionRunner.setDataMap(map);
        PreferenceHelper.getInstance(app).setLicenseStatus(new NetworkJobManager.LicenseInformation(
                "0", "F", String.valueOf(System.currentTimeMillis() / 1000 + 86400), "0"));
        MarsScanHelper.configure(app);
        assertTrue(MarsScanHelper.initializeModules(app));
        ScanSettings.getInstance().put(ScanSettings.rtScan, false);
        return app;
    }

    @Test
    public void storesTheThreatsFoundAndTheScanTimeNotTheCheckIssues() throws Exception {
        Application app = scanReady();
        AppPrefs.setScanTotalRisks(3);
        AppPrefs.setHealthCheckIssues(0); // the result page stores the count of checks run

        Robolectric.buildActivity(DeviceScanActivity.class).setup();
        for (int i = 0; i < 300 && AppPrefs.getHealthCheckIssues() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        assertEquals(0, AppPrefs.getScanTotalRisks());
        assertTrue(System.currentTimeMillis() - AppPrefs.getLastThreatScanTime() < 60000);
    }

    @Test
    public void securityScanFinishedInTheBackgroundOpensItsOwnResultOnReturn() throws Exception {
        Application app = scanReady();

        Robolectric.buildActivity(Activity.class).setup().pause().stop(); // the user has gone to the home screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ActivityController<DeviceScanActivity> scan = Robolectric.buildActivity(DeviceScanActivity.class,
                new Intent(app, DeviceScanActivity.class).putExtra("is_source", "security_scan")).create().start();
        for (int i = 0; i < 300 && !ScanAgent.getInstance().isFinished(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        scan.stop().restart(); // back to the app

        Intent opened = shadowOf(scan.get()).getNextStartedActivity();
        assertEquals(ScanningResultActivity.class.getName(), opened.getComponent().getClassName());
    }
}
