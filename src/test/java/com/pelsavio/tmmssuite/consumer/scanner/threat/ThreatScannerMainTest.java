package com.pelsavio.tmmssuite.consumer.scanner.threat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.scan.ConflictDialog;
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

/** Update now while the scanner's scan runs says that a scan is running. */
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
}
