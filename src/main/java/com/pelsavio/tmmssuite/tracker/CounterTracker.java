package com.pelsavio.tmmssuite.tracker;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the usage counters the analytics service collects (not rebuilt): counts in memory,
 * written to the log and reset on each flush.
 */
public class CounterTracker {
    private static final Map<String, Integer> counters = new HashMap<String, Integer>();

    private static synchronized void increment(String name) {
        Integer count = counters.get(name);
        counters.put(name, count == null ? 1 : count + 1);
    }

    public static void trackClientHello() {
        increment("vpn_client_hello");
    }

    public static void trackHostName() {
        increment("vpn_host_name");
    }

    public static void incrementPageCount(String packageName) {
        increment("page:" + packageName);
    }

    public static void incrementUrlCount(String packageName) {
        increment("url:" + packageName);
    }

    public static void countResult(boolean blocked, boolean countable) {
        increment("result:" + blocked + ":" + countable);
    }

    public static void countEvent(boolean shown) {
        increment("event:" + shown);
    }

    public static void countOtherEvent(boolean shown) {
        increment("other_event:" + shown);
    }

    public static synchronized void flushCounters(Context context) {
        Logger.debug("TMMS.CounterTracker", "counters " + counters);
        counters.clear();
    }
}
