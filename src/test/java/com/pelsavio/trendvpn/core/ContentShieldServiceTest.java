package com.pelsavio.trendvpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.pelsavio.tmmssuite.consumer.vpn.VpnUrlChecker;
import com.pelsavio.tmmssuite.consumer.vpn.VpnUrlCheckerTest;
import com.pelsavio.trendvpn.IBlockRecord;
import com.pelsavio.trendvpn.IVpnService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTunBuilder.class)
public class ContentShieldServiceTest {

    static class UrlCheckerBinder extends IVpnService.Stub {
        @Override public boolean checkConnection(int uid, String dst, int port, String sni, int type) { return false; }
        @Override public boolean checkDNSQuery(int uid, String query) { return false; }
        @Override public IBlockRecord checkHttpRequest(int uid, int size, String header, String text, int port) { return null; }
        @Override public IBlockRecord checkHttpResponse(int uid, int size, String type, int port) { return null; }
        @Override public void clientHelloParsed(int uid, String host, String sni) {}
        @Override public String getBlockServerIp() { return "127.0.0.1"; }
        @Override public int getLogLevel() { return 0; }
    }

    @Test
    public void consentThenServiceStartsAndStops() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ArrayList<String> apps = new ArrayList<String>(Arrays.asList("com.android.chrome"));

        // No consent yet: the system consent screen is asked for, with the caller's request code.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        VpnManager.start(activity, 3102, "Content Shield", apps, null, true);
        assertEquals(3102, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Consent given: the service is started with the session, the caller and the app list.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).clearStartedServices();
        VpnManager.start(activity, 3102, "Content Shield", apps, null, true);
        Intent start = shadowOf(activity).getNextStartedService();
        assertNotNull(start);
        assertEquals(apps, start.getStringArrayListExtra(ContentShieldService.Companion.getExtraApps()));

        // The URL checker the tunnel binds (VpnUrlChecker in the app) answers with the block server.
        Intent server = new Intent("com.pelsavio.trendvpn.server").setPackage(activity.getPackageName());
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(server,
                new ComponentName(activity, "com.pelsavio.tmmssuite.consumer.vpn.VpnUrlChecker"), new UrlCheckerBinder());

        ServiceController<ContentShieldService> service = Robolectric.buildService(ContentShieldService.class, start).create().startCommand(0, 1);
        assertEquals(VpnManager.STATUS_RUNNING, ContentShieldService.Companion.getSStatus());
        assertTrue(ShadowTunBuilder.addresses.contains("10.1.10.1/32"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("127.0.0.1", VpnManager.BLOCK_SERVER);
        assertEquals(443, VpnManager.BLOCK_REDIRECT_PORTS.get(8443));

        VpnManager.stop(activity);
        service.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(VpnManager.STATUS_STOP, ContentShieldService.Companion.getSStatus());
    }

    @Test
    public void engineBlocksDangerousSiteInTheTunnelAndLetsSafeOneThrough() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.pelsavio.trendvpn.server").setPackage(app.getPackageName()),
                new ComponentName(app, VpnUrlChecker.class), VpnUrlCheckerTest.protectionOn());
        Intent start = new Intent(app, ContentShieldService.class)
                .putExtra(ContentShieldService.Companion.getExtraAction(), ContentShieldService.ServiceAction.ACTION_START.ordinal())
                .putExtra(ContentShieldService.Companion.getExtraPackageName(), app.getPackageName());
        ServiceController<ContentShieldService> service = Robolectric.buildService(ContentShieldService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        String[] got = ShadowTunBuilder.request(20000, "https://good.test/", "http://good.test/",
                "https://malware.test/", "http://malware.test/");
        assertNull(got[0]);
        assertNull(got[1]);
        assertEquals("reset", got[2]);
        assertTrue(got[3], got[3].startsWith("HTTP/1.1 200") && got[3].contains("http://malware.test"));
        service.destroy();
    }
}
