/*
 * Reports which app is in the foreground by polling every 250 ms on the supplied executor while at
 * least one listener is registered and the screen is on, and calls each listener when the detected
 * package changes. run picks the source by platform level: the top running task, the foreground
 * process, or the most recently used UsageStats entry, filtered by launch counts kept in
 * SharedPreferences. The first addListener starts polling, joins ScreenStateMonitor and registers
 * a screen-on/shutdown receiver, and removing the last listener undoes all three. After screen-on,
 * KeyguardPollHandler waits on the main thread for the keyguard to clear and then re-announces the
 * current package to the callback.
 */
package com.pelsavio.billingsecurity.common;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.pelsavio.tmmssuite.consumer.parentalControls.AppLockMonitor;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.UsageStatsHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class ForegroundAppMonitor implements ScreenStateMonitor.ScreenStateListener, Runnable {

    public interface ForegroundListener {
        /**
         * Every call shown here passes null as previousPackage.
         */
        void onForegroundPackageChanged(String currentPackage, String previousPackage);
    }

    /**
     * Runs on the main looper and holds the context and monitor only through weak references, so
     * pending messages do not keep them reachable.
     */
    private static class KeyguardPollHandler extends Handler {
        private WeakReference<Context> contextRef;
        private KeyguardManager keyguardManager;
        private WeakReference<ForegroundAppMonitor> monitorRef;

        private KeyguardPollHandler(Context context, ForegroundAppMonitor monitor) {
            super(Looper.getMainLooper());
            if (contextRef == null) {
                contextRef = new WeakReference<Context>(context);
                monitorRef = new WeakReference<ForegroundAppMonitor>(monitor);
                if (contextRef.get() != null) {
                    keyguardManager = (KeyguardManager) contextRef.get().getSystemService(Context.KEYGUARD_SERVICE);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While the keyguard still restricts input, it re-posts message 1 after 100 ms, so
            // checks repeat until the device is unlocked.
            if (this.keyguardManager.inKeyguardRestrictedInputMode()) {
                sendEmptyMessageDelayed(1, 100);
            } else {
                if (monitorRef != null && monitorRef.get() != null) {
                    // Clears any other pending messages, so one unlock leads to one notifyScreenOn
                    // call.
                    removeCallbacksAndMessages(null);
                    monitorRef.get().notifyScreenOn();
                }
            }
        }
    }

    private final ActivityManager activityManager;
    private List<ForegroundListener> listeners = null;
    private Context context;
    private KeyguardPollHandler handler;
    private String currentPackage = null;
    private String previousPackage = null;
    /**
     * Set by the screen-on broadcast and cleared by notifyScreenOn, so the callback fires at most
     * once per screen-on.
     */
    private volatile boolean screenOn = false;
    /**
     * Notified only from notifyScreenOn, never from the polling loop that serves the listeners.
     */
    private ForegroundListener callback = null;
    /**
     * Maps each package name to the last launch count recorded for it.
     * findForegroundPackageFromUsageStats compares against it.
     */
    private SharedPreferences launchCountPrefs = null;

    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }

            // Sets the flag before starting the keyguard wait, so notifyScreenOn sees it once the
            // device unlocks.
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                synchronized (ForegroundAppMonitor.this) {
                    screenOn = true;
                }
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            }

            // On shutdown, polling stops and the stored counts are cleared. The first usage-stats
            // poll after that reloads them through loadLaunchCounts.
            if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
                if (launchCountPrefs != null) {
                    stopTracking();
                    launchCountPrefs.edit().clear().commit();
                }
            }
        }
    };

    private PowerManager powerManager = null;
    private Future<?> pollTask;
    private final ScheduledExecutorService executor;
    private final ScreenStateMonitor screenMonitor;

    public ForegroundAppMonitor(Context context, ScheduledExecutorService executor) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.executor = executor;
        this.screenMonitor = ScreenStateMonitor.getInstance(context);
        this.context = context;
        listeners = new ArrayList<ForegroundListener>();
        launchCountPrefs = context.getSharedPreferences("SHAREDPREFS_LAUNCH_COUNT", Context.MODE_PRIVATE);
    }

    /**
     * Starts polling first, then subscribes to screen changes so that screen-off can pause it.
     */
    private synchronized void startTracking() {
        schedulePolling();
        screenMonitor.addListener(this);
    }

    private synchronized void stopTracking() {
        screenMonitor.removeListener(this);
        cancelPolling();
    }

    // Poll every 250ms.
    private void schedulePolling() {
        // The null check keeps a single scheduled task. With a fixed delay, each run starts 250 ms
        // after the previous one finishes.
        if (pollTask == null) {
            pollTask = executor.scheduleWithFixedDelay(this, 250, 250, TimeUnit.MILLISECONDS);
        }
    }

    private void cancelPolling() {
        if (pollTask != null) {
            // cancel(true) may interrupt a poll that is in progress.
            pollTask.cancel(true);
        }
        pollTask = null;
    }

    /*
     * Simple method to find the current foreground package by processes.
     */

    private String findForegroundPackageFromProcesses() {
        // Uses only the first process with foreground importance. Within that process, it first
        // takes the first package that has a launcher activity.
        String packageName = null;
        List<ActivityManager.RunningAppProcessInfo> processes;
        try {
            processes = activityManager.getRunningAppProcesses();
            if (processes == null) {
                return null;
            }
        } catch (OutOfMemoryError e) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process != null && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                String tmp = process.processName;
                if (process.pkgList != null && process.pkgList.length != 0) {
                    //Get launchable app on pkgList, else fall back to the process name
                    boolean launchableFound = false;
                    for (String pkg : process.pkgList) {
                        tmp = pkg;
                        List<ResolveInfo> appMainList = ActivityUtil.queryLauncherActivities(context, tmp);
                        if (appMainList == null || appMainList.size() == 0) {
                            continue;
                        } else {
                            launchableFound = true;
                            break;
                        }
                    }
                    if (!launchableFound) {
                        tmp = process.processName;
                    }
                }

                // These rules override the launchable choice above. The choice survives only when
                // pkgList has several entries, the process name has no colon and no
                // importanceReasonComponent is set. Example: process "com.example.app:remote" with
                // two packages gives "com.example.app".
                if (process.pkgList != null && process.pkgList.length == 1) {
                    tmp = process.pkgList[0];
                } else if (process.processName.contains(":")) {
                    tmp = process.processName.split(":")[0].trim();
                    Logger.info("ProcessName: " + process.processName + ", get packageName by colon: " + tmp);
                } else if (process.importanceReasonComponent != null) {
                    tmp = process.importanceReasonComponent.getPackageName();
                    Logger.info("ProcessName: " + process.processName + ", get packageName by component: " + tmp);
                }
                packageName = tmp;
                break;
            }
        }
        return packageName;
    }

    /*
     * Use the UsageStatsManager to find the package with the most recent last use time. Returns
     * null without usage access, or when that package's launch count has not changed since it
     * was last recorded.
     */
    private String findForegroundPackageFromUsageStats() {
        String packageName = null;
        try {

            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Checks this app's own usage-stats app-op and returns null unless it is allowed.
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);

            if (mode != AppOpsManager.MODE_ALLOWED) {
                return null;
            }

            // With no stored counts, it seeds them from the last three months. The app found next
            // is then reported only if its count differs from the seeded value.
            if (launchCountPrefs.getAll().size() == 0) {
                loadLaunchCounts();
            }
            List<UsageStats> stats = UsageStatsHelper.getRecentUsageStats(context);
            if (stats != null) {
                // Keyed by last-used time. Entries with equal times overwrite each other, so the
                // later one in list order wins.
                SortedMap<Long, UsageStats> sortedByLastUsed = new TreeMap<Long, UsageStats>();
                // Order by last time used, ascending.
                for (UsageStats stat : stats) {
                    sortedByLastUsed.put(stat.getLastTimeUsed(), stat);
                }
                if (sortedByLastUsed != null && !sortedByLastUsed.isEmpty()) {
                    UsageStats mostRecentStats = sortedByLastUsed.get(sortedByLastUsed.lastKey());
                    packageName = mostRecentStats.getPackageName();
                    // Reads the private mLaunchCount field by reflection. If this throws, the
                    // catch still returns the package name already set above.
                    Field mLaunchCount = mostRecentStats.getClass().getDeclaredField("mLaunchCount");
                    int mLaunchCountValue = mLaunchCount.getInt(mostRecentStats);
                    // An unchanged count means no new launch and gives null. Example: stored 5 and
                    // current 6 returns the package and stores 6, and the next poll sees 6 == 6
                    // and returns null.
                    if (mLaunchCountValue == launchCountPrefs.getInt(packageName, 0)) {
                        return null;
                    } else if (powerManager.isInteractive()) {
                        launchCountPrefs.edit().putInt(packageName, mLaunchCountValue).commit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    private void notifyScreenOn() {
        synchronized (this) {
            // Holds the monitor lock, the same one the broadcast receiver uses to set the flag.
            if (this.screenOn) {
                screenOn = false;
                if (this.callback != null && this.currentPackage != null) {
                    this.callback.onForegroundPackageChanged(this.currentPackage, null);
                }
            }
        }
    }

    /**
     * Queries the last three months at INTERVAL_BEST and commits each count separately. When a
     * package appears more than once, the last entry's count is kept.
     */
    private void loadLaunchCounts() {
        try {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStatsManager != null) {
                Calendar calendar = Calendar.getInstance();
                long endTime = calendar.getTimeInMillis();
                calendar.add(Calendar.MONTH, -3);
                List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, calendar.getTimeInMillis(), endTime);
                if (stats != null && !stats.isEmpty()) {
                    for (UsageStats stat : stats) {
                        String packageName = stat.getPackageName();
                        Field mLaunchCount = stat.getClass().getDeclaredField("mLaunchCount");
                        int mLaunchCountValue = mLaunchCount.getInt(stat);
                        launchCountPrefs.edit().putInt(packageName, mLaunchCountValue).commit();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPreviousPackage() {
        // Returns null whenever no listener is registered. getSuspiciousPackage returns the field
        // regardless.
        if (listeners.size() > 0) {
            return previousPackage;
        } else {
            return null;
        }
    }

    /*
     * Register a listener for package changes. This will kick off event tracking if necessary.
     * Make sure to remove the listener again when done!
     */
    public void addListener(ForegroundListener listener) {

        // The handler is created on first use. Message 1 is sent on every call, even for a
        // duplicate listener, but notifyScreenOn acts only while the screen-on flag is set.
        if (handler == null) {
            handler = new KeyguardPollHandler(context, this);
        }
        handler.sendEmptyMessage(1);

        synchronized (listeners) {
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
        }
        // Only the first listener starts tracking and registers the receiver. Later listeners just
        // join the list.
        if (listeners.size() == 1) {
            startTracking();

            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SHUTDOWN);
            context.registerReceiver(screenReceiver, screenFilter);
        }
    }

    /**
     * Called through ScreenStateMonitor. It pauses polling while the screen is off and resumes it
     * on screen-on.
     */
    @Override
    public synchronized void onScreenStateChanged(boolean screenOn) {
        if (screenOn) {
            schedulePolling();
        } else {
            cancelPolling();
        }
    }

    public void setCallback(ForegroundListener callback) {
        this.callback = callback;
    }

    /*
     * Remove a package change listener again. Also may cancel foreground tracking. Do not call
     * back the listener from onForegroundPackageChanged as it is emitted during iterating!
     */
    public void removeListener(ForegroundListener listener) {
        // Tracking stops once the last registered listener has been removed.
        boolean removed;
        synchronized (listeners) {
            removed = listeners.remove(listener);
        }
        // The removed flag keeps tracking from being stopped, and the receiver unregistered, when
        // an unknown listener is removed from an empty list.
        if (removed && listeners.isEmpty()) {
            stopTracking();
            context.unregisterReceiver(screenReceiver);
        }
        // Removing an AppLockMonitor also drops any pending keyguard messages.
        if (listener instanceof AppLockMonitor && handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    // Run the appropriate process to determine the active package name based on the Android version.
    @Override
    public void run() {
        try {

            // Fetched on each poll because findForegroundPackageFromUsageStats reads it.
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            String packageName = null;
            // On KitKat and earlier, the package of the top running task's top activity is used.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            } else {
                if (ActivityUtil.canUseProcessList(context)) {
                    packageName = findForegroundPackageFromProcesses();
                } else {
                    packageName = findForegroundPackageFromUsageStats();
                }
            }
            // Listeners hear only about a non-null package that differs from the current one, so
            // repeated polls of the same app stay silent.
            if (packageName != null && (currentPackage == null || !currentPackage.equals(packageName))) {
                previousPackage = packageName;
                // The previous package normally follows the new one, except when the new package
                // is "com.pelsavio.tmmspersonal.tm". Example: with A in front, B gives previous B
                // and current B. The listed package then gives previous B and current equal to
                // that package.
                if (packageName.equals("com.pelsavio.tmmspersonal.tm")) {
                    previousPackage = currentPackage;
                }
                currentPackage = packageName;
                // Listeners are called while the list is locked. An exception from one skips the
                // rest and is caught below.
                synchronized (listeners) {
                    for (ForegroundListener listener : listeners) {
                        listener.onForegroundPackageChanged(packageName, null);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as an empty task list, is printed, and the poll leaves current and
            // previous unchanged.
            e.printStackTrace();
        }
    }

    /**
     * The last app other than this one seen in front, whether or not a listener is registered.
     */
    public String getSuspiciousPackage() {
        return previousPackage;
    }

    /**
     * Looks up the app in front now, without waiting for the next poll.
     */
    public void refresh() {
        // Runs the poll on the caller's thread, separately from the executor schedule.
        run();
    }
}
