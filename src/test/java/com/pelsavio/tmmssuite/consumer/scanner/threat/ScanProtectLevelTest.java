package com.pelsavio.tmmssuite.consumer.scanner.threat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.mars.marssdk.scan.ScanResult;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.db.PrivacyApprovedDb;
import com.pelsavio.tmmssuite.antimalware.db.ScanLogDbHelper;
import com.pelsavio.tmmssuite.antimalware.pattern.MarsResultStore;
import com.pelsavio.tmmssuite.antimalware.scan.MalwareScanDatabase;
import com.pelsavio.tmmssuite.antimalware.scan.ScanAgent;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.email.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The scanner's protection level: the icon above a level's name selects that level, its description and count. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the tabs' AutoAjustSizeTextView sizes its text by measuring it
public class ScanProtectLevelTest {

    @Before
    public void appContext() {
        DataMap map = new DataMap();
        map.set(AppKeys.appContextKey, RuntimeEnvironment.getApplication());
        ActionRunner.setDataMap(map);
    }

    @After
    public void defaultLevel() {
        AppPrefs.setScanProtectLevel(2);
    }

    @Test
    public void tappingTheIconAboveHighSelectsHigh() {
        ThreatScannerMain screen = Robolectric.buildActivity(ThreatScannerMain.class).setup().get();
        TextView high = (TextView) screen.findViewById(R.id.safe_surf_level_0);

        ((ViewGroup) high.getParent()).getChildAt(0).performClick();

        assertEquals(screen.getString(R.string.level_2), high.getText().toString());
        assertTrue(high.getTypeface().isBold());
    }

    @Test
    public void eachLevelShowsItsOwnDescription() {
        ThreatScannerMain screen = Robolectric.buildActivity(ThreatScannerMain.class).setup().get();
        int[][] levels = {{R.id.safe_surf_level_0, R.string.pkgInstaller_info_maximum}, // High: level 1, the widest
                {R.id.safe_surf_level_1, R.string.pkgInstaller_info_medium}, {R.id.safe_surf_level_2, R.string.pkgInstaller_info_low}};
        for (int[] level : levels) {
            ((ViewGroup) screen.findViewById(level[0]).getParent()).getChildAt(0).performClick();
            assertEquals(screen.getString(level[1]), ((TextView) screen.findViewById(R.id.scan_level_description)).getText().toString());
        }
    }

    @Test
    public void levelChosenAfterAScanKeepsItsThreatCounted() {
        for (Class<?> c : new Class<?>[] {ScanLogDbHelper.class, MalwareScanDatabase.class, MarsResultStore.class, PrivacyApprovedDb.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null); // the app's singletons outlive a test's Application
        }
        PackageInfo fakeBank = new PackageInfo();
        fakeBank.packageName = "test.malware.fakebank";
        fakeBank.applicationInfo = new ApplicationInfo();
        fakeBank.applicationInfo.packageName = fakeBank.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fakeBank);
        ScanAgent scan = ScanAgent.createInstance(7); // the engine's verdicts on the scan it was handed
        scan.onScanResult(new ScanResult("/data/app/test.malware.fakebank.apk", "test.malware.fakebank", "TROJ:Fake Bank"));
        scan.onScanCompleted(1);
        ThreatScannerMain screen = Robolectric.buildActivity(ThreatScannerMain.class).setup().get();

        ((ViewGroup) screen.findViewById(R.id.safe_surf_level_0).getParent()).getChildAt(0).performClick(); // High
        assertEquals(1, AppPrefs.getScanTotalRisks());
    }
}
