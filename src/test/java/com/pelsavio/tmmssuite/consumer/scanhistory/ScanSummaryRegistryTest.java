package com.pelsavio.tmmssuite.consumer.scanhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.RemainingTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The dashboard summaries: scan and block records stored in usage_counter.db come back from
 * ScanSummaryRegistry as the counts and spans the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanSummaryRegistryTest {

    @Test
    public void storedScanAndBlockRecordsBecomeTheDashboardCounts() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = UsageCounterDbHelper.getInstance().getWritableDatabase();
        db.delete(UsageCounterDbHelper.TABLE_VIRUS_SCAN, null, null);
        db.delete(UsageCounterDbHelper.TABLE_SAFEBROWSING, null, null);
        long now = System.currentTimeMillis();
        ReminderScheduler virus = ReminderScheduler.getWindowStartSeconds();
        virus.insertRecord(now - 3 * 86400000L - 60000, 120, 2, 0, 0);
        virus.insertRecord(now - 3600000L, 80, 1, 0, 0);
        virus.insertRecord(now, 0, 0, 0, 1);
        SafeSurfHistory.getWindowStartSeconds().insertRecord(now, 5, 2, 0, 0);

        ScanSummaryRegistry.populate(context);

        RemainingTime scanned = ScanSummaryRegistry.get("threat_count_summary");
        assertEquals(200, scanned.getValue());
        assertEquals(context.getString(R.string.day_plural, 3), scanned.getDisplayText(context));
        assertEquals(1, ScanSummaryRegistry.get("threat_fix_summary").getValue());
        assertEquals(5, ScanSummaryRegistry.get("safe_surf_count_summary").getValue());
        assertEquals(2, ScanSummaryRegistry.get("safe_surf_concern_summary").getValue());
        assertNull(ScanSummaryRegistry.get("pay_guard_issue_summary"));
    }
}
