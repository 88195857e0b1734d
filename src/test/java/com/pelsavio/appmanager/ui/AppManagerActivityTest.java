package com.pelsavio.appmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelsavio.appmanager.AppUsageTracker;
import com.pelsavio.appmanager.model.RecentAppItem;
import com.pelsavio.tmmspersonal.tm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The app manager lists the installed apps (not this one, not stock system apps), the most recently
 * used first, from the app's own foreground records and the system's usage statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void installedAppsAreListedMostRecentlyUsedFirst() throws Exception {
        install("com.example.notes", "Notes", 0);
        install("com.example.mail", "Mail", 0);
        install("com.example.maps", "Maps", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install("com.example.clock", "Clock", ApplicationInfo.FLAG_SYSTEM);
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName("com.example.maps").setFirstTimeStamp(now - 86400000L)
                        .setLastTimeStamp(now - 3600000L).setLastTimeUsed(now - 3600000L).build());
        AppUsageTracker.getInstance().onForegroundPackageChanged("com.example.mail", "com.example.maps");

        ListView list = (ListView) Robolectric.buildActivity(AppManagerActivity.class).setup().get()
                .findViewById(R.id.lv_app_manager);
        ListAdapter apps = list.getAdapter();
        for (long end = System.currentTimeMillis() + 10000; apps.getCount() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(3, apps.getCount());
        String[] expected = { "com.example.mail", "com.example.maps", "com.example.notes" };
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((RecentAppItem) apps.getItem(i)).getPkgName());
        }
        assertEquals("Mail", ((RecentAppItem) apps.getItem(0)).getAppName());
    }
}
