package com.pelsavio.tmmssuite.consumer.scanhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** The usage counters: rows stored per scan or check, read back per full day for the usage report. */
@RunWith(RobolectricTestRunner.class)
public class ScanRecordStoreTest {

    @Test
    public void storesRecordsAndCountsThemPerFullDay() {
        DataMap map = new DataMap();
        map.set(AppKeys.appContextKey, RuntimeEnvironment.getApplication());
        ActionRunner.setDataMap(map);
        long now = System.currentTimeMillis();
        long twoDaysAgo = now - 2 * 86400000L;
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(twoDaysAgo));

        // The social privacy scanner's records: scans, concerns, high-risk concerns, fixes.
        ScanPrivacyConsumer privacy = ScanPrivacyConsumer.getWindowStartSeconds();
        assertTrue(privacy.insertRecord(twoDaysAgo, 1, 3, 2, 0));
        assertTrue(privacy.insertRecord(now, 1, 7, 7, 4));
        assertFalse("negative counts are refused", privacy.insertRecord(now, 1, -1, 0, 0));

        // Today is not a full day yet, so only the row of two days ago is counted.
        assertEquals(1, privacy.fetchCounts(3, "localtime").size());
        assertEquals(Integer.valueOf(3), privacy.fetchCounts(3, "localtime").get(day));
        assertEquals(Integer.valueOf(2), privacy.getHighRiskStats(3, "localtime").get(day));
        assertEquals(Integer.valueOf(1), privacy.countsForDays(3).get(day));
        assertTrue("a window of one day ends before the row", privacy.fetchCounts(1, "localtime").isEmpty());
        assertNull(privacy.fetchCounts(0, "localtime"));

        Map<String, String> fixed = privacy.getFixedSummary();
        assertEquals(String.valueOf(now / 1000 * 1000), fixed.get("4"));

        // Safe surfing: checks and blocks, reported through its count provider; it has no fixes.
        SafeSurfHistory safeSurf = SafeSurfHistory.getWindowStartSeconds();
        assertTrue(safeSurf.insertRecord(twoDaysAgo, 10, 2, 0, 0));
        assertEquals(Integer.valueOf(10), safeSurf.countsForDays(3).get(day));
        assertEquals(Integer.valueOf(2), SafeSurfCountProvider.getInstance().countsForDays(3).get(day));
        assertNull(safeSurf.getFixedSummary());
        assertTrue(SafeSurfCountProvider.getInstance().countsForDays(1).isEmpty());
    }
}
