package com.pelsavio.optimizer.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.util.ArrayList;
import java.util.List;

/** The memory boost (as MemoryShortCutActivity runs it) lists the recently used user app, not the system one, and stops it. */
@RunWith(RobolectricTestRunner.class)
public class MemoryBoostTest {

    private void addApp(Application app, String pkg, int flags, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).build());
    }

    @Test
    public void boostListsAndStopsOrdinaryAppOnly() {
        Application app = RuntimeEnvironment.getApplication();
        addApp(app, "com.example.notes", 0, 10123);
        addApp(app, "com.android.settings", ApplicationInfo.FLAG_SYSTEM, 1000);
        final List<String> listed = new ArrayList<String>();
        final List<String> stopped = new ArrayList<String>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 200) listed.add(((ProcessItem) msg.obj).getPackageName());
                if (msg.what == 401) stopped.add(((ProcessItem) msg.obj).getPackageName());
            }
        };

        // Robolectric answers getProcessMemoryInfo with null, so memory is not read per process
        KillProcessThread boost = KillProcessThread.createFromContext(app, null, handler);
        boost.setMeasureMemory(false);
        int killed = boost.killProcesses();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, killed);
        assertEquals("[com.example.notes]", listed.toString());
        assertEquals("[com.example.notes]", stopped.toString());
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.notes", shadowOf(am).getBackgroundPackage());
    }
}
