package com.pelsavio.tmmssuite.consumer.scanner.threat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog;
import com.pelsavio.tmmssuite.antimalware.settings.ScanSettings;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.email.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The scanner's update tab: Update now while a scan runs says so; the Wi-Fi only row goes with automatic update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the tabs' AutoAjustSizeTextView sizes its text by measuring it
public class ThreatScannerMainTest {

    @Test
    public void updateNowDuringAScanSaysAScanIsRunning() {
        DataMap map = new DataMap();
        map.set(AppKeys.appContextKey, RuntimeEnvironment.getApplication());
        ActionRunner.setDataMap(map);
        AppPrefs.setIsScanning(true);
        ThreatScannerMain screen = Robolectric.buildActivity(ThreatScannerMain.class).setup().get();

        screen.findViewById(R.id.btn_do_update).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!ConflictDialog.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Robolectric.buildActivity(ConflictDialog.class, next).setup();
        assertEquals(screen.getString(R.string.conflict_scan_running),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void wifiOnlyRowHidesWithAutomaticUpdateOff() {
        DataMap map = new DataMap();
        map.set(AppKeys.appContextKey, RuntimeEnvironment.getApplication());
        ActionRunner.setDataMap(map);
        ReflectionHelpers.setStaticField(ScanSettings.class, "instance", null); // this phone's settings: automatic update on
        ThreatScannerMain screen = Robolectric.buildActivity(ThreatScannerMain.class).setup().get();
        View wifiOnly = screen.findViewById(R.id.cb_only_wifi);
        assertTrue(wifiOnly.isShown());

        screen.findViewById(R.id.cb_autoupdate).performClick();
        assertFalse(wifiOnly.isShown());
        assertFalse(screen.findViewById(R.id.tv_only_wifi_desc).isShown());
        screen.findViewById(R.id.cb_autoupdate).performClick(); // on again, as it was
    }
}
