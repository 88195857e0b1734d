package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.MarsScanHelper;
import com.pelsavio.tmmssuite.antimalware.db.PrivacyApprovedDb;
import com.pelsavio.tmmssuite.antimalware.db.ScanLogDbHelper;
import com.pelsavio.tmmssuite.antimalware.pattern.MarsResultStore;
import com.pelsavio.tmmssuite.antimalware.scan.MalwareScanDatabase;
import com.pelsavio.tmmssuite.antimalware.scan.ScanAgent;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.email.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;

/** A scan found Fake Bank and SMS Thief; trusting or uninstalling one leaves 1 on every screen. */
@RunWith(RobolectricTestRunner.class)
public class ThreatRecountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ScanningResultActivity> result;

    @Before
    public void twoThreatsFound() {
        for (Class<?> c : new Class<?>[] {ScanLogDbHelper.class, MalwareScanDatabase.class, MarsResultStore.class, PrivacyApprovedDb.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null); // the app's singletons outlive a test's Application
        }
        DataMap map = new DataMap();
        map.set(AppKeys.appContextKey, app);
        ActionRunner.setDataMap(map);
        for (String[] threat : new String[][] {{"test.malware.fakebank", "Fake Bank"}, {"test.malware.smsthief", "SMS Thief"}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = threat[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = threat[0];
            info.applicationInfo.sourceDir = "/data/app/" + threat[0] + ".apk";
            shadowOf(app.getPackageManager()).installPackage(info);
            MalwareScanDatabase.getInstance(app).insert(threat[0], threat[1], MalwareScanDatabase.TYPE_APP, "TROJ:" + threat[1]);
        }
        AppPrefs.setScanTotalRisks(2);
        result = Robolectric.buildActivity(ScanningResultActivity.class, new Intent()).setup();
    }

    /** Back on the result screen: its summary, and the count the scanner and the main card show. */
    private void assertOneThreatLeft() {
        shadowOf(Looper.getMainLooper()).idle();
        result.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.scan_result_threats_found, 1),
                ((TextView) result.get().findViewById(R.id.tv_scan_result_summary)).getText().toString());
        assertEquals(1, AppPrefs.getScanTotalRisks());
    }

    @Test
    public void trustedThreatIsNoLongerCounted() {
        shadowOf((ListView) result.get().findViewById(R.id.lv_scan_result)).performItemClick(0);
        Intent detail = shadowOf(result.get()).getNextStartedActivity();
        Robolectric.buildActivity(ScanDetailActivity.class, detail).setup().get().findViewById(R.id.threat_action_approve).performClick();
        assertOneThreatLeft();
    }

    @Test
    public void uninstalledThreatIsNoLongerCounted() {
        result.get().findViewById(R.id.btn_scan_result_resolve).performClick();
        Robolectric.buildActivity(AdviceUninstallResult.class, shadowOf(result.get()).getNextStartedActivity()).setup();
        shadowOf(app.getPackageManager()).removePackage("test.malware.fakebank"); // the system's uninstall
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:test.malware.fakebank")));
        assertOneThreatLeft();
    }

    @Test
    public void folderPickedInTheSystemPickerOnRetryKeepsTheAdviceScreen() {
        result.get().findViewById(R.id.btn_scan_result_resolve).performClick();
        AdviceUninstallResult advice = Robolectric.buildActivity(AdviceUninstallResult.class,
                shadowOf(result.get()).getNextStartedActivity()).setup().get();
        Intent picked = new Intent().setData(Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A"));
        ReflectionHelpers.callInstanceMethod(advice, "onActivityResult", ClassParameter.from(int.class, 20),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, picked));
        assertFalse(advice.isFinishing());
    }

    @Test
    public void threatUninstalledFromItsDetailScreenIsNoLongerCounted() {
        shadowOf((ListView) result.get().findViewById(R.id.lv_scan_result)).performItemClick(0);
        ScanDetailActivity detail = Robolectric.buildActivity(ScanDetailActivity.class, shadowOf(result.get()).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.threat_action_uninstall).performClick();
        Intent uninstall = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        shadowOf(app.getPackageManager()).removePackage(uninstall.getData().getSchemeSpecificPart()); // the user's OK
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, uninstall.getData()));
        assertOneThreatLeft();
    }

    @Test
    public void threatOfAnAppUninstalledInSettingsLeavesAtTheNextScan() throws Exception {
        shadowOf(app.getPackageManager()).removePackage("test.malware.fakebank");
        MarsScanHelper.configure(app);
        assertTrue(MarsScanHelper.initializeModules(app));
        Files.write(new File(MarsScanHelper.getPatternFolder(), "mars.ptn").toPath(),
                "version=1.001\ntest.malware.smsthief\tTROJ:SMS Thief\n".getBytes("UTF-8"));
        ScanAgent.createInstance(7).startScan();
        for (int i = 0; i < 500 && !ScanAgent.getInstance().isFinished(); i++) {
            Thread.sleep(20);
        }
        assertOneThreatLeft();
    }
}
