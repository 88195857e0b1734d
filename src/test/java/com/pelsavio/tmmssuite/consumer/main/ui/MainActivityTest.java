package com.pelsavio.tmmssuite.consumer.main.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.scanner.ScanSummaryHistoryActivity;
import com.pelsavio.tmmssuite.consumer.scanner.threat.FirstScanAlert;
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The main screen's Security Scan card and status open the scanner's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private static Intent next(Class<?> activity) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!activity.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void okStatusOpensThreatScanSummaries() {
        MainActivity main = Robolectric.buildActivity(TmmsSuiteComMainEntry.class).setup().get();

        main.findViewById(R.id.ly_status_ok).performClick();

        assertEquals(1, next(ScanSummaryHistoryActivity.class).getIntExtra("scan_summary_risk_type", 0));
    }

    @Test
    public void securityScanCardOffersTheFirstScanOnce() {
        MainActivity main = Robolectric.buildActivity(TmmsSuiteComMainEntry.class).setup().get();

        new MainClickListener(main, 1).onClick(null);
        Robolectric.buildActivity(FirstScanAlert.class, next(FirstScanAlert.class)).setup();
        new MainClickListener(main, 1).onClick(null);

        next(ThreatScannerMain.class);
    }
}
