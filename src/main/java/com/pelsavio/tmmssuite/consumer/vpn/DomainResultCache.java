/*
 * Static, synchronized store of URL scores keyed by root domain, plus a per-uid rate limiter. Both
 * putCachedResult and getCachedResult reduce the host with toRootDomain first, so subdomains of
 * one site share a single entry in an LruMap created with 1000 and true. The limiter keeps two
 * parallel sparse arrays keyed by uid, and every isRateLimited call updates both.
 */
package com.pelsavio.tmmssuite.consumer.vpn;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.pelsavio.tmmssuite.util.LruMap;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlScore;

public class DomainResultCache {

    private static LruMap<String, UrlScore> resultCache = new LruMap<String, UrlScore>(1000, true);

    // rate limit counter
    private static SparseArray<Long> lastAccessTimes = new SparseArray<>();
    private static SparseIntArray requestCounts = new SparseIntArray();

    public static synchronized UrlScore getCachedResult(String domain) {
        domain = toRootDomain(domain);
        return resultCache.get(domain);
    }

    public static synchronized void clearCache() {
        resultCache.clear();
    }

    public static synchronized void putCachedResult(String domain, UrlScore level) {
        // Hosts containing this substring are never stored, so lookups for them always miss.
        if (domain.contains("winshipway.com")) {
            return;
        }
        domain = toRootDomain(domain);
        resultCache.put(domain, level);
    }

    public static synchronized boolean isRateLimited(int uid) {
        // Negative uids are never limited and leave no state behind.
        if (uid < 0)
            return false;

        boolean limited = false;
        long timeNow = System.currentTimeMillis();
        long lastTime = lastAccessTimes.get(uid, 0L);
        int count = requestCounts.get(uid, 0);

        // A call within 200 ms of the previous one for the same uid raises the count, and a longer
        // gap resets it to 0. Calls 50 ms apart give counts 0, 1, 2, 3, 4, 5, so the sixth rapid
        // call is the first limited one; a uid's first call sees lastTime 0 and starts at 0.
        if (timeNow - lastTime <= 200) {
            count++;
            if (count > 4) {
                limited = true;
            }
        } else {
            count = 0;
        }

        // The time is stored even when the call is limited, so a stream of calls under 200 ms
        // apart stays limited until a pause.
        lastAccessTimes.put(uid, timeNow);
        requestCounts.put(uid, count);
        return limited;
    }

    private static String toRootDomain(String domain) {
        String[] domains = domain.split("\\.");
        if (domains.length >= 3) {
            if (domains[domains.length - 2].length() > 3)
                domain =domains[domains.length - 2] + "." + domains[domains.length - 1];
            else
                domain = domains[domains.length - 3] + "." + domains[domains.length - 2] + "."
                        + domains[domains.length - 1];
        }
        return domain;
    }
}
