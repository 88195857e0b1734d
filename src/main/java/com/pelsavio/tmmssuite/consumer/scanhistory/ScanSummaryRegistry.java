package com.pelsavio.tmmssuite.consumer.scanhistory;

import android.content.Context;

import com.pelsavio.tmmssuite.consumer.main.ui.RemainingTime;

import java.util.HashMap;
import java.util.Map;

/**
 * The dashboard's counters, read from the usage counter stores by populate (off the UI thread)
 * and looked up by name: a count and the time it spans (threats found since the last scan, fixed,
 * apps scanned; sites blocked and checked; social privacy concerns and fixes). A name without
 * data gives null.
 */
public class ScanSummaryRegistry {
    private static final Map<String, RemainingTime> summaries = new HashMap<String, RemainingTime>();

    public static synchronized RemainingTime get(String name) {
        return summaries.get(name);
    }

    public static void populate(Context context) {
        ReminderScheduler virus = ReminderScheduler.getWindowStartSeconds();
        SafeSurfHistory safeSurf = SafeSurfHistory.getWindowStartSeconds();
        ScanPrivacyConsumer privacy = ScanPrivacyConsumer.getWindowStartSeconds();
        Map<String, RemainingTime> found = new HashMap<String, RemainingTime>();
        found.put("threat_last_scan_summary", RemainingTime.fromMap(virus.getLastScanInfo(context), false));
        found.put("threat_fix_summary", RemainingTime.fromMap(virus.getFixedSummary(), false));
        found.put("threat_count_summary", RemainingTime.fromMap(virus.getTotalSince(virus.countColumn()), false));
        found.put("safe_surf_concern_summary", RemainingTime.fromMap(safeSurf.getTotalSince(safeSurf.concernColumn()), false));
        found.put("safe_surf_count_summary", RemainingTime.fromMap(safeSurf.getTotalSince(safeSurf.countColumn()), false));
        found.put("fpsa_last_scan_summary", RemainingTime.fromMap(privacy.getTotalSince(privacy.concernColumn()), false));
        found.put("fpsa_fix_summary", RemainingTime.fromMap(privacy.getFixedSummary(), false));
        synchronized (ScanSummaryRegistry.class) {
            summaries.clear();
            summaries.putAll(found);
        }
    }
}
