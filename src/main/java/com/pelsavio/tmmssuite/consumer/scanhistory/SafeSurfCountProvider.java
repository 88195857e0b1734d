/*
 * Singleton count provider whose lookupCounts delegates to the safe-surf history store's
 * fetchCounts, returning null when that store is unavailable.
 */
package com.pelsavio.tmmssuite.consumer.scanhistory;

import java.util.Map;

public class SafeSurfCountProvider extends ScanCountProvider {

    private static SafeSurfCountProvider instance = new SafeSurfCountProvider();

    private SafeSurfCountProvider() {
    }

    public static SafeSurfCountProvider getInstance() {
        return instance;
    }

    @Override
    protected Map<String, Integer> lookupCounts(int lastXdays, String timeOfDay) {
        Map<String, Integer> results = null;
        // getWindowStartSeconds returns the history store's eagerly built singleton.
        SafeSurfHistory safeSurfHistory = SafeSurfHistory.getWindowStartSeconds();
        if (safeSurfHistory != null) {
            results = safeSurfHistory.fetchCounts(lastXdays, timeOfDay);
        }
        return results;
    }
}
