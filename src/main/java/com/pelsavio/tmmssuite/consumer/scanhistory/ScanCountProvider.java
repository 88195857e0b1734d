package com.pelsavio.tmmssuite.consumer.scanhistory;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-day counts of one kind for the usage report; the subclass picks the store and column.
 */
public abstract class ScanCountProvider {

    protected abstract Map<String, Integer> lookupCounts(int lastXdays, String timeOfDay);

    /** The counts of the last days days by local day, empty when there are none. */
    public Map<String, Integer> countsForDays(int days) {
        Map<String, Integer> counts = lookupCounts(days, "localtime");
        return counts == null ? new HashMap<String, Integer>() : counts;
    }
}
