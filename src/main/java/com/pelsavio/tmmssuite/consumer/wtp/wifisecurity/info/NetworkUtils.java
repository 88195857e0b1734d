/*
 * Static helpers that check whether the current Wi-Fi is safe and whether it reaches the internet.
 * isWifiSafe is the main safety path: with location permission it judges the connected access
 * point by its scan-result capabilities. Without permission, or when no scan result matches, it
 * falls back to the saved network configuration. The probe methods (isCaptivePortal,
 * isHostReachable, probeInternetAccess) pass their URLs through probeUrl, so one saved base URL
 * redirects them all. reportWifiLocation captures the current Wi-Fi details, then logs them to
 * analytics once a location arrives. Apart from the constant log tag, no state is shared, and no
 * call order is needed.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.AntiTheftLocationUploader;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.util.ConnectivityChecker;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class NetworkUtils {

    public static final String LOG_TAG = "NetworkUtils";

    /**
     * The setting that points every server at one place (ServiceConfig's base URL) points the
     * Wi-Fi probes there too: its scheme and host:port replace those of the probe URL.
     */
    public static String probeUrl(String url) {
        // With no context or no saved base URL, the parsed base has no scheme, so the probe URL
        // comes back unchanged.
        Context context = ActionRunner.getValue(AppKeys.appContextKey);
        String base = (context == null) ? "" : context.getSharedPreferences(ServiceConfig.SETTINGS_PREF,
                Context.MODE_PRIVATE).getString(ServiceConfig.BASE_URL_KEY, "");
        Uri baseUri = Uri.parse(base);
        if (baseUri.getScheme() == null) {
            return url;
        }
        // Only the scheme and authority are swapped, and the path and query are kept. For example,
        // a base with scheme https and authority h:8443 turns an http probe for /generate_204 on
        // any host into https on h:8443 with the same path.
        return Uri.parse(url).buildUpon().scheme(baseUri.getScheme()).encodedAuthority(baseUri.getEncodedAuthority()).build().toString();
    }

    /**
     * Returns the nanoseconds a TCP connect takes, with a 2000 ms connect timeout. Long.MAX_VALUE
     * marks a timeout, any other I/O failure, or a failed close; isHostReachable tests for exactly
     * that value.
     */
    public static long measureLatency(String address, int port) {
        long result = Long.MAX_VALUE;
        try {
            Socket socket = new Socket();
            InetSocketAddress sockaddr = new InetSocketAddress(address, port);
            // The InetSocketAddress constructor resolves the host name before the clock starts, so
            // only the connect itself is timed.
            long startTime = System.nanoTime();
            socket.connect(sockaddr, 2000);
            long endTime = System.nanoTime();
            try {
                socket.close();
                // The result is set only after close succeeds, so a close failure still reports
                // Long.MAX_VALUE.
                result = endTime - startTime;
            } catch (IOException ignored) {
                // Nothing
            }
        } catch (SocketTimeoutException ex) {
            // Nothing
        } catch (IOException ex) {
            // Nothing
        }

        return result;
    }


    public static final String intToIp(int pAddress) {
        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            return new StringBuilder()
                    .append(pAddress & 0xFF).append('.').append(pAddress >> 8 & 0xFF).append('.')
                    .append(pAddress >> 16 & 0xFF).append('.').append(pAddress >> 24 & 0xFF)
                    .toString();
        } else {
            return new StringBuilder()
                    .append(pAddress >> 24 & 0xFF).append('.')
                    .append(pAddress >> 16 & 0xFF).append('.')
                    .append(pAddress >> 8 & 0xFF).append('.')
                    .append(pAddress & 0xFF).toString();
        }
    }

    /**
     * Returns null when Wi-Fi is disabled. Any exception, including one from a null WifiInfo, is
     * logged and also yields null.
     */
    public static String getConnectedWifiName(Context context, boolean bIsReturnQuotes) {
        String connectedWifiName = null;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Check if wifi connectivity exists
            if (!wifi.isWifiEnabled()) {
                return connectedWifiName;
            } else {
                WifiInfo wifiInfo = wifi.getConnectionInfo();
                if (bIsReturnQuotes) {
                    // replaceAll removes every double-quote character in the name, not only the
                    // surrounding pair.
                    connectedWifiName = wifiInfo.getSSID().replaceAll("\"", "");
                } else {
                    connectedWifiName = wifiInfo.getSSID();
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "exception in getConnectedWifiName:" + e);
        }
        return connectedWifiName;
    }

    /**
     * The SSID, BSSID, device info, RSSI and capabilities are captured right away. The gateway IP
     * is read only inside the callback, when the location arrives. Nothing is started when Wi-Fi
     * is disabled or there is no connection info.
     */
    public static void reportWifiLocation(final Context context, final boolean bLastWifiSafe, final boolean bWifiLinkConnected, final String attackLink, final String attackLinkType) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifi.isWifiEnabled()) {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo != null) {
                final String ssid = wifiInfo.getSSID();
                final String bssid = wifiInfo.getBSSID();
                final String uploadedDeviceInfo = ActivityUtil.getDeviceInfo(context);
                int rssi = wifiInfo.getRssi();
                WifiManager.calculateSignalLevel(rssi, 5);
                // The reported signal is the raw RSSI in dBm.
                final int signal = rssi;
                final String capability = getConnectedWifiCapabilities(context);

                new AntiTheftLocationUploader.LocationHandlerThread()
                        .setDelays(5 * 1000, 2 * 5 * 1000)
                        .setContext(context)
                        .setCallback(new AntiTheftLocationUploader.LocationHandlerThread.LocationCallback() {
                            @Override
                            public void onLocation(Location l, boolean isLastKnown, int source, long locationMethod) {
                                // Location.getTime is in milliseconds, so dividing by 1000 gives
                                // seconds. Accuracy in metres divided by 1000.0 gives kilometres,
                                // so 25 m is reported as 0.025.
                                String locationInfo = "Latitude:" + l.getLatitude() + " Longitude:" + l.getLongitude() + " Time:" + l.getTime() / 1000 + " Accuracy:" + l.getAccuracy() / 1000.0f;
                                AnalyticsTracker.getInstance(context).logWifiCheckerResult(ssid,
                                        bssid,
                                        uploadedDeviceInfo,
                                        getGatewayIp(context),
                                        signal,
                                        AppPrefs.getWifiConnectionNum(),
                                        bWifiLinkConnected,
                                        bLastWifiSafe,
                                        capability,
                                        locationInfo,
                                        attackLink,
                                        attackLinkType);
                            }
                        })
                        .start();
            }
        }
    }

    /**
     * Any response code other than 204 counts as a captive portal, for example a 3xx redirect or a
     * 200 login page. Codes of 400 and above make getInputStream throw, and every exception
     * returns false. So a dead or erroring network is not reported as a portal.
     */
    public static boolean isCaptivePortal() {
        boolean bIsCaptivePortal = false;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(probeUrl("http://connectivitycheck.gstatic.com/generate_204"));
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // With redirects off, a portal's redirect shows up as a 3xx code instead of being
            // followed to a page that might answer differently.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            // Disabling caches keeps a stored earlier response from standing in for the live
            // answer.
            urlConnection.setUseCaches(false);

            inputStream = urlConnection.getInputStream();
            final int responseCode = urlConnection.getResponseCode();
            Log.e(LOG_TAG, "isWifiSetPortal getResponseCode: " + responseCode);
            bIsCaptivePortal = (responseCode != 204);
        } catch (Exception e) {
            bIsCaptivePortal = false;
        } finally {
            // Close errors are ignored so that disconnect still runs.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
            if (urlConnection != null) urlConnection.disconnect();
        }
        return bIsCaptivePortal;
    }


    /**
     * A null context or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityMgr.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * KeyMgmt index 0 is NONE, so the scan starts at 1. The first other allowed key-management bit
     * marks the network as secured, and only that bit is logged.
     */
    private static boolean isSecuredConfig(WifiConfiguration config) {
        for (int k = 1; k < WifiConfiguration.KeyMgmt.strings.length; ++k) {
            if (config.allowedKeyManagement.get(k)) {
                Log.i(LOG_TAG, "Wifi: " + config.SSID + ", KeyMgmt: " + WifiConfiguration.KeyMgmt.strings[k]);
                return true;
            }
        }
        Log.i(LOG_TAG, "Wifi: " + config.SSID + ", KeyMgmt: NONE");
        return false;
    }

    /**
     * The bare address is made into an https URL so probeUrl can rewrite it. When the result has
     * no port, getPort returns -1 and 443 is used. The host counts as reachable only if the TCP
     * connect finished within the timeout.
     */
    public static final boolean isHostReachable(String address) {
        Uri probe = Uri.parse(probeUrl("https://" + address));
        long ret = measureLatency(probe.getHost(), probe.getPort() > 0 ? probe.getPort() : 443);
        Log.d(LOG_TAG, "latency:" + ret);
        return ret < Long.MAX_VALUE;
    }

    /**
     * Every interface and address is scanned, and each non-loopback IPv4 address overwrites the
     * previous one. So the last one in enumeration order is returned, or null if there is none or
     * the interfaces can't be listed.
     */
    public static String getLocalIpAddress() {
        String localip = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                     enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        localip = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        Log.d(LOG_TAG, "local ip = " + localip);
        return localip;
    }

    /**
     * Looks at the TYPE_WIFI network's availability rather than the active network. A null context
     * or no Wi-Fi network info gives false.
     */
    public static boolean isWifiAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetwork = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetwork != null) {
                return wifiNetwork.isAvailable();
            }
        }
        return false;
    }

    public static boolean hasWifiInternetAccess(Context context) {
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(context);
        return connectivityChecker.hasInternetAccess();
    }

    // Try to connect to a known to exist host via wifi
    public static boolean probeInternetAccess(Context context) {
        boolean success = false;
        URL url = null;
        if (hasWifiInternetAccess(context)) {
            Log.i(LOG_TAG, "current wifi has internet access");
            HttpURLConnection conn = null;
            try {
                url = new URL(probeUrl("https://connectivity-probe.example"));
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setRequestProperty("User-Agent", "Test");
                conn.setRequestProperty("Connection", "close");
                conn.setConnectTimeout(1500);
                conn.connect();
                success = (conn.getResponseCode() == 200);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Couldn't check internet connection", e);
            } finally {
                if (conn != null) {
                    try {
                        // getInputStream throws for error status codes, so this close is guarded.
                        // disconnect then runs either way.
                        conn.getInputStream().close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    conn.disconnect();
                }
            }
        } else {
            Log.e(LOG_TAG, "Internet not available!");
        }

        return success;
    }

    // Check if wifi is not validated
    public static boolean isWifiUnvalidated(Context context) {
        // Below API 17 the network is never reported as unvalidated.
        if (Build.VERSION.SDK_INT >= 17) {
            ConnectivityChecker connectivityChecker = new ConnectivityChecker(context);
            return connectivityChecker.isUnvalidated();
        } else
            return false;
    }

    /**
     * Returns true when the active network lacks the validated capability; a null context or
     * missing capabilities gives false.
     */
    @RequiresApi(api = 23)
    public static boolean lacksValidatedCapability(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            Log.i(LOG_TAG, "get current network capabilities:" + nc);
            if (nc != null) {
                if (!nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true when Wi-Fi is not available, so only a connected network that fails a check is
     * reported as unsafe. Either fine or coarse location permission is enough to use scan results,
     * which Android gates behind location permission. Otherwise the saved configuration decides.
     */
    public static boolean isWifiSafe(Context context) {
        boolean bIsSecured = true;
        if (!isWifiAvailable(context)) {
            Log.d(LOG_TAG, "Wifi is not connected");
            return bIsSecured;
        }

        // bIsSecured briefly holds the permission result before it is replaced by the real
        // verdict.
        bIsSecured = (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (bIsSecured)
            bIsSecured = isWifiSafeByCapabilities(context);
        else {
            Log.d(LOG_TAG, "no location permission");
            bIsSecured = isConfiguredWifiSafe(context);
        }

        return bIsSecured;
    }

    /**
     * Returns the capabilities string of the scan result whose BSSID matches the connection, such
     * as "[WPA2-PSK-CCMP][ESS]". It returns "" when there is no connection info, no matching
     * BSSID, or an exception, including one from a null BSSID.
     */
    public static String getConnectedWifiCapabilities(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();

            if (wifiInfo == null) {
                return "";
            }

            for (ScanResult result : wifi.getScanResults()) {
                if (wifiInfo.getBSSID().equals(result.BSSID)) {
                    Log.i(LOG_TAG, "Current connect wifi, SSID:" + result.SSID + "  capability:" + result.capabilities);
                    return result.capabilities;
                }
            }
            Log.w(LOG_TAG, "not same bssid for connect wifi " + wifiInfo.getSSID());
            return "";
        } catch (Exception e) {
            Log.e(LOG_TAG, "exception in isConnectedWifiSafe:" + e);
        }
        return "";
    }

    public static String getConnectedWifiSsid(Context context) {
        return getConnectedWifiName(context, true);
    }

    /**
     * Returns null when Wi-Fi is disabled or on any exception.
     */
    public static String getConnectedWifiBssid(Context context) {
        String connectedWifiBSSID = null;
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Check if wifi connectivity exists
            if (!wifi.isWifiEnabled()) {
                return connectedWifiBSSID;
            } else {
                WifiInfo wifiInfo = wifi.getConnectionInfo();
                connectedWifiBSSID = wifiInfo.getBSSID();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "exception in getConnectedWifiBSSID:" + e);
        }
        return connectedWifiBSSID;
    }

    /**
     * Returns null when no DhcpInfo is available. Otherwise the gateway int goes through intToIp
     * with the same byte-order handling.
     */
    public static String getGatewayIp(Context context) {
        String gatewayIp = null;
        DhcpInfo dhcpInfo = getDhcpInfo(context);
        if (null != dhcpInfo) {
            gatewayIp = intToIp(dhcpInfo.gateway);
        }
        // This log line reads the DNS entries only when dhcpInfo is present.
        Log.d(LOG_TAG, "gate way ip = " + gatewayIp + (null != dhcpInfo ? ";dns1 = " + intToIp(dhcpInfo.dns1) + ";dns2 = " + intToIp(dhcpInfo.dns2) : ""));
        return gatewayIp;
    }

    /**
     * Returns null only when the Wi-Fi service can't be obtained.
     */
    public static DhcpInfo getDhcpInfo(Context context) {
        WifiManager w = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (w != null) {
            return w.getDhcpInfo();
        }
        return null;
    }

    /**
     * Returns true when there is no connection info. When a scan result matches the connected
     * BSSID, its capabilities decide. In every other case, including no match and any exception,
     * the saved-configuration check decides.
     */
    private static boolean isWifiSafeByCapabilities(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();

            if (wifiInfo == null) {
                return true;
            }

            for (ScanResult result : wifi.getScanResults()) {
                if (wifiInfo.getBSSID().equals(result.BSSID)) {
                    Log.i(LOG_TAG, "Current connect wifi, SSID:" + result.SSID + "  capability:" + result.capabilities);
                    // The rules apply in order. Empty capabilities are unsafe, and any WEP mention
                    // is unsafe even if WPA also appears. Otherwise a mention of WPA, PSK or EAP
                    // is safe. So "[ESS]" gives false, "[WEP][ESS]" false, and
                    // "[WPA2-PSK-CCMP][ESS]" true.
                    return TextUtils.isEmpty(result.capabilities) ? false
                            : result.capabilities.contains("WEP") ? false
                            : result.capabilities.contains("WPA") || result.capabilities.contains("PSK") || result.capabilities.contains("EAP");
                }
            }
            Log.w(LOG_TAG, "not same bssid for connect wifi " + wifiInfo.getSSID());
        } catch (Exception e) {
            Log.e(LOG_TAG, "exception in isConnectedWifiSafe:" + e);
        }
        // Check by configured network if failed to get scan result
        return isConfiguredWifiSafe(context);
    }


    /**
     * Starts from true, so a missing list, no matching entry or an exception leaves the network
     * counted as safe. The first entry with status CURRENT, or ENABLED with an SSID equal to the
     * connected one, is judged by isSecuredConfig.
     */
    private static boolean isConfiguredWifiSafe(Context context) {
        boolean bIsSecured = true;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> wifiList = wifi.getConfiguredNetworks();
            // Passing false keeps the surrounding quotes, which WifiConfiguration.SSID also
            // carries. This lets the equals comparison below match.
            String curConnectedWifiName = getConnectedWifiName(context, false);
            WifiConfiguration cfg;
            // The do/while(false) only gives the null-list check a break target.
            do {
                if (wifiList == null) {
                    break;
                }
                boolean bSave = false;
                for (Iterator iterator = wifiList.iterator(); iterator.hasNext(); ) {
                    cfg = (WifiConfiguration) iterator.next();
                    if (cfg.status == WifiConfiguration.Status.CURRENT) {
                        bSave = true;
                    } else if (cfg.status == WifiConfiguration.Status.ENABLED
                            && curConnectedWifiName != null
                            && cfg.SSID != null
                            && curConnectedWifiName.equals(cfg.SSID)) {
                        bSave = true;
                    }
                    if (bSave) {
                        bIsSecured = isSecuredConfig(cfg);
                        break;
                    }
                }
            } while (false);
        } catch (Exception e) {
            Log.e(LOG_TAG, "exception in isConnectedWifiSafe:" + e);
        }
        return bIsSecured;
    }
}
