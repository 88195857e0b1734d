package com.pelsavio.tmmssuite.consumer.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.scanner.ScanSummaryHistoryActivity;
import com.pelsavio.tmmssuite.consumer.scanner.threat.FirstScanAlert;
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's Security Scan card and status open the scanner's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private static Intent next(Class<?> activity) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !activity.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    @Test
    public void okStatusOpensThreatScanSummaries() {
        MainActivity main = Robolectric.buildActivity(TmmsSuiteComMainEntry.class).setup().get();

        main.findViewById(R.id.ly_status_ok).performClick();

        assertEquals(1, next(ScanSummaryHistoryActivity.class).getIntExtra("scan_summary_risk_type", 0));
    }

    /** The card offers the first scan; once offered, it opens the scanner and the status leaves "ready". */
    @Test
    public void securityScanCardOffersTheFirstScanOnce() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).setEulaAccepted(true);
        AppPrefs.setFirstScanAlert(false);
        ActivityController<TmmsSuiteComMainEntry> controller = Robolectric.buildActivity(TmmsSuiteComMainEntry.class).setup();
        MainActivity main = controller.get();
        assertEquals("Everything is ready", ((TextView) main.findViewById(R.id.tv_status_ok)).getText().toString());
        assertEquals("Security Scan", ((TextView) main.findViewById(R.id.tv_feature_name)).getText().toString());
        View card = main.findViewById(R.id.ll_feature_card);

        card.performClick();
        Intent offer = next(FirstScanAlert.class);
        assertNotNull(offer);
        Robolectric.buildActivity(FirstScanAlert.class, offer).setup();
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_status_fix).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ly_status_ok).getVisibility());

        card.performClick();
        assertNotNull(next(ThreatScannerMain.class));
    }
}
