package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.rougeaccess;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Looks for a Karma access point: one radio (the connected BSSID) that answers under more than
 * one network name in the last Wi-Fi scan. Posts "karma_detect" with the number of other names
 * found (0 = none) and stops.
 */
public class KarmaDetectService extends Service {
    private static final String TAG = "KarmaDetectService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int otherNames = 0;
        try {
            String bssid = NetworkUtils.getConnectedWifiBssid(this);
            String ssid = NetworkUtils.getConnectedWifiSsid(this);
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = wifi.getScanResults();
            if (!TextUtils.isEmpty(bssid) && results != null) {
                Set<String> names = new HashSet<String>();
                for (ScanResult result : results) {
                    if (bssid.equalsIgnoreCase(result.BSSID) && !TextUtils.isEmpty(result.SSID)
                            && !result.SSID.equals(ssid)) {
                        names.add(result.SSID);
                    }
                }
                otherNames = names.size();
            }
        } catch (RuntimeException e) {
            Logger.warn(TAG, "karma check failed: " + e);
        }
        Logger.debug(TAG, "other network names on the connected access point: " + otherNames);
        EventBus.getDefault().post(new WtpEvent("karma_detect", otherNames));
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
