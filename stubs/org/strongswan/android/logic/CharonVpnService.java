/*
 * Stand-in for the vendor fork of strongSwan's CharonVpnService (org.strongswan.android.logic). The
 * charon IKEv2 engine and its native libraries are absent: no IKE runs and nothing is forwarded.
 * This service takes the profile the app sends (extras "_id", "username", "password",
 * "CHARON_PROXY_PORTS" ...) and keeps it, and holds the white-list and proxy switches the app sets.
 * A start (CHARON_VPN_COMMAND 1 local, 2 cloud) builds the tunnel interface with VpnService.Builder
 * and tells the app's common VPN service (SHARE_COMMON_SERVICE) that the VPN is up; a stop (3)
 * closes the interface and tells it the VPN is down (with NEW_VPN when another product takes over).
 */
package org.strongswan.android.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.pelsavio.vpn.common.IRemoteTmVPNService;

import java.io.IOException;

public class CharonVpnService extends VpnService {
    private static final String TAG = "CharonVpnService";
    private static volatile int whiteListEnabled;
    private static volatile int proxyEnabled;
    private static volatile Bundle lastProfile;
    private ParcelFileDescriptor tun;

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
        int command = intent == null ? 0 : intent.getIntExtra("CHARON_VPN_COMMAND", 0);
        if (command == 1 || command == 2) {
            if (tun == null) {
                tun = new Builder().setSession("strongSwan").addAddress("10.10.10.1", 32)
                        .addRoute("0.0.0.0", 0).establish();
            }
            // reason 2: the connection failed (the VPN was not allowed)
            report(tun != null, false, tun != null ? 0 : 2);
        } else if (command == 3) {
            close();
            report(false, intent.getBooleanExtra("NEW_VPN", false), 0);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void close() {
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e);
            }
            tun = null;
        }
    }

    /** Tells the app's common VPN service the state, as charon does once a connection comes up or goes down. */
    private void report(final boolean connected, final boolean newVpn, final int reason) {
        final Context app = getApplicationContext();
        Intent intent = new Intent(app.getPackageName() + ".SHARE_COMMON_SERVICE").setPackage(app.getPackageName());
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    IRemoteTmVPNService.Stub.asInterface(service).setVpnConnect(connected, newVpn, reason);
                } catch (RemoteException e) {
                    Log.e(TAG, "setVpnConnect: " + e);
                }
                app.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
