package com.pelsavio.vpn.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.HostShadows;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.trendvpn.core.ShadowTunBuilder;
import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.VersionInfo;
import com.pelsavio.vpn.service.TmVpnCommService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;
import org.strongswan.android.logic.CharonVpnService;

@RunWith(RobolectricTestRunner.class)
public class ModuleTestActivityTest {

    /** The app's VPN service, as the QA screen's fragment binds it. */
    private static IRemoteTmVPNService bindVpnService(Application app) {
        String pkg = app.getPackageName();
        IBinder binder = Robolectric.buildService(TmVpnCommService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(pkg + ".SHARE_COMMON_SERVICE").setPackage(pkg),
                new ComponentName(app, TmVpnCommService.class), binder);
        return IRemoteTmVPNService.Stub.asInterface(binder);
    }

    @Test
    public void qaScreenSwitchesTheProductThroughTheVpnService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        IRemoteTmVPNService remote = bindVpnService(app);

        ActivityController<ModuleTestActivity> controller = Robolectric.buildActivity(ModuleTestActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ModuleTestActivity activity = controller.get();
        assertFalse(remote.isProductVPNEnable(pkg));

        activity.findViewById(R.id.btn_test_product).performClick();
        assertTrue(remote.isProductVPNEnable(pkg));
        assertEquals("Test Product Enabled", ((TextView) activity.findViewById(R.id.view_test_product)).getText().toString());

        activity.findViewById(R.id.btn_test_product).performClick();
        assertFalse(remote.isProductVPNEnable(pkg));
    }

    @Test
    public void qaScreenStartsTheLocalVpnOnceItsCaIsTrustedAndTheVpnAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IRemoteTmVPNService remote = bindVpnService(app);
        ModuleTestActivity activity = Robolectric.buildActivity(ModuleTestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        HostShadows.CaStore.install(remote.getRootCA().getBytes());
        ShadowVpnService.setPrepareResult(null);
        shadowOf(app).clearStartedServices();

        activity.onStartLocalVpn(null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TmVpnCommService.class.getName(), start.getComponent().getClassName());
        assertEquals(1, start.getIntExtra("VPN_COMMAND", -1));
    }

    /**
     * Hands the services the QA screen starts to the app's VPN service and the strongSwan service, as
     * Android would, until the screen's VPN status line reads text (5 s at most); returns the line.
     */
    private static String statusOnceShown(ModuleTestActivity activity, Service vpn, Service charon, String text)
            throws InterruptedException {
        TextView status = (TextView) activity.findViewById(R.id.view_vpn_status);
        for (long end = System.currentTimeMillis() + 5000; !text.contentEquals(status.getText())
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
                String name = started.getComponent() == null ? "" : started.getComponent().getClassName();
                if (name.equals(TmVpnCommService.class.getName()) || name.equals(CharonVpnService.class.getName())) {
                    (name.equals(TmVpnCommService.class.getName()) ? vpn : charon).onStartCommand(started, 0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status.getText().toString();
    }

    @Test
    @Config(shadows = ShadowTunBuilder.class)
    public void qaScreenShowsTheLocalVpnConnectedAndThenDisconnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        TmVpnCommService vpn = Robolectric.buildService(TmVpnCommService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(pkg + ".SHARE_COMMON_SERVICE").setPackage(pkg),
                new ComponentName(app, TmVpnCommService.class), vpn.onBind(null));
        Service charon = Robolectric.buildService(CharonVpnService.class).create().get();
        ModuleTestActivity activity = Robolectric.buildActivity(ModuleTestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_test_product).performClick();
        HostShadows.CaStore.install(activity.mTmVpnService.getRootCA().getBytes());
        ShadowVpnService.setPrepareResult(null);

        activity.onStartLocalVpn(null);
        assertEquals("Vpn connected", statusOnceShown(activity, vpn, charon, "Vpn connected"));
        activity.onStopVpn(null);
        assertEquals("Vpn disconnect", statusOnceShown(activity, vpn, charon, "Vpn disconnect"));
        activity.findViewById(R.id.btn_test_product).performClick(); // as the other tests find it
    }

    @Test
    public void qaScreenOpenedWhileTheProductIsConnectedShowsItEnabledAndConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        TmVpnCommService vpn = Robolectric.buildService(TmVpnCommService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(pkg + ".SHARE_COMMON_SERVICE").setPackage(pkg),
                new ComponentName(app, TmVpnCommService.class), vpn.onBind(null));
        IRemoteTmVPNService remote = IRemoteTmVPNService.Stub.asInterface(vpn.onBind(null));
        remote.enableProductVPN(pkg, true, VersionInfo.getFullVerString());
        vpn.isVPNConnected = true; // as the strongSwan service reports it (the connection's checks not run)

        try {
            // onResume reads the state before the service is bound; the views follow once it is
            ModuleTestActivity activity = Robolectric.buildActivity(ModuleTestActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("Test Product Enabled", ((TextView) activity.findViewById(R.id.view_test_product)).getText().toString());
            assertEquals("Vpn connected", ((TextView) activity.findViewById(R.id.view_vpn_status)).getText().toString());
        } finally {
            remote.enableProductVPN(pkg, false, VersionInfo.getFullVerString()); // as the other tests find it
        }
    }
}
