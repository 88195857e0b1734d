/*
 * Records a timestamp each time a package comes to the foreground. It listens to a
 * ForegroundAppMonitor and writes System.currentTimeMillis into AppFreqDatabase. register attaches
 * to one monitor at a time, and unregister detaches so that a later register can attach again.
 */
package com.pelsavio.appmanager;

import android.content.Context;

import com.pelsavio.billingsecurity.common.CommonUtils;
import com.pelsavio.billingsecurity.common.ForegroundAppMonitor;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

public class AppUsageTracker implements ForegroundAppMonitor.ForegroundListener {

    private ForegroundAppMonitor registry = null;

    private static AppUsageTracker instance = null;

    private AppUsageTracker() {
    }

    public synchronized static AppUsageTracker getInstance() {
        if (instance == null) {
            instance = new AppUsageTracker();
            Context context = ActionRunner.getValue(AppKeys.appContextKey);
            deviceId = CommonUtils.getAppIdentifier(context);
        }
        return instance;
    }

    /**
     * Filled once, when getInstance creates the singleton, and compared with each foreground
     * package name.
     */
    private static String deviceId = null;

    synchronized public void register(ForegroundAppMonitor registry) {
        // While a monitor is attached, a call with another monitor is ignored.
        if (this.registry == null) {
            this.registry = registry;
            this.registry.addListener(this);
        }
    }

    @Override
    public void onForegroundPackageChanged(String curPackage, String prevPackage) {
        // A null package is dropped before any comparison or database write.
        if(curPackage == null){
            return;
        }
        // Ignore the package matching the stored identifier
        if(deviceId != null && curPackage.equals(deviceId)) {
            return;
        }
        long curTime = System.currentTimeMillis();
        AppFreqDatabase.getInstance().setLastUsedTime(curPackage, curTime);
    }

    synchronized public void unregister() {
        if (registry != null) {
            registry.removeListener(this);
            registry = null;
        }
    }
}
