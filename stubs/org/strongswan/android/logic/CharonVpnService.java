/*
 * Stand-in for the vendor fork of strongSwan's CharonVpnService (org.strongswan.android.logic). The
 * charon IKEv2 engine and its native libraries are absent: this service takes the profile the app
 * sends (extras "_id", "username", "password", "CHARON_PROXY_PORTS" ...) and keeps it, and holds the
 * white-list and proxy switches the app sets; it opens no tunnel.
 */
package org.strongswan.android.logic;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

public class CharonVpnService extends VpnService {
    private static volatile int whiteListEnabled;
    private static volatile int proxyEnabled;
    private static volatile Bundle lastProfile;

    public static void enableWhiteList(int enable) {
        whiteListEnabled = enable;
    }

    public static void notifyProxyEnable(int enable) {
        proxyEnabled = enable;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            lastProfile = new Bundle(intent.getExtras());
        }
        return START_NOT_STICKY;
    }
}
