package com.pelsavio.tmmssuite.tracker;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.Arrays;

/**
 * Stand-in for the analytics service (not rebuilt): the events and user properties the app reports
 * go to the log while collection is enabled.
 */
public class AnalyticsTracker {
    private static final String TAG = "TMMS.AnalyticsTracker";
    private static AnalyticsTracker instance = null;
    private boolean collectionEnabled = false;

    private AnalyticsTracker() {
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    private void logEvent(String name, Object... params) {
        if (collectionEnabled) {
            Logger.debug(TAG, name + " " + Arrays.toString(params));
        }
    }

    public void setUserProperty(String name, String value) {
        logEvent("user_property", name, value);
    }

    public void setAttribute(String name, String value) {
        logEvent("attribute", name, value);
    }

    public void logFeatureReceive(String feature) {
        logEvent("feature_receive", feature);
    }

    public void logAppFreezeClick() {
        logEvent("app_freeze_click");
    }

    public void logOptimizeClick() {
        logEvent("optimize_click");
    }

    public void logShortCutOptClick() {
        logEvent("shortcut_opt_click");
    }

    public void logLdpForgetPassword() {
        logEvent("ldp_forget_password");
    }

    public void logLdpSendSecKey() {
        logEvent("ldp_send_sec_key");
    }

    public void logLdpUnlock() {
        logEvent("ldp_unlock");
    }

    public void logOptOutTrialClick(String sku) {
        logEvent("opt_out_trial_click", sku);
    }

    public void logEcommercePurchase(String sku, float amount, String currency) {
        logEvent("ecommerce_purchase", sku, amount, currency);
    }

    public void logSubscriptionCancelled(String subscription, String sku) {
        logEvent("subscription_cancelled", subscription, sku);
    }

    public void logPayGuardLauncherAdd(String appLabel, String packageName, String versionCode) {
        logEvent("payguard_launcher_add", appLabel, packageName, versionCode);
    }

    public void logPayGuardOverlayDetect(String appName, String overlayPackage, String versionCode) {
        logEvent("payguard_overlay_detect", appName, overlayPackage, versionCode);
    }

    public void logPayGuardOverlayTrust(String appName, String overlayPackage) {
        logEvent("payguard_overlay_trust", appName, overlayPackage);
    }

    public void logPmacReceive(String action) {
        logEvent("pmac_receive", action);
    }

    public void logRatingPopUp(String source) {
        logEvent("rating_popup", source);
    }

    public void logSecurityScanResult(String source, String threatName, String packageName, String appName) {
        logEvent("security_scan_result", source, threatName, packageName, appName);
    }

    public void logSecurityScanTrust(String appName, String packageName) {
        logEvent("security_scan_trust", appName, packageName);
    }

    public void logUntestedUrl(String url, boolean matched) {
        logEvent("untested_url", url, matched);
    }

    public void logVpnAppAdd(boolean vpnApp, String appName, String packageName, boolean added) {
        logEvent("vpn_app_add", vpnApp, appName, packageName, added);
    }

    public void logWifiCheckerResult(String ssid, String bssid, String deviceInfo, String gatewayIp, int signal,
                                     int connectionNum, boolean linkConnected, boolean lastWifiSafe, String capability,
                                     String location, String attackLink, String attackLinkType) {
        logEvent("wifi_checker_result", ssid, bssid, deviceInfo, gatewayIp, signal, connectionNum, linkConnected,
                lastWifiSafe, capability, location, attackLink, attackLinkType);
    }
}
