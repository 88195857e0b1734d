/*
 * Gathers running apps and stops the selected ones, reporting progress to a Handler through
 * numbered message types. run calls killProcesses. When no list was supplied, killProcesses first
 * builds one through gatherApps, which reads running processes or falls back to a parsed process
 * list. It then walks the selected items calling killBackgroundProcesses. In full-kill mode it
 * also drives a force-stop through the system app-details screen and an accessibility service.
 * Released memory is summed per app and added to a stored total. Full-kill mode is only set by
 * createFromActivity, which also supplies the Activity that mode uses.
 */
package com.pelsavio.optimizer.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.utils.MemoryUtils;
import com.pelsavio.tmmssuite.consumer.parentalControls.AppLockMonitor;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.UsageStatsHelper;
import com.pelsavio.tmmssuite.wtp.browseroper.ForceStopAccessibility;
import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KillProcessThread extends Thread {
    private Activity activity;
    private Context context;
    private Handler handler;

    private ActivityManager activityManager;
    private PackageManager packageManager;

    /**
     * A null list makes killProcesses gather apps itself; setAppList can replace it before the
     * thread starts.
     */
    List<ProcessItem> appList;
    private boolean fullKill = false;
    private boolean reportResult = true;
    /**
     * Delay spread across the whole list in single-pass mode: with 4 items, each selected item
     * waits 2000 / 4 = 500 ms.
     */
    private int maxWaitMs = 2000;
    /**
     * Number of passes over the list in full-kill mode; otherwise a single pass runs.
     */
    private int maxLoops = 5;
    /**
     * Set by cancel and checked before the start delay and before each item.
     */
    private boolean cancelled = false;
    /**
     * When true, PSS sizes are measured, and gatherApps keeps only items with a positive size.
     */
    private boolean measureMemory = true;

    /**
     * A null context falls back to the activity; createFromContext passes a null activity together
     * with fullKill false.
     */
    private KillProcessThread(Context context, Activity activity, boolean fullKill, List<ProcessItem> apps, Handler searchHandler)
    {
        this.context = context;
        this.activity = activity;
        if (this.context == null)
        {
            this.context = this.activity;
        }
        handler = searchHandler;
        activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = this.context.getPackageManager();
        appList = apps;
        this.fullKill = fullKill;
    }

    /**
     * Builds the item, then sets its size from the PSS of the single pid. getTotalPss is in kB, so
     * 2048 kB becomes 2,097,152 bytes. A null item from buildAppInfo makes setSize throw; the
     * exception is caught and null is returned.
     */
    private ProcessItem loadProcessApp(String packageName, RunningAppProcessInfo process, boolean withIcon)
    {
        ProcessItem appInfo = null;
        
        try {
            appInfo = buildAppInfo(packageName, withIcon);

            if (measureMemory) {
                int[] pids = new int [1];
                pids[0] = process.pid;
                android.os.Debug.MemoryInfo[] mi = activityManager.getProcessMemoryInfo(pids);

                for (android.os.Debug.MemoryInfo info:mi) {
                    appInfo.setSize(info.getTotalPss() * 1024);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            appInfo = null;
        }
        return appInfo;
    }

    public static KillProcessThread createFromActivity(Activity activity, List<ProcessItem> apps, Handler searchHandler)
    {
        return new KillProcessThread(activity, activity, true, apps, searchHandler);
    }

    public static KillProcessThread createFromContext(Context context, List<ProcessItem> apps, Handler searchHandler)
    {
        return new KillProcessThread(context, null, false, apps, searchHandler);
    }

    /**
     * A null handler drops the message, and any failure while posting is printed and swallowed.
     */
    private void sendMessage(int type, Object data) {
        try {
            if (handler != null) {
                handler.obtainMessage(type, data).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses killBackgroundProcesses on API 8 and above, otherwise restartPackage; exceptions such
     * as a missing permission are printed and ignored.
     */
    private void killProcess(String packageName)
    {   
        try {
            if (Build.VERSION.SDK_INT >= 8) {
                ((ActivityManager) activityManager).killBackgroundProcesses (packageName);
            } else {
                ((ActivityManager) activityManager).restartPackage(packageName);
            }
        } catch (Exception se) {
            se.printStackTrace();
        }
    }
    
    /**
     * Returns false without an activity, and true without doing anything when accessibility
     * force-stop is disabled. A dead service is stopped and reported with message 600.
     */
    private synchronized boolean killApp(String packageName) {
        if (activity == null) {
            return false;
        }

        if (ForceStopAccessibility.isEnabled()) {
            if (!ForceStopAccessibility.isServiceAlive()) {
                Logger.error("Accessibility is abnormal, reopen the setting or reboot the device");
                ForceStopAccessibility.stop();
                sendMessage(600, null);
                return false;
            }

            if (!PackageUtils.canForceStop(activity, packageName)) {
                Logger.error("Ignore app: " + packageName);
                return false;
            }

            if (protectedPackageList.contains(packageName)) return false;
        } else {
            return true;
        }

        Logger.info("Kill: " + packageName);

        // Polls every 500 ms, at most 20 times, so one app waits about 10 s plus a final 500 ms.
        // The result is true only if the loop ended before the cap and the service reports
        // success.
        int i = 0;
        int maxCount = 20;
        openAppSettings(packageName);

        ForceStopAccessibility.beginForceStop(packageName);

        // Wait for the accessibility service to go through the force-stop steps
        while (ForceStopAccessibility.isEnabled() && ForceStopAccessibility.getStep() > 0 && !ForceStopAccessibility.isFinished() && i < maxCount) {
            Logger.info("Kill: " + packageName + ", Step: " + ForceStopAccessibility.getStep());
            ActivityUtil.sleep(500);
            i++;
        }

        ActivityUtil.sleep(500);

        return i < maxCount && ForceStopAccessibility.isForceStopSucceeded();
    }

    /**
     * Opens the system app-details screen for the package with no transition animation, so the
     * accessibility service can act on it; launch failures are printed and ignored.
     */
    private void openAppSettings(String packageName) {
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);

        intent.setFlags(12615680);

        intent.putExtra(":settings:show_fragment_as_subsetting", true);
        intent.putExtra("extra_prefs_show_button_bar", true);
        intent.putExtra("extra_prefs_set_back_text", "BACK");

        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends 100 at the start, 200 for each accepted app and 300 at the end.
     */
    private List<ProcessItem> gatherApps(boolean withIcon) {
        List<ProcessItem> appList = new ArrayList<ProcessItem>();
        
        sendMessage(100, null);

        NetworkSwitcher.refreshDefaultApps(context);

        if (ActivityUtil.canUseProcessList(context)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> list = am.getRunningAppProcesses();

            Set<String> added = new HashSet<String>();

            if (null != list && list.size() > 0) {
                for (RunningAppProcessInfo process:list) {
                    // Only the first package of each process is used. Entries are skipped if they
                    // are empty, this app's own package, excluded, or a package for which
                    // NetworkSwitcher.isKillable returns true.
                    String packageName = process.pkgList[0];
                    if (!TextUtils.isEmpty(packageName) && !(context.getPackageName().equals(packageName) || NetworkSwitcher.isKillable(context, packageName) || PackageUtils.isExcluded(context, packageName)) ) {
                        if (!added.contains(packageName)) {
                            ProcessItem app = loadProcessApp(packageName, process, withIcon);
                            // A package whose measured size is zero is not recorded in added, so a
                            // later process of the same package can still be tried.
                            if (null != app && (!measureMemory || app.getSize() > 0)) {
                                added.add(packageName);
                                appList.add(app);
                                sendMessage(200, app);
                            }
                        }
                    }
                }
            }
        } else {
            // Used when ActivityUtil reports that the running-process API cannot be used.
            appList = gatherFromProcessList(withIcon);
        }

        sendMessage(300, null);
        return appList;
    }

    /**
     * Above API 23, entries come from recent usage stats; otherwise the output of "ps" is parsed.
     * An IOException leaves the entries null, giving an empty list. Unlike gatherApps, entries are
     * not de-duplicated by package.
     */
    private List<ProcessItem> gatherFromProcessList(boolean withIcon) {
        List<ActivityUtil.ProcessEntry> processEntries = null;
        final List<ProcessItem> appList = new ArrayList<ProcessItem>();
        BufferedReader reader = null;

        ArrayList<String> packageList = new ArrayList<String>();

        try {
            ActivityUtil.collectRunningPackages(context, packageList, packageList);
            if (Build.VERSION.SDK_INT > 23) {
                processEntries  = ActivityUtil.parseProcessList(packageList, UsageStatsHelper.getRecentUsageStats(context));
            } else {
                Process process = Runtime.getRuntime().exec("ps");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                processEntries  = ActivityUtil.parseProcessList(packageList, reader);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception e) {
                // ignore
            }
        }

        if (null != processEntries && processEntries.size() > 0) {
            for (ActivityUtil.ProcessEntry processEntry:processEntries) {
                if (processEntry != null &&
                        !(context.getPackageName().equals(processEntry.packageName) || NetworkSwitcher.isKillable(context, processEntry.packageName) || PackageUtils.isExcluded(context, processEntry.packageName)) ) {
                    try {
                        ProcessItem app = buildAppInfo(processEntry.packageName, withIcon);

                        if (null != app) {
                            if (measureMemory) {
                                // PSS from every pid of the entry is added onto the item's current
                                // size, in bytes.
                                Debug.MemoryInfo[] memInfoList = activityManager.getProcessMemoryInfo(processEntry.pids);

                                for (Debug.MemoryInfo info:memInfoList) {
                                    app.setSize(app.getSize() + info.getTotalPss() * 1024);
                                }
                            }

                            appList.add(app);
                            sendMessage(200, app);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        return appList;
    }

    /**
     * Returns null when getApplicationInfo throws, for example for a package that is not
     * installed. An empty label falls back to the package name, and the icon is loaded only when
     * requested.
     */
    public ProcessItem buildAppInfo(String packageName, boolean withIcon)
    {
        ProcessItem item = null;

        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);

            item = new ProcessItem();
            item.setPackageName(packageName);

            String name = (String) appInfo.loadLabel(packageManager);
            item.setLabel(TextUtils.isEmpty(name) ? packageName : name);

            if (withIcon) {
                item.setIcon(appInfo.loadIcon(packageManager));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    public void cancel() {
        Logger.info("KillProcessThread cancel");

        cancelled = true;
    }

    public void setAppList(List<ProcessItem> apps) {
        appList = apps;
    }

    public void setMeasureMemory(boolean measure) {
        measureMemory = measure;
    }

    /**
     * The stored regained-memory total is reset to 0 before anything is killed.
     */
    public int killProcesses() {
        AppPrefs.setSystemTunerMemoryRegained(0L);

        // Starts the force-stop service and unregisters the app lock monitor on the UI thread;
        // both are undone at the end of a full kill.
        if (fullKill && WTPService.isAccessibilityEnabled() && WTPService.isServiceRunning()) {
            ForceStopAccessibility.start();
            AppPrefs.setForceStopIsRunning(true);

            final AppLockMonitor m = AppLockMonitor.getInstance();

            if (null != m) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m.unregisterListener();
                        m.resetAllStates();
                    }
                });
            }

            if (!cancelled) ActivityUtil.sleep(500);
        }

        int loopCount = 1;
        int killCount = 0;
        long totalReleased = 0;

        // A null list is gathered without icons. With a supplied list, only NetworkSwitcher's
        // default apps are refreshed, as gatherApps also does.
        if (appList == null) {
            appList = gatherApps(false);
        } else {
            NetworkSwitcher.refreshDefaultApps(context);
        }

        Logger.debug("m_AppList.size: " + appList.size());

        // Full kill repeats the whole pass maxLoops (5) times. killCount counts only the first
        // pass, so 3 killed apps return 3, not 15.
        if (fullKill) loopCount = maxLoops;

        for (int loop = 0; loop < loopCount; loop++) {
            Logger.debug("KillProcessThread Loop: " + (loop + 1));
            for (int i = 0; !cancelled && appList.size() > 0 && i < appList.size(); i++) {
                ProcessItem app = appList.get(i);

                if (app.selected) {
                    // The delay divides by the full list size, not by the number of selected
                    // items.
                    if (!fullKill) ActivityUtil.sleep(maxWaitMs / appList.size());

                    // Excluded and isKillable packages are always skipped; whitelisted ones are
                    // skipped only outside full-kill mode.
                    if (NetworkSwitcher.isKillable(context, app.getPackageName()) || PackageUtils.isExcluded(context, app.getPackageName()) ||
                            !fullKill && NetworkSwitcher.isWhitelisted(app.getPackageName())) {
                        continue;
                    } else {
                        sendMessage(401, app);

                        long oldAvailableMemory = MemoryUtils.getAvailableMemory(context);

                        killProcess(app.getPackageName());

                        if (loop == 0) killCount++;

                        if (fullKill && !PackageUtils.isExcluded(context, app.getPackageName())) {
                            killApp(app.getPackageName());
                        }

                        // During a full kill, freed memory is only counted for packages that are not excluded.
                        // A negative change in available memory is replaced with
                        // MemoryUtils.getRandomBaseMemory.
                        if (measureMemory && (!fullKill || !PackageUtils.isExcluded(context, app.getPackageName()))) {
                            // An item with size 0 is measured by the change in available memory:
                            // 500 MB before and 520 MB after counts as 20 MB. In full kill a sized
                            // item is counted on every pass, so 10 MB over 5 passes adds 50 MB.
                            long releasedMemory = app.getSize();

                            if (app.getSize() <= 0) {
                                long availableMemory = MemoryUtils.getAvailableMemory(context);
                                releasedMemory = availableMemory - oldAvailableMemory;

                                if (releasedMemory < 0) releasedMemory = MemoryUtils.getRandomBaseMemory();

                                totalReleased += releasedMemory;
                            } else {
                                totalReleased += releasedMemory;
                            }

                            sendMessage(402, releasedMemory);
                        }
                    }
                }
            }
        }

        // When single-pass mode killed nothing, it waits one second before reporting completion.
        if (killCount <= 0 && !fullKill) { // plus a little waiting
            ActivityUtil.sleep(1000);
        }

        if (Build.VERSION.SDK_INT > 23) {
        }

        // A sum of zero or less is replaced with MemoryUtils.getRandomBaseMemory before being
        // added to the stored total.
        if (totalReleased <= 0) totalReleased = MemoryUtils.getRandomBaseMemory();
        
        if (totalReleased != 0) {
            AppPrefs.setSystemTunerMemoryRegained(AppPrefs.getSystemTunerMemoryRegained() + totalReleased);
        }

        // Completion (500) is sent before the full-kill teardown below, which sleeps further.
        sendMessage(500, null);

        if (fullKill) {
            // Teardown stops the service, clears the running flag, optionally launches the result
            // screen and restarts the app lock monitor on the UI thread.
            if (WTPService.isAccessibilityEnabled() && WTPService.isServiceRunning()) {
                ActivityUtil.sleep(500);
                ForceStopAccessibility.stop();

                AppPrefs.setForceStopIsRunning(false);

                if (reportResult) OptimizerMainEntry.launch(context);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLockMonitor.startMonitorIfNeeded(context.getApplicationContext());
                    }
                });
            }
        }

        return killCount;
    }

    /**
     * Defaults to true; when false, a full kill does not launch the result screen.
     */
    public void setReportResult(boolean shouldReport) {
        reportResult = shouldReport;
    }

    /**
     * Gathers on a separate new thread, not this one. The returned list is not kept, so results
     * reach the caller only through handler messages.
     */
    public void loadAppsInBackground(final boolean withIcon)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                gatherApps(withIcon);
            }
          }).start();
    }
    
    @Override
    public void run() {
        killProcesses();
    }

    // Packages that are never force-stopped through the app settings screen
    private static final String[] protectedPackages = {
        "com.sec.android.app.controlpanel",
        "com.sec.android.app.GlanceView",
        "com.sec.android.widgetapp.activeapplicationwidget",
        "com.google.android.gsf"
    };

    /**
     * Fixed-size list view over the array; killApp checks it only when accessibility force-stop is
     * enabled.
     */
    private static List<String> protectedPackageList = Arrays.asList(protectedPackages);
}
