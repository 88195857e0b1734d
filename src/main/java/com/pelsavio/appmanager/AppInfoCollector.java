/*
 * Walks the installed packages on a background thread, turns each trackable one into a
 * RecentAppItem and hands it to a Callback, then signals the end of the run. For each package it
 * takes the larger of the AppFreqDatabase time and the system usage stats gathered at the start of
 * the run. stopCollecting clears a flag that the loop checks before each package; the callback
 * still gets onCollectionFinished. setCallback should be called before startCollecting, because
 * the worker thread reads the callback field as it goes.
 */
package com.pelsavio.appmanager;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelsavio.appmanager.model.RecentAppItem;
import com.pelsavio.appmanager.util.CacheUtil;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.util.LogTags;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

// This class converts package info into app items
public class AppInfoCollector {

    // True on API level 14 and above
    public static final boolean supportsUsageStats = Build.VERSION.SDK_INT >= 14;

    private static final String TAG = LogTags.makeTag(AppInfoCollector.class);

    /**
     * Held softly, and every use reads the context through get().
     */
    private SoftReference<Context> contextRef;
    private PackageManager packageManager;

    /**
     * Replaced at the start of each run; it is null below API 21 or when no context is available.
     */
    private Map<String, UsageStats> usageStatsMap = null;
    private CacheUtil cacheUtil;
    /**
     * Set once any item gets a positive time, and never cleared by the code here.
     */
    private boolean hasRecentUsage = false;
    private boolean collecting = false;
    private Callback callback = null;

    public AppInfoCollector(Context context) {
        this.contextRef = new SoftReference<Context>(context);
        this.packageManager = PackageUtils.getPackageManager();
        this.cacheUtil = new CacheUtil(contextRef.get());
    }

    /**
     * Excludes this app's own package and system apps that have not been updated; every non-system
     * app is trackable.
     */
    private boolean isTrackable(ApplicationInfo appInfo) {
        // Exclude ourselves
        if (appInfo.packageName.equals(contextRef.get().getPackageName())) {
            return false;
        }
        // Exclude system apps that has not been updated
        if (PackageUtils.isSystemApp(appInfo)) {
            if (PackageUtils.isUpdatedSystemApp(appInfo)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Resolves through getLastUsedTime, which returns the CacheUtil cache size, and toAppInfo
     * stores that value as the item's cache size.
     */
    private long getAppLastUsedTime(ApplicationInfo app) {
        return getLastUsedTime(app.packageName);
    }

    @SuppressLint("NewApi")
    private long queryLastUsedTime(String packageName) {
        // The database gives -1 when it has no row, so any system time of zero or more wins the
        // max below.
        long latest = AppFreqDatabase.getInstance().getLastUsedTime(packageName);
        Logger.debug(TAG, packageName + " lastUsedTime in db: " + latest);

        if (usageStatsMap != null) {
            UsageStats usageStats = usageStatsMap.get(packageName);
            if (usageStats != null) {
                Logger.debug(TAG, packageName + " lastUsedTime in sys: " + usageStats.getLastTimeUsed());
                // Example: database 8000 and system 5000 give 8000; database -1 and system 5000
                // give 5000.
                latest = Math.max(latest, usageStats.getLastTimeUsed());
            }
        }
        return latest;
    }

    /**
     * Returns CacheUtil's cache size for the package, or 0 when that lookup throws.
     */
    public long getLastUsedTime(String packageName){
        long time = 0;

        try {
            time = cacheUtil.getCacheSize(packageName);
        }
        catch (Exception e) {
            // Ignore it.
        }
        return time;
    }

    /**
     * Returns null for null input, a missing ApplicationInfo, or a package that isTrackable
     * rejects.
     */
    public RecentAppItem toAppInfo(PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }
        if (!isTrackable(packageInfo.applicationInfo)) {
            return null;
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        RecentAppItem appInfo = new RecentAppItem();

        // Package name
        appInfo.setPkgName(applicationInfo.packageName);
        // App name
        appInfo.setAppName(String.valueOf(applicationInfo.loadLabel(packageManager)));
        // App icon
        appInfo.setIcon(applicationInfo.loadIcon(packageManager));
        // Version name
        appInfo.setVersionName(packageInfo.versionName);
        // Version code
        appInfo.setVersionCode(packageInfo.versionCode);
        // Application flags
        appInfo.setFlags(applicationInfo.flags);
        // Movable flag
        appInfo.setMovable(PackageUtils.isMovable(packageInfo));
        appInfo.setCacheSize(getAppLastUsedTime(applicationInfo));
        long lastUsedTime = queryLastUsedTime(applicationInfo.packageName);
        appInfo.setLastUsedTime(lastUsedTime);
        // Neither -1 (no row, no system stats) nor 0 counts as recent usage.
        if (lastUsedTime > 0) {
            this.hasRecentUsage = true;
        }

        Logger.debug(TAG, appInfo.toString());
        return appInfo;
    }

    @SuppressLint("NewApi")
    public Map<String, UsageStats> queryUsageStats(Context context) {
        Map<String, UsageStats> usageStatses = null;
        if (Build.VERSION.SDK_INT >= 21) {
            if (context != null) {
                // "usagestats" is the system service name behind UsageStatsManager.
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
                long time = System.currentTimeMillis();

                // The window reaches back 1471228928 ms, about 17 days, from now.
                long start = time - 1471228928L;

                // The result is written to the field and also returned, so both refer to the same
                // map.
                usageStatsMap = usageStatsManager.queryAndAggregateUsageStats(start, time);
                usageStatses = usageStatsMap;
            }
        }
        return usageStatses;
    }

    /**
     * Both methods are invoked on the worker thread, not on the caller's thread.
     */
    public interface Callback {
        void onAppInfo(RecentAppItem appInfo);

        void onCollectionFinished();
    }

    public void startCollecting() {
        this.collecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Assigning the return value means a run below API 21 or without a context leaves
                // the map null.
                usageStatsMap = queryUsageStats(contextRef.get());
                List<PackageInfo> packages = PackageUtils.getPackages(true,
                        PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_UNINSTALLED_PACKAGES);
                if (packages != null && packages.size() > 0) {
                    for (PackageInfo info : packages) {
                        // A stop is noticed only between packages, and onCollectionFinished still
                        // fires before the thread returns.
                        if (collecting == false) {
                            if (AppInfoCollector.this.callback != null) {
                                AppInfoCollector.this.callback.onCollectionFinished();
                            }
                            return;
                        }
                        RecentAppItem itemInfo = toAppInfo(info);
                        if (itemInfo != null && AppInfoCollector.this.callback != null) {
                            AppInfoCollector.this.callback.onAppInfo(itemInfo);
                        }
                    }
                }
                // Also reached when the package list is null or empty, so every run that ends
                // without an exception reports completion.
                if (AppInfoCollector.this.callback != null) {
                    AppInfoCollector.this.callback.onCollectionFinished();
                }
            }
        }).start();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void stopCollecting() {
        this.collecting = false;
    }

    /**
     * Always false below API 21; otherwise true when the latest run produced no stats or an empty
     * map.
     */
    public boolean isUsageStatsMissing() {
        boolean missing = false;
        if (Build.VERSION.SDK_INT >= 21) {
            if (usageStatsMap == null || usageStatsMap.isEmpty()) {
                missing = true;
            }
        }
        return missing;
    }

    public boolean hasRecentUsage() {
        return this.hasRecentUsage;
    }
}
