/*
 * Keeps, for each IP address string, the host names seen for it, in a static map guarded by the
 * singleton's synchronized methods. addName records lowercased names with the most recently used
 * name last, and getNames hands back a copy. The map never holds more than 2000 addresses, because
 * a full map drops one address before each insert.
 */
package com.pelsavio.trendvpn.cache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

import kotlin.collections.CollectionsKt;

public final class DnsCache {
    private static int maxSize = 2000;

    public static final DnsCache instance = new DnsCache();
    private static TreeMap<String, ArrayList<String>> sMap = new TreeMap<String, ArrayList<String>>();

    private DnsCache() {
    }

    public final synchronized ArrayList<String> getNames(String ip) {
        ArrayList<String> names = sMap.get(ip);
        // A copy is returned so that callers can read or change the list outside the lock without
        // altering the cached one; null means the address was never added.
        return names == null ? null : new ArrayList<String>(names);
    }

    public final synchronized void addName(String ip, String name) throws Exception {
        if (sMap.size() >= maxSize) {
            // Evict the entry with the smallest key
            Set<String> keys = sMap.keySet();
            ArrayList<String> arrayList = sMap.get(CollectionsKt.elementAt(keys, 0));
            arrayList.clear();
            sMap.remove(CollectionsKt.elementAt(keys, 0));
        }
        ArrayList<String> arrayName = sMap.get(ip);
        // An empty or null name still creates an empty entry for the address.
        if (arrayName == null) {
            arrayName = new ArrayList<String>();
            sMap.put(ip, arrayName);
        }

        if (!TextUtils.isEmpty(name)) {
            name = name.toLowerCase();
            // Keep the most recently added name at the end of the list
            int index = arrayName.indexOf(name);
            if (index < 0)
                arrayName.add(name);
            else if (index != arrayName.size() - 1) {
                arrayName.remove(name);
                arrayName.add(name);
            }
        }
    }
}
