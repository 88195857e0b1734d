package com.pelsavio.tmmssuite.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ProxyInfo;
import android.os.Build;

/**
 * The phone's HTTP proxy, for the update download. No proxy gives host null and port -1.
 */
public class NetworkUtil {

    private static ProxyInfo getProxy(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getDefaultProxy();
    }

    public static String getProxyHost(Context context) {
        ProxyInfo proxy = getProxy(context);
        return proxy != null ? proxy.getHost() : System.getProperty("http.proxyHost");
    }

    public static int getProxyPort(Context context) {
        ProxyInfo proxy = getProxy(context);
        if (proxy != null) {
            return proxy.getPort();
        }
        try {
            return Integer.parseInt(System.getProperty("http.proxyPort"));
        } catch (Exception e) {
            return -1;
        }
    }

    /** The system proxy carries no credentials; null keeps the ones the user stored. */
    public static String getProxyUsername(Context context) {
        return null;
    }

    public static String getProxyPassword(Context context) {
        return null;
    }
}
