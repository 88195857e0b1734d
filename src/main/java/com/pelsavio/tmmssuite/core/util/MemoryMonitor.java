package com.pelsavio.tmmssuite.core.util;

import android.app.ActivityManager;
import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;

/**
 * Whether the system is short of memory.
 */
public class MemoryMonitor {

    public static boolean isLowMemory() {
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.lowMemory;
    }
}
