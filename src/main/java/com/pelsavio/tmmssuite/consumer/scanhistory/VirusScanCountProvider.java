/*
 * Singleton count provider whose lookupCounts delegates to the virus-scan store's fetchCounts,
 * returning null when that store is unavailable.
 */
package com.pelsavio.tmmssuite.consumer.scanhistory;

import java.util.Map;

public class VirusScanCountProvider extends ScanCountProvider {

    private static VirusScanCountProvider instance = new VirusScanCountProvider();

    private VirusScanCountProvider() {
    }

    public static VirusScanCountProvider getInstance() {
        return instance;
    }

    @Override
    protected Map<String, Integer> lookupCounts(int lastXdays, String timeOfDay) {
        Map<String, Integer> results = null;
        // getWindowStartSeconds returns the virus-scan store's eagerly created singleton instance.
        ReminderScheduler reminderScheduler = ReminderScheduler.getWindowStartSeconds();
        if (reminderScheduler != null) {
            results = reminderScheduler.fetchCounts(lastXdays, timeOfDay);
        }
        return results;
    }
}
