package com.pelsavio.tmmssuite.consumer.vpn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import com.pelsavio.tmmssuite.consumer.wtp.startup.WtpStartup;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.ext.wtp.AlertAppRegistry;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import com.pelsavio.tmmssuite.wtp.dao.WtpBlackTable;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;
import com.pelsavio.trendvpn.IBlockRecord;
import com.pelsavio.trendvpn.IVpnService;

import backend.WrsRatingServer;

import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Content Shield VPN asks VpnUrlChecker over IVpnService: a black-listed site gets the block page, another passes. */
@RunWith(RobolectricTestRunner.class)
public class VpnUrlCheckerTest {

    @Test
    public void blackListedUrlGetsBlockPageAndOtherPasses() throws Exception {
        IVpnService checker = IVpnService.Stub.asInterface(protectionOn());

        IBlockRecord blocked = checker.checkHttpRequest(10123, 7, "GET", "http://listed.good.test/page", 80);
        assertNotNull(blocked);
        assertTrue(blocked.assetFile);
        assertTrue(blocked.replaceMap.get("URL_TO_BE_REPLACED").contains("listed.good.test"));
        assertNull(checker.checkHttpRequest(10123, 8, "GET", "http://good.test/", 80));
    }

    /**
     * Web threat protection on under the real app, with the rating server and "listed.good.test"
     * black-listed; returns VpnUrlChecker's binder, as the Content Shield VPN binds it.
     */
    public static IBinder protectionOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ServiceConfig", Context.MODE_PRIVATE).edit()
                .putString("BaseUrl", ratingServer()).commit();
        PreferenceHelper.getInstance(app).setLicenseStatus(new NetworkJobManager.LicenseInformation(
                "0", "F", String.valueOf(System.currentTimeMillis() / 1000 + 86400), "0"));
        ActionRunner.name = app.getPackageName();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, app);
        Robolectric.setupContentProvider(WtpProvider.class, ActionRunner.name + ".provider.wtp");
        ActionRunner.runAction(new WtpStartup());
        AlertAppRegistry.refreshMonitoredPackages(app); // as MainService.doAppInit does; Robolectric does not run the started service
        AlertAppRegistry.syncWatchedPackages();
        // the user has switched on the app's accessibility service, which Content Shield needs
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + WTPService.class.getCanonicalName());
        new WtpBlackTable(app).insertEntry("listed.good.test/*", "");
        return Robolectric.buildService(VpnUrlChecker.class).create().get().onBind(new Intent(app, VpnUrlChecker.class));
    }

    /** The rating server BrowserBlockActionTest starts, shared through the same property (UrlChecker2 keeps its client). */
    static String ratingServer() throws Exception {
        String base = System.getProperty("wtp.rating.server");
        if (base == null) {
            base = new WrsRatingServer(new FileInputStream("stubs/backend/wrs-ratings.txt")).start(0);
            System.setProperty("wtp.rating.server", base);
        }
        return base;
    }
}
