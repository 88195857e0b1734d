package com.pelsavio.vpn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.text.TextUtils;

/**
 * Tells whether the device sends its traffic through an HTTP proxy, which the local VPN cannot
 * run alongside.
 */
public class ProxyUtils {

    public static boolean isProxyUsed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ProxyInfo proxy = cm == null ? null : cm.getDefaultProxy();
        if (proxy != null && !TextUtils.isEmpty(proxy.getHost())) {
            return true;
        }
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"));
    }
}
