package com.pelsavio.vpn.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.pelsavio.vpn.common.data.VpnCommandsConstants;
import com.pelsavio.vpn.utils.ProxyUtils;

/**
 * Watches network changes while the product VPN runs: when the new network uses an HTTP proxy,
 * the watchdog's PROXY_ENABLED broadcast tells TmCommBroadcastReceiver to take the VPN down.
 */
public class TmNetworkStateService extends Service {
    private static final String TAG = "TmNetworkStateService";

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ProxyUtils.isProxyUsed(context)) {
                Log.d(TAG, "network changed, proxy in use");
                Intent proxy = new Intent(VpnCommandsConstants.BROADCAST_WATCHDOG_MONITOR_PROXY_ENABLED);
                proxy.setPackage(context.getPackageName());
                context.sendBroadcast(proxy);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
