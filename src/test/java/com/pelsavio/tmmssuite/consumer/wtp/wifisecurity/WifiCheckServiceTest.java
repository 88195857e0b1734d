package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;

import backend.WifiProbeHandler;

import com.pelsavio.tmmspersonal.tm.HostShadows;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Waits for the ring: the Wi-Fi check on a WPA2 network the try sets up passes encryption, an open one fails it; a validated one with internet is pinged and trusted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadows.WifiAddress.class, instrumentedPackages = HostShadows.WifiAddress.INFO_PACKAGE)
public class WifiCheckServiceTest {

    private static boolean checkEncrypted(String ssid, String capabilities, NetworkCapabilities caps) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        if (caps != null) {
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2")); // the phone's network on loopback: the neighbour sweep stays here
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult scan = ReflectionHelpers.callConstructor(ScanResult.class);
        scan.SSID = ssid;
        scan.BSSID = "02:00:00:00:00:01";
        scan.capabilities = capabilities;
        shadowOf(wifi).setScanResults(Arrays.asList(scan));

        Robolectric.buildService(WifiCheckService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !ssid.equals(AppPrefs.getWifiCheckCurrentName()); i++) {
            Thread.sleep(100);
        }
        assertEquals(ssid, AppPrefs.getWifiCheckCurrentName());
        return AppPrefs.isWifiCheckEncrypt();
    }

    @Test
    public void securedNetworkPassesAndOpenNetworkFails() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("ServiceConfig", Context.MODE_PRIVATE).edit()
                .putString("BaseUrl", "http://127.0.0.1:9").commit(); // no server: the checks' requests stay on this machine
        assertTrue(checkEncrypted("HomeNet", "[WPA2-PSK-CCMP][ESS]", null));
        assertFalse(checkEncrypted("FreeCafe", "[ESS]", null));
    }

    @Test
    public void validatedNetworkWithInternetIsPingedAndTrusted() throws Exception {
        HttpServer probes = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        probes.createContext("/", new WifiProbeHandler());
        probes.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ServiceConfig", Context.MODE_PRIVATE).edit()
                .putString("BaseUrl", "http://127.0.0.1:" + probes.getAddress().getPort()).commit();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        WifiSecurityStatus.setWifiTrusted(false);
        try {
            assertTrue(checkEncrypted("HomeNet", "[WPA2-PSK-CCMP][ESS]", caps));
            for (int i = 0; i < 100 && !WifiSecurityStatus.isWifiTrusted(); i++) { // the ping's result comes on the main thread
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertTrue(WifiSecurityStatus.isWifiTrusted());
        } finally {
            probes.stop(0);
        }
    }

    @Test
    public void noDhcpInfoGivesNoGateway() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(null);
        assertNull(NetworkUtils.getGatewayIp(app));
    }
}
