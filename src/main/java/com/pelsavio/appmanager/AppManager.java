package com.pelsavio.appmanager;

import com.pelsavio.billingsecurity.common.ForegroundAppMonitor;

/**
 * The app manager's background part, started and stopped by MainService: it records when each app
 * comes to the foreground (AppUsageTracker into AppFreqDatabase), which the app list sorts by.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    public void init(ForegroundAppMonitor monitor) {
        if (monitor != null) {
            AppUsageTracker.getInstance().register(monitor);
        }
    }

    public void release() {
        AppUsageTracker.getInstance().unregister();
    }
}
