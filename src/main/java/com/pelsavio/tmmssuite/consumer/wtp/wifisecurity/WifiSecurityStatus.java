/*
 * Holds two process-wide flags as static AtomicBooleans, so worker threads and the main thread can
 * share them. It combines them with the check results stored in AppPrefs and the networks stored
 * by WtpDbHelper into small integer codes for callers. checkWifiAsync can only lower the trust
 * flag, while WifiCheckService sets it both ways.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.ConnectivityChecker;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.util.concurrent.atomic.AtomicBoolean;

public class WifiSecurityStatus {

    private static AtomicBoolean turnedOn = new AtomicBoolean(false);
    /**
     * Starts true, so a network counts as trusted until a check finds otherwise.
     */
    private static AtomicBoolean wifiTrusted = new AtomicBoolean(true);

    /**
     * Uses the same captive probe as WifiCheckService. Bing is tried only after Google fails, and
     * only both failing marks the network untrusted; the flag is never set back to true here.
     */
    public static void checkWifiAsync(final Context context){
        new Thread(new Runnable() {
            public void run() {
                boolean isCaptivePortalorNoInternet = false;
                if (NetworkUtils.isCaptivePortal()
                        || !NetworkUtils.probeInternetAccess(context)
                        || NetworkUtils.isWifiUnvalidated(context)) {
                    isCaptivePortalorNoInternet = true;
                }
                if (isCaptivePortalorNoInternet) {
                    WifiSecurityStatus.setWifiTrusted(false);
                } else {
                    boolean result = NetworkUtils.isHostReachable("www.google.com");
                    if (!result) {
                        result = NetworkUtils.isHostReachable("www.bing.com");
                    }

                    if (!result) {
                        WifiSecurityStatus.setWifiTrusted(false);
                    }
                }
            }
        }).start();

    }

    public static void setTurnedOn(boolean on){
        turnedOn.set(on);
    }

    public static boolean isTurnedOn(){
        return turnedOn.get();
    }

    /**
     * Not connected returns 4, and a stored BSSID returns 0. After that, a false trust flag gives
     * 3.
     */
    public static int getWifiRiskLevel(Context context){
        int verdict = 0;
        ConnectivityChecker networkManager = new ConnectivityChecker(context);

        // No network, then below
        if (!networkManager.isConnected()) {
            verdict = 4;
            return verdict;
        }

        // Has network
        String bssid = NetworkUtils.getConnectedWifiBssid(context);
        String ssid = NetworkUtils.getConnectedWifiSsid(context);
        Logger.debug("WifiCheckResult", "SSID:" + ssid + ";BSSID:" + bssid);
        if (WtpDbHelper.hasWifi(context, bssid)) {
            // Trusted network
            return verdict;
        }

        // Not in white list and can access to external network
        if (!isWifiTrusted()) {
            verdict = 3;
        } else if (isEncryptedNetwork() || WtpDbHelper.hasWifi(context, NetworkUtils.getConnectedWifiBssid(context))) {
            if (isSslStripOn() && !WtpDbHelper.hasWifi(context, NetworkUtils.getConnectedWifiBssid(context))) {
                verdict = 1;
            } else if (!((!isEncryptedNetwork() || isSslStripOn()) && WtpDbHelper.hasWifi(context, NetworkUtils.getConnectedWifiBssid(context)))) {
                verdict = 0;
            } else {
                verdict = 5; // overwrite the previous result
            }
        } else {
            verdict = 2;
        }

        return verdict;
    }

    public static void setWifiTrusted(boolean wifiTrust){
        wifiTrusted.set(wifiTrust);
    }

    public static boolean isWifiTrusted(){
        return wifiTrusted.get();
    }

    /**
     * Checks in a different order from getWifiRiskLevel: a stored BSSID returns 0 even without a
     * connection. Recorded MITM on an unencrypted network gives 2, either condition alone gives 1,
     * and neither gives 0.
     */
    public static int getPromptCode(Context context) {
        // Trusted network, then below
        if (WtpDbHelper.hasWifi(context, NetworkUtils.getConnectedWifiBssid(context))) {
            return 0;
        }

        // No network, then below
        ConnectivityChecker connectivityChecker = new ConnectivityChecker(context);
        if (!connectivityChecker.isConnected()) {
            return 0;
        }

        // Has network
        if (isSslStripOn() && !isEncryptedNetwork()) {
            return 2;
        }
        if (isSslStripOn()) {
            return 1;
        }
        if (!isEncryptedNetwork()) {
            return 1;
        }
        return 0;
    }

    public static boolean isEncryptedNetwork() {
        return AppPrefs.isWifiCheckEncrypt();
    }

    public static boolean isSslStripOn() {
        return AppPrefs.isWifiCheckMitm();
    }

    /**
     * True when no new check is needed. With the Wi-Fi checker enabled, that is unless a check is
     * already marked running. Otherwise it is true only when there is no network, or when connected
     * to the same non-empty SSID as the last stored check.
     */
    public static boolean isNetworkCheckDone(Context context) {
        boolean checkDone = true;

        if (WtpSettings.getInstance().isEnabled(WtpSettings.wifiCheckerStatus)) {
            checkDone = !isTurnedOn();
        } else {
            ConnectivityChecker networkManager = new ConnectivityChecker(context);
            boolean isNetworkAvailable = networkManager.isConnected();
            if (isNetworkAvailable) {
                String currentWifiName = NetworkUtils.getConnectedWifiSsid(context);
                String prevWifiName = AppPrefs.getWifiCheckCurrentName();
                // An empty or null current SSID always counts as not done, and a missing stored
                // name never equals the current one.
                if (!TextUtils.isEmpty(currentWifiName) && currentWifiName.equals(prevWifiName)) {
                    checkDone = true;
                } else {
                    checkDone = false;
                }
            }
        }

        return checkDone;
    }
}
