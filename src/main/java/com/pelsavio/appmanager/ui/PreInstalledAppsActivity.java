/*
 * Shows the device's system packages, minus those a whitelist allows, in a pinned-header
 * expandable list with size, cache and running-memory details. onCreate wires the list and
 * adapter, registers a package monitor and starts AppScanThread. That thread builds an item for
 * each qualifying package off the main thread, posts each to uiHandler with what 1, then posts
 * what 2 to end the scan. Message 2 hides the progress bar, sorts the adapter once and shows the
 * total size on API level M and below. Package added, changed and removed callbacks then update
 * the adapter in place, and onDestroy stops the scan and drops pending messages.
 */
package com.pelsavio.appmanager.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.appmanager.model.EnabledAppItem;
import com.pelsavio.appmanager.model.ViewHolder;
import com.pelsavio.appmanager.util.CacheUtil;
import com.pelsavio.appmanager.util.PackageMonitor;
import com.pelsavio.optimizer.utils.PackageWhitelist;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.core.util.SizeFormatter;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreInstalledAppsActivity extends TrackedMenuActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener,
        PackageMonitor.PackageListener {
    private PackageManager packageManager;
    private PinnedHeaderExpandableListView listView;
    private PreInstalledAdapter appAdapter;
    private TextView memoryText;
    private PackageMonitor packageMonitor;
    private ProgressBar progressBar;
    private ViewGroup headerContainer;
    /**
     * Set in onDestroy and polled by AppScanThread before each package, so the scan stops early
     * once the activity is destroyed.
     */
    private boolean destroyed = false;
    /**
     * Static, and assigned in onCreate before the scan starts; getCacheSize reads it from the scan
     * thread.
     */
    private static CacheUtil cacheUtil;
    /**
     * Created on first use in buildAppInfo and then reused.
     */
    private PackageWhitelist hiddenAppChecker = null;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive after the activity starts finishing, such as the final
            // message 2 from a scan that stopped on destroyed.
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
            case 1:
                EnabledAppItem appItem = (EnabledAppItem) msg.obj;
                if (appItem != null) {
                    // Scan items go in with false, and the whole list is sorted once when message
                    // 2 arrives.
                    appAdapter.addApp(appItem, false);
                }
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                appAdapter.sortAll();
                // The total is shown only up to API level M; on later levels the text view stays
                // hidden, as onCreate already set it.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    memoryText.setText(getString(R.string.memory_in_use,
                            SizeFormatter.format(appAdapter.getTotalSize())));
                } else {
                    memoryText.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
        }
    };

    private static long getCacheSize(ApplicationInfo info) {
        long cache = 0;

        try {
            // Any failure, including cacheUtil not yet being set, yields a cache size of 0.
            cache = cacheUtil.getCacheSize(info.packageName);

        } catch (Exception e) {
        }

        return cache;
    }

    /**
     * Returns null for a null PackageInfo, a non-system app, a package the whitelist allows, or a
     * disabled package whose enabledSetting is not 3. Otherwise it fills every field except
     * running state and memory, which AppScanThread adds.
     */
    private EnabledAppItem buildAppInfo(PackageInfo pkgInfo) {
        EnabledAppItem appItem = null;

        if (null != pkgInfo) {
            ApplicationInfo info = pkgInfo.applicationInfo;

            if (PackageUtils.isSystemApp(info)) {
                if (hiddenAppChecker == null) {
                    hiddenAppChecker = new PackageWhitelist(getApplicationContext());
                }
                if (!hiddenAppChecker.isAllowed(pkgInfo.packageName)) {
                    if (!info.enabled) {
                        try {
                            // enabledSetting is read by reflection; if that fails, the stack trace
                            // is printed and the disabled package is still listed.
                            int enabledSetting = ApplicationInfo.class.getField("enabledSetting").getInt(info);

                            if (3 != enabledSetting) {
                                return appItem;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    appItem = new EnabledAppItem();
                    appItem.setPackageName(info.packageName);
                    appItem.setLabel(String.valueOf(info.loadLabel(packageManager)));
                    appItem.setIcon(info.loadIcon(packageManager));
                    appItem.setFlags(info.flags);
                    appItem.setEnabled(info.enabled);
                    appItem.setVersionName(pkgInfo.versionName);
                    appItem.setSize(PackageUtils.getPackageSize(pkgInfo));
                    appItem.setCacheSize(getCacheSize(info));
                    appItem.setUpdated(PackageUtils.isUpdatedSystemApp(info));
                }
            }
        }

        return appItem;
    }

    private void addPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        try {
            // If the package is not found, the exception is caught below and the list is left
            // unchanged.
            PackageInfo pkgInfo = packageManager.getPackageInfo(packageName, 0);
            EnabledAppItem item = buildAppInfo(pkgInfo);

            if (null != item) {
                // Removing first makes this a replace, so a changed package does not appear twice.
                appAdapter.removeApp(packageName);
                appAdapter.addApp(item, true);
                memoryText.setText(getString(R.string.memory_in_use, SizeFormatter.format(appAdapter.getTotalSize())));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static long getProcessMemory(ActivityManager am, int pid) {
        long memSize = 0;
        Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(new int[] { pid });

        for (Debug.MemoryInfo memInfo : memInfos) {
            // getTotalPss reports kilobytes, so multiplying by 1024 gives bytes: 2048 becomes
            // 2,097,152. With a single pid there is one entry; with more, the last one would win.
            memSize = memInfo.getTotalPss() * 1024;
        }

        return memSize;
    }

    private static Map<String, Integer> getRunningPids(Context context) {
        Map<String, Integer> runningActivityPids = new HashMap<String, Integer>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();

        if ((null != procs) && (!procs.isEmpty())) {
            for (ActivityManager.RunningAppProcessInfo proc : procs) {
                // Each package in a process maps to that process's pid; a package listed in
                // several processes keeps the last pid seen.
                for (String pkg : proc.pkgList) {
                    runningActivityPids.put(pkg, proc.pid);
                }
            }
        }

        return runningActivityPids;
    }

    /**
     * Used when the process list API is not usable: it runs ps and matches the output against
     * collected package names.
     */
    private Map<String, Integer> getPsPids(Context context) {
        BufferedReader reader = null;
        Map<String, Integer> runningActivityPids = new HashMap<String, Integer>();
        List<ActivityUtil.ProcessEntry> psEntries = new ArrayList<ActivityUtil.ProcessEntry>();

        try {
            Process p = Runtime.getRuntime().exec("ps");
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

            ArrayList<String> packageNames = new ArrayList<String>();

            // Get all package names firstly
            List<ActivityManager.RunningAppProcessInfo> emptyRunningAppProcesses = null;
            // The names collected here are what parseProcessList matches the ps lines against.
            ActivityUtil.collectPackageNames(context, emptyRunningAppProcesses, packageNames);
            psEntries = ActivityUtil.parseProcessList(packageNames, reader);

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (null != reader) {
                try {
                    reader.close();

                } catch (Exception ex) {
                }
            }
        }

        // An IOException leaves psEntries empty, and a null result from parseProcessList counts as
        // empty, so the map then comes back empty.
        int size = (null == psEntries ? 0 : psEntries.size());

        if (size > 0) {
            for (ActivityUtil.ProcessEntry entry : psEntries) {
                // Only the first pid of each entry is kept.
                runningActivityPids.put(entry.name, entry.pids[0]);
            }
        }

        return runningActivityPids;
    }

    /**
     * Background scan that touches the adapter only through uiHandler messages. It always ends by
     * sending message 2, whether it finishes, stops on destroyed or finds no packages.
     */
    private class AppScanThread extends Thread {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            List<PackageInfo> packages = PackageUtils.getInstalledPackages();

            if (packages != null && packages.size() > 0) {
                Context context = ActionRunner.getValue(AppKeys.appContextKey);
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                Map<String, Integer> runningActivityPids = null;

                // Chooses the pid source: the ActivityManager process list when ActivityUtil
                // allows it, otherwise parsed ps output.
                if (ActivityUtil.canUseProcessList(context)) {
                    runningActivityPids = getRunningPids(context);

                } else {
                    runningActivityPids = getPsPids(context);
                }

                for (PackageInfo pkgInfo : packages) {
                    // Checked before each package so that a long scan ends soon after onDestroy.
                    if (destroyed) {
                        uiHandler.obtainMessage(2).sendToTarget();
                        return;
                    }

                    EnabledAppItem enabledAppItem = buildAppInfo(pkgInfo);
                    if (null != enabledAppItem) {
                        if (runningActivityPids.containsKey(pkgInfo.packageName)) {
                            enabledAppItem.setRunning(true);
                            // Memory is fetched only for packages that have a known pid; the
                            // others are marked not running and keep the item's default memory.
                            enabledAppItem.setMemory(getProcessMemory(am,
                                    runningActivityPids.get(pkgInfo.packageName)));

                        } else {
                            enabledAppItem.setRunning(false);
                        }

                        Logger.info(enabledAppItem.toString());
                        uiHandler.obtainMessage(1, enabledAppItem).sendToTarget();
                    }
                }
            }

            uiHandler.obtainMessage(2).sendToTarget();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public void onHeaderGroupChanged(int groupPosition) {
        // Fills the shared header from the group now at the top: the title with a colon, the
        // group's getPosition value as the count text, and its expand icon. Then it syncs each
        // group row's own icon with that group's expanded state.
        ViewHolder group = (ViewHolder) appAdapter.getGroup(groupPosition);
        View headerView = getHeaderView();
        TextView groupTitle = (TextView) headerView.findViewById(R.id.tv_group_title);
        TextView size = (TextView) headerView.findViewById(R.id.tv_size);

        groupTitle.setText(group.getTitle() + ":");
        size.setText(group.getPosition() + "");
        GroupViewHolder.setExpandIcon(headerView, listView.isGroupExpanded(groupPosition));

        for (int i = 0; i < appAdapter.getGroupCount(); i++) {
            GroupViewHolder.setExpandIcon(((ViewHolder) appAdapter.getGroup(i)).getView(), listView.isGroupExpanded(i));
        }

        // Relayout so the header is measured again with its new text.
        listView.requestLayout();
    }

    @Override
    @SuppressLint("InflateParams")
    public View getHeaderView() {
        // Inflated once and reused, so the list and this method always work on the same header
        // view.
        if (null == headerContainer) {
            headerContainer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.app_manager_group, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);

            headerContainer.setLayoutParams(params);
        }

        return headerContainer;
    }

    public void openAppDetails(EnabledAppItem item) {
        PackageUtils.openAppSettings(this, item.getPackageName());
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returns true so the list does no further handling of the click.
        openAppDetails((EnabledAppItem) appAdapter.getChild(groupPosition, childPosition));
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.appmanager.ui.PreInstalledAppsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_pre_installed_layout);
        getSupportActionBar().setTitle(R.string.pre_installed_apps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        packageManager = PackageUtils.getPackageManager();
        listView = (PinnedHeaderExpandableListView) findViewById(R.id.listview_pre_installed);
        // The adapter and listView must be set before setOnHeaderUpdateListener, which calls
        // onHeaderGroupChanged right away.
        appAdapter = new PreInstalledAdapter(this);
        listView.setAdapter(appAdapter);
        listView.setOnHeaderUpdateListener(this);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        // Group 1 starts expanded.
        listView.expandGroup(1);

        memoryText = (TextView) findViewById(R.id.tv_pre_installed_app_memory);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            memoryText.setVisibility(View.GONE);
        }
        packageMonitor = new PackageMonitor();
        // memoryText and appAdapter are assigned above because the package callbacks write to
        // them.
        packageMonitor.register(this, false, this);

        progressBar = (ProgressBar) findViewById(R.id.progressbar_scan);
        memoryText.setText(R.string.app_man_scannig);
        // Set before the scan thread starts, since getCacheSize reads it for every item.
        cacheUtil = new CacheUtil(this);

        new AppScanThread().start();
    }

    @Override
    protected void onDestroy() {
        if (packageMonitor != null) {
            packageMonitor.unregister();
        }

        // Tells AppScanThread to stop at its next package.
        destroyed = true;

        if (null != uiHandler) {
            // Drops queued item messages so none reach the adapter after destroy.
            uiHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Toggles by hand and returns true so the default handling does not toggle the group a
        // second time; then the icon on the clicked row is synced.
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);

        } else {
            parent.expandGroup(groupPosition);
        }

        GroupViewHolder.setExpandIcon(v, parent.isGroupExpanded(groupPosition));
        return true;
    }

    @Override
    public void onExternalAppsAvailable(String[] packageNames) {
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.appmanager.ui.PreInstalledAppsActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.appmanager.ui.PreInstalledAppsActivity");
        super.onStart();
    }

    @Override
    public void onExternalAppsUnavailable(String[] packageNames) {
    }

    @Override
    public void onPackageAdded(String packageName, int uid) {
        Logger.debug("onPackageAdded: " + packageName + ", reason: " + uid);
        addPackage(packageName);
    }

    @Override
    public boolean onPackageRestarted(Intent intent, String packageName, int uid, boolean replacing) {
        return false;
    }

    @Override
    public void onPackageChanged(String packageName, int uid, String[] diff) {
        Logger.debug("onPackageChanged: " + packageName + ", uid: " + uid);
        // Handled like an add: addPackage rebuilds the item and replaces the old one, but if
        // buildAppInfo now returns null, the existing entry stays in place.
        addPackage(packageName);
    }

    @Override
    public void onPackageRemoved(String packageName, int uid) {
        Logger.debug("onPackageRemoved: " + packageName + ", reason: " + uid);

        // Removal needs no PackageManager lookup, so it still works after the package is gone.
        if (!TextUtils.isEmpty(packageName)) {
            appAdapter.removeApp(packageName);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                memoryText.setText(getString(R.string.memory_in_use, SizeFormatter.format(appAdapter.getTotalSize())));
            } else {
                memoryText.setVisibility(View.GONE);
            }
        }
    }
}
