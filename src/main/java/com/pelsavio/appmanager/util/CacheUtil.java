package com.pelsavio.appmanager.util;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Reads the cache size of an installed app from the system's storage statistics (needs usage
 * access); throws when the statistics cannot be read.
 */
public class CacheUtil {
    private final Context context;

    public CacheUtil(Context context) {
        this.context = context;
    }

    public long getCacheSize(String packageName) throws Exception {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
        StorageStatsManager stats = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        return stats.queryStatsForUid(info.storageUuid, info.uid).getCacheBytes();
    }
}
