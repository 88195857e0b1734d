package com.pelsavio.tmmssuite.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * The state of the active network.
 */
public class ConnectivityChecker {

    private final ConnectivityManager manager;

    public ConnectivityChecker(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected() {
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The active network offers the internet. */
    public boolean hasInternetAccess() {
        return hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * True when the system has not validated that the active network really reaches the internet
     * (a captive portal or no internet), as the Wi-Fi checks read it (see
     * NetworkUtils.lacksValidatedCapability).
     */
    public boolean isUnvalidated() {
        return !hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    private boolean hasCapability(int capability) {
        if (manager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return isConnected();
        }
        Network network = manager.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : manager.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(capability);
    }
}
