package com.pelsavio.vpn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelsavio.vpn.common.IRemoteTmVPNService;
import com.pelsavio.vpn.common.TmVPNStateCallback;

import org.strongswan.android.logic.CharonVpnService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmVpnCommServiceTest {

    private static IRemoteTmVPNService bind(TmVpnCommService service) {
        return IRemoteTmVPNService.Stub.asInterface(
                service.onBind(new Intent("com.pelsavio.tmmspersonal.tm.SHARE_COMMON_SERVICE")));
    }

    @Test
    public void productVpnServiceAnswersItsAidlCalls() throws Exception {
        TmVpnCommService service = Robolectric.buildService(TmVpnCommService.class).create().get();
        String product = service.getPackageName();
        IRemoteTmVPNService remote = bind(service);

        // A product's switch is kept in the shared VPN database, per package.
        remote.enableProductVPN(product, true, "1.0");
        assertTrue(remote.isProductVPNEnable(product));
        assertFalse(remote.isProductVPNEnable("com.pelsavio.vpn.other"));
        assertEquals("1.0", remote.getTmCommVersionInfo(product));

        // Registered clients hear the connection state with their product's switch.
        final List<Boolean> states = new ArrayList<Boolean>();
        remote.registerCallback(product, new TmVPNStateCallback.Stub() {
            @Override public void onAllowKeychain() {}
            @Override public void onShowCaInstall() {}
            @Override public void onStatusChange(boolean isVPNEnable, boolean product) {
                states.add(isVPNEnable);
                states.add(product);
            }
        });
        assertFalse(remote.isVpnConnected());
        remote.setVpnConnect(true, false, 0);
        assertTrue(remote.isVpnConnected());
        assertEquals(Arrays.asList(true, true), states);

        remote.enableProductVPN(product, false, "1.0");
        remote.setVpnConnect(false, false, 0);
        assertFalse(remote.isVpnConnected());
        assertEquals(Arrays.asList(true, true, false, false), states);
    }

    @Test
    public void startCommandWritesProxyConfigAndStartsLocalVpnWithItsPorts() {
        TmVpnCommService service = Robolectric.buildService(TmVpnCommService.class,
                new Intent().putExtra("VPN_COMMAND", 1)).create().startCommand(0, 1).get();

        assertTrue(new File(service.getFilesDir(), "nginx/conf/nginx.conf").exists());
        Intent started;
        do {
            started = shadowOf(service).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(CharonVpnService.class.getName()));
        assertEquals(1, started.getIntExtra("CHARON_VPN_COMMAND", 0));
        assertTrue(started.getStringExtra("CHARON_PROXY_PORTS").matches("http:\\d+ https:\\d+"));
    }

    @Test
    public void proxyReloadWhileConnectedKeepsClientsConnected() throws Exception {
        TmVpnCommService service = Robolectric.buildService(TmVpnCommService.class).create().get();
        String product = service.getPackageName();
        IRemoteTmVPNService remote = bind(service);
        remote.enableProductVPN(product, true, "1.0");
        final List<Boolean> states = new ArrayList<Boolean>();
        remote.registerCallback(product, new TmVPNStateCallback.Stub() {
            @Override public void onAllowKeychain() {}
            @Override public void onShowCaInstall() {}
            @Override public void onStatusChange(boolean isVPNEnable, boolean product) {
                states.add(isVPNEnable);
            }
        });
        remote.setVpnConnect(true, false, 0);

        service.notifyVPNStateCallbacks(3); // what a successful proxy reload tells the clients
        assertEquals(Arrays.asList(true, true), states);
    }
}
