package com.pelsavio.tmmssuite.ext.wtp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import backend.WrsRatingServer;

import com.pelsavio.tmmssuite.consumer.wtp.common.WtpHistoryActivity;
import com.pelsavio.tmmssuite.consumer.wtp.startup.WtpStartup;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.ext.wtp.AlertAppRegistry;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.wtp.browseroper.b.BrowserHistoryChecker;
import com.pelsavio.tmmssuite.wtp.dao.WtpBlackTable;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Waits for the ring: a URL seen in a browser, checked as WtpStartup wires it, blocked with the block page and logged in the history. */
@RunWith(RobolectricTestRunner.class)
public class BrowserBlockActionTest {

    @Test
    public void blockedUrlOpensBlockPageAndShowsInHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ServiceConfig", Context.MODE_PRIVATE).edit().putString("BaseUrl", ratingServer()).commit();
        // Content Shield (the blocking) opens only under a valid licence, as the licence server would store it.
        PreferenceHelper.getInstance(app).setLicenseStatus(new NetworkJobManager.LicenseInformation(
                "0", "F", String.valueOf(System.currentTimeMillis() / 1000 + 86400), "0"));
        ActionRunner.name = app.getPackageName();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, app);
        Robolectric.setupContentProvider(WtpProvider.class, ActionRunner.name + ".provider.wtp");
        ActionRunner.runAction(new WtpStartup());
        AlertAppRegistry.refreshMonitoredPackages(app); // as MainService.doAppInit does; Robolectric does not run the started service
        AlertAppRegistry.syncWatchedPackages();
        new WtpBlackTable(app).insertEntry("listed.good.test/*", "");

        BrowserHistoryChecker.getInstance().checkUrlNow("http://listed.good.test/page", "com.android.chrome", false);
        BrowserHistoryChecker.getInstance().checkUrlNow("http://www.phishing.test/login", "com.android.chrome", false);

        Intent second = shadowOf(app).getNextStartedActivity(); // Robolectric hands back the latest start first
        assertTrue(second.getDataString().contains("phishing.test"));
        Intent first = shadowOf(app).getNextStartedActivity();
        assertTrue(first.getDataString().contains("WTPBlockPage") && first.getDataString().contains("listed.good.test"));

        WtpHistoryActivity history = Robolectric.buildActivity(WtpHistoryActivity.class).setup().get();
        assertEquals(2, history.getListView().getAdapter().getCount());
    }

    /** The same rating server as UrlCheckerTest's: UrlChecker2 keeps its client, and so the address, once made. */
    static String ratingServer() throws Exception {
        String base = System.getProperty("wtp.rating.server");
        if (base == null) {
            base = new WrsRatingServer(new FileInputStream("stubs/backend/wrs-ratings.txt")).start(0);
            System.setProperty("wtp.rating.server", base);
        }
        return base;
    }
}
