/*
 * Supports a per-app content-filtering VPN. It decides which installed apps may be routed through
 * the VPN, starts and stops it through VpnManager, and builds the block page and notifications
 * shown when a URL is blocked. buildSupportedAppsMap gives each package one AppCategory in a fixed
 * order, drawing on CategoryCache, and getSupportedApps, getFilteredApps and initAppCategories all
 * rebuild that map on every call. VPN state lives in static fields that only broadcastStateChange
 * moves, so startVpn and stopVpn check vpnStatus and broadcast STARTING or STOPPING before calling
 * VpnManager. startVpn must run before handleVpnResult, which hands the stored startedApps list to
 * VpnManager once the user grants permission.
 */
package com.pelsavio.tmmssuite.consumer.vpn;

import com.pelsavio.tmmssuite.service.PreferenceHelper;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.MarsScanHelper;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.scanhistory.AppForegroundTracker;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpHistoryActivity;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShield;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.ext.wtp.AlertAppRegistry;
import com.pelsavio.tmmssuite.ext.wtp.resourceids.ResourceIds;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlResult;
import com.pelsavio.trendvpn.IBlockRecord;
import com.pelsavio.trendvpn.core.VpnManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class VpnUtil {
    private final static String LOG_TAG = "VpnUtil";

    /**
     * Request code passed to VpnManager.start; handleVpnResult ignores any activity result that
     * carries a different code.
     */
    private static int vpnRequestCode = 3102;
    /**
     * Overwritten from the background thread in refreshServerIp whenever name resolution returns a
     * non-empty address; until then it keeps this initial value.
     */
    public static String mobileSecurityIp = "203.0.113.10";
    public static int maxRetries = 500;
    /**
     * Page name handed to every IBlockRecord that buildBlockRecord creates, together with its
     * placeholder map.
     */
    private static String blockPageName = "WTPBlockPage.html";

    /**
     * Package list from the last startVpn call that began a start; handleVpnResult passes it on to
     * VpnManager, stopVpn sets it back to null, and getStartedApps returns this same list object.
     */
    private static ArrayList<String> startedApps = null; // 目前已经启动的app

    /**
     * uid为key，name为value
     */
    private static SparseArray<String> uidNames = new SparseArray<>();

    // recommended apps, added only when installed
    private static final String[] recommendedApps = new String[]{
            "com.skype.raider",
            "com.skype.m2",
            "com.tencent.mm",
            "com.tencent.tim",
            "com.tencent.mobileqq",
            "com.tencent.qqlite",
            "com.tencent.mobileqqi",
            "com.tencent.minihd.qq",
            "com.sina.weibo",
            "com.weico.international",
            "com.ruguoapp.jike",
            "sh.whisper",
            "com.tumblr",
            "com.tencent.news",
            "com.myzaker.ZAKER_Phone",
            "flipboard.app",
            "com.google.android.gm.lite",
            "com.google.android.apps.inbox",
    };

    // apps which are always removed from the supported apps
    private static final String[] excludedBrowserApps = new String[]{
            "com.opera.mini.native",
            "com.opera.mini.native.beta",
            "com.uc.browser.en",
            "com.google.android.gm",
            "jp.softbank.mb.plusmessage",
            "com.kddi.android.cmail",
            "com.nttdocomo.android.msg",
    };

    /**
     * Category codes tested for SHARE apps in isAppAllowed and buildSupportedAppsMap; they are
     * compared as plain strings with what CategoryCache or getAppCategory returns.
     */
    private static final String[] shareCategoryCodes = new String[]{
            "11000",
            "11001",
            "11002",
            "11003",
            "11004",
            "11005",
            "11006",
            "11007",
            "11008",
            "12003",
            "12014",
            "12017",
            "12018",
            "12022",
            "12025",

    };
    /**
     * List view over the array so contains() can be used; Arrays.asList keeps the array as its
     * backing store.
     */
    private static final List<String> shareCategories = Arrays.asList(shareCategoryCodes);


    /**
     * Codes checked in isAppAllowed for NORMAL apps and in the NORMAL pass of
     * buildSupportedAppsMap.
     */
    private static final String[] excludedCategoryCodes = new String[]{
            "12004",
            "12015",
            "12020",
    };
    private static final List<String> excludedCategories = Arrays.asList(excludedCategoryCodes);

    /**
     * States are broadcast by ordinal (OFF 0, STARTING 1, ON 2, STOPPING 3), so reordering these
     * constants changes the values receivers read.
     */
    public enum VpnStatus {
        OFF,
        STARTING,
        ON,
        STOPPING
    }

    /**
     * Holds the status from before the last broadcastStateChange call; both status fields change
     * only there.
     */
    private static VpnStatus previousStatus = VpnStatus.OFF;
    private static VpnStatus vpnStatus = VpnStatus.OFF;
    /**
     * Only stored and returned here, through setAutoRestart and getAutoRestart.
     */
    private static boolean autoRestart = false;

    /**
     * Kind of VPN that monitorConnection last saw: TM when vpnStatus was ON at detection, OTHER
     * for any other VPN, OFF once a run finds none.
     */
    public enum VpnConnectionKind {
        OFF,
        TM,
        OTHER
    }

    /**
     * Written by monitorConnection threads and read by later runs to decide whether a restart is
     * due.
     */
    private static VpnConnectionKind connectionKind = VpnConnectionKind.OFF;
    /**
     * Lazily filled with the lines of the black_vpn.txt asset by isGuidAllowed; null means the
     * file has not been read yet.
     */
    private static ArrayList<String> blackVpnList = null;

    public static synchronized VpnStatus getVpnStatus() {
        return vpnStatus;
    }

    /**
     * Category given to a supported package. The first category assigned in buildSupportedAppsMap
     * is kept, and isAppAllowed checks only SHARE and NORMAL further.
     */
    public enum AppCategory {
        NORMAL,
        BROWSER,
        RECOMMENDED,
        SHARE,
    }

    /**
     * Builds the placeholder map for the block page. The risk level picks the rating text from
     * ResourceIds.secondaryResourceIds and is clamped to 0 when out of range, so a risk of -1 uses
     * index 0. PC blocks get the PC claim text, PC and blacklist blocks get the limited rating,
     * and CN builds reuse the claim text as the rating.
     */
    public static IBlockRecord buildBlockRecord(Context context, int port, String targetUrl, UrlResult result) {
        int riskLevel = result.risk;
        if (riskLevel < 0 || riskLevel >= ResourceIds.secondaryResourceIds.length) {
            riskLevel = 0;
        }

        int allowResId = 0;
        if (result.isPcBlock()) {
            allowResId = R.string.vpn_pc_claim;
        } else {
            allowResId = R.string.vpn_block_claim;
        }

        int rateResId = 0;
        if (result.isPcBlock() || result.isBlackList()) {
            rateResId = R.string.vpn_pc_limited;
        } else if (AntiSpamEnv.isCnBuild() || AntiSpamEnv.isCesspCnBuild()) {
            rateResId = allowResId;
        } else {
            rateResId = ResourceIds.secondaryResourceIds[riskLevel];
        }

        Map<String, String> replacements = new HashMap<>();

        replacements.put("TITLE_TO_BE_REPLACED", context.getString(R.string.vpn_block_title));
        replacements.put("RATE_TO_BE_REPLACED", context.getString(rateResId));
        replacements.put("KEY_ADDR_TO_BE_REPLACED", context.getString(R.string.vpn_block_address));
        replacements.put("URL_TO_BE_REPLACED", targetUrl);
        replacements.put("CLAIM_TO_BE_REPLACED", context.getString(allowResId));
        replacements.put("CLOSE_TO_BE_REPLACED", context.getString(R.string.vpn_block_close));
        replacements.put("RECHECK_TO_BE_REPLACED", context.getString(R.string.vpn_block_recheck));

        // Exactly one of the two icon status keys is set to "none": the warn key when the clamped
        // level is 1, the alert key for every other level.
        if (riskLevel == 1) /*WARN*/ {
            replacements.put("ICON_WARN_STATUS_TO_BE_REPLACED", "none");
        } else {
            replacements.put("ICON_ALERT_STATUS_TO_BE_REPLACED", "none");
        }

        //recheck button visible？
        if (result.isPcBlock() || result.isBlackList()) {
            // Only PC and blacklist blocks set this key; for all other results the key is absent
            // from the map.
            replacements.put("RECHECK_STATUS_TO_BE_REPLACED", "none");
        }

        //show category
        if (result.isBlackList() || result.isWrsBlock()) {
            // Blacklist and WRS blocks get no category. Otherwise the category label and the name
            // that ActivityUtil.getCategoryName gives for result.type are filled in.
            replacements.put("CATEGORY_STATUS_TO_BE_REPLACED", "none");
        } else {
            replacements.put("KEY_CATEGORY_TO_BE_REPLACED", context.getString(R.string.vpn_block_category));
            String categoryString = ActivityUtil.getCategoryName(result.type, context);
            replacements.put("MSG_CATEGORY_TO_BE_REPLACED", categoryString);
        }

        return new IBlockRecord(true, blockPageName, replacements);
    }

    /**
     * 返回 uid 所属 package 的名字
     */
    public static String getPackageForUid(int uid) {
        // Looks the uid up in uidNames first and asks PackageUtils only on a miss, storing
        // whatever comes back. A null answer is stored as well, so the next call asks again, while
        // an empty answer stays cached. Negative uids return null. An empty name falls back to a
        // label such as uid-10123 for uid 10123, and that label is not itself cached.
        String packages = null;
        if (uid < 0) {
            return packages;
        }

        packages = uidNames.get(uid);

        if (packages == null) {
            packages = PackageUtils.getUidName(uid);
            uidNames.put(uid, packages);
        }

        if (TextUtils.isEmpty(packages)) {
            packages = "uid-" + uid;
        }
        return packages;
    }

    /**
     * Returns the category code for a package, reading CategoryCache first and computing it on a
     * miss from the package's PackageInfo, with signatures, through MarsScanHelper. Only non-empty
     * results are cached. Any exception, such as an unknown package name, is printed and leaves
     * the result null or empty, so callers must accept an empty category.
     */
    public static String getAppCategory(Context context, String pkgName) {
        //如果categoryMap不是空，直接取category相应的内容
        CategoryCache.init(context);
        String category = CategoryCache.get(pkgName);
        if (TextUtils.isEmpty(category)) {
            PackageManager pm = PackageUtils.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                category = MarsScanHelper.getAppCategory(context, info);
                if (!TextUtils.isEmpty(category)) {
                    CategoryCache.put(pkgName, category);
                    Logger.info(LOG_TAG, pkgName + ", save cached category: " + category);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Logger.info(LOG_TAG, pkgName + ", category: " + category);
        return category;
    }

    /**
     * 对 IP 执行 SSL 的 CN 获取
     */
    public static String fetchCertCommonName(String ip, int port) {
        String cn = null;
        HttpsURLConnection urlConnection = null;
        try {
            CertCnTrustManager certCnTrustManager = new CertCnTrustManager();
            TrustManager[] trustManagers = new TrustManager[]{
                    certCnTrustManager
            };

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());

            URL hostUrl = ip.contains(":") ? new URL("https://[" + ip + "]:" + port) : new URL("https://" + ip + ":" + port);
            urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(hostUrl.openConnection());
            // Without hostname checking, the handshake is not rejected just because the
            // certificate name differs from the IP in the URL.
            urlConnection.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            urlConnection.setRequestMethod("GET");
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestProperty("Connection", "close");

            urlConnection.connect();

            cn = certCnTrustManager.getCommonName();
            Logger.debug(LOG_TAG, "ip: " + ip + ", CN: " + cn);

        } catch (Exception e) {

        } finally {
            // close the input stream before disconnecting
            if (urlConnection != null) {
                try {
                    // getInputStream can itself throw, for example when connect failed, so it is
                    // wrapped to make sure disconnect still runs.
                    ActivityUtil.closeQuietly(urlConnection.getInputStream());
                } catch (Exception e) {
                }
                urlConnection.disconnect();
            }
        }

        return cn;
    }

    /**
     * Rebuilds the full map and scans installed packages on every call; the returned key set is a
     * view of that fresh map.
     */
    public static Collection<String> getSupportedApps(Context context) {
        CategoryMap supportedAppsMap = buildSupportedAppsMap(context);
        return supportedAppsMap.keySet();
    }

    /**
     * Starts only from OFF with a non-empty app list; any other state or an empty list changes
     * nothing apart from the background IP refresh. STARTING is broadcast before VpnManager.start
     * so listeners see the transition first, and the list is stored for handleVpnResult.
     */
    public static void startVpn(Activity activity, ArrayList<String> apps) {
        try {
            // refresh the server address in the background
            VpnUtil.refreshServerIp();

            VpnStatus status = vpnStatus;
            if (status == VpnStatus.OFF && apps != null && apps.size() > 0) {
                VpnUtil.broadcastStateChange(activity, VpnStatus.STARTING);
                startedApps = apps;
                VpnManager.start(activity,
                        vpnRequestCode,
                        activity.getString(R.string.content_shield),
                        apps,
                        null,
                        true);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls on a new thread up to loopTimes times, sleeping sleepTime before each check, and stops
     * at the first check that finds any VPN. With loopTimes 3 and sleepTime 1000, the last check
     * comes after about three seconds. The outcome is stored in connectionKind, so one run guides
     * the next.
     */
    public static void monitorConnection(final Context context, final int loopTimes, final int sleepTime, final String source) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                for (i = 0; i < loopTimes; i++) {
                    ActivityUtil.sleep(sleepTime);
                    if (VpnUtil.isVpnConnected(context)) {
                        Logger.warn(LOG_TAG, source + ", the device has been connected to "
                                + (VpnUtil.isVpnOn() ? "TmVpn" : "another vpn service"));

                        // TM is chosen when vpnStatus is ON at the moment of detection; otherwise
                        // the VPN is counted as another service.
                        connectionKind = VpnUtil.isVpnOn() ? VpnConnectionKind.TM : VpnConnectionKind.OTHER;
                        break;
                    }
                }

                // i reaches loopTimes only when no check found a VPN, because a break leaves i
                // below loopTimes; with loopTimes 0 this branch runs at once.
                if (i >= loopTimes) {
                    // A restart is tried only when an earlier run had seen another VPN, which this
                    // run no longer finds.
                    if (connectionKind == VpnConnectionKind.OTHER) {
                        Logger.warn(LOG_TAG, source + ", the device is disconnected from another vpn service");
                        // 仅支持 Android 7.0 及以上的 VPN 重启
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.CONTENT_SHIELD)) {
                                // Every condition must hold: VPN enabled in settings, this app's
                                // VPN neither on nor in transition, at least one flagged app,
                                // content shield active, and VPN permission already prepared.
                                if (WtpSettings.getInstance().isVpnEnabled()
                                        && !VpnUtil.isVpnOn()
                                        && !VpnUtil.isTransitioning()
                                        && VpnUtil.getFilteredApps(context).size() > 0
                                        && ContentShield.isContentShieldActive()
                                        && ActivityUtil.isVpnPrepared(context)) {
                                    Logger.error(source + ", restart vpn service ...");
                                    VpnAgentActivity.startVpnAgent(context, true);

                                }
                            }
                        }
                    }

                    // Reset whether or not a restart was attempted, so later runs will not retry
                    // unless another VPN is seen again.
                    connectionKind = VpnConnectionKind.OFF;
                    Logger.info(LOG_TAG, source + ", the device is not connected to a vpn service");
                }
            }
        }).start();
    }

    /**
     * Maps packages to categories. isNormal also returns true for packages that are not in the map
     * at all, while isShared needs an explicit SHARE entry.
     */
    @SuppressWarnings("serial")
    public static class CategoryMap extends HashMap<String, AppCategory> {
        public AppCategory getCategory(String packageName) {
            return get(packageName);
        }

        public boolean isShared(String packageName) {
            return containsKey(packageName) && get(packageName) == AppCategory.SHARE;
        }

        public boolean isNormal(String packageName) {
            return !containsKey(packageName) || get(packageName) == AppCategory.NORMAL;
        }
    }

    /**
     * Adds each package under the given category unless it is already mapped, so earlier calls
     * take priority; with mustExist only installed packages are added. A null list or map does
     * nothing.
     */
    private static void addApps(Context context, CategoryMap appCategoryMap, List<String> apps, AppCategory category, boolean mustExist) {
        if (apps == null || appCategoryMap == null) {
            return;
        }

        for (String testPkg : apps) {
            if (mustExist && !ActivityUtil.isPackageInstalled(testPkg, context)) {
                continue;
            }

            // do not replace existing category
            if (appCategoryMap.containsKey(testPkg)) {
                continue;
            }
            Logger.info(LOG_TAG, "add app: " + testPkg);
            appCategoryMap.put(testPkg, category);
        }
    }

    /**
     * Records the old status, stores the new one and broadcasts ACTION_TMVPN_STATE_CHANGE with
     * both as ordinals. The category is set to this app's package name, so only receivers whose
     * filters include that category match. Every status change in this class goes through here.
     */
    public static void broadcastStateChange(Context context, VpnStatus status) {
        previousStatus = vpnStatus;
        vpnStatus = status;

        Intent intent = new Intent("ACTION_TMVPN_STATE_CHANGE");
        intent.addCategory(context.getPackageName());
        intent.putExtra("EXTRA_VPN_PREVIOUS_STATE", previousStatus.ordinal());
        intent.putExtra("EXTRA_VPN_STATE", status.ordinal());
        context.sendBroadcast(intent);
    }

    /**
     * Shows the blocked-URL notification under id 8195. CN builds show the bare URL; others prefix
     * it with rating text chosen as in buildBlockRecord, using the same risk clamping. The intent
     * targets WtpHistoryActivity with WtpHistoryType 1 for PC blocks and 0 for all others.
     */
    public static void showBlockedNotification(Context context, String targetUrl, UrlResult result) {
        int riskLevel = result.risk;
        if (riskLevel < 0 || riskLevel >= ResourceIds.secondaryResourceIds.length) {
            riskLevel = 0;
        }

        String message = null;
        if (AntiSpamEnv.isCnBuild() || AntiSpamEnv.isCesspCnBuild()) {
            message = targetUrl;

        } else {
            int resId = result.isPcBlock() || result.isBlackList() ? R.string.vpn_pc_limited : ResourceIds.secondaryResourceIds[riskLevel];

            message = context.getString(resId) + ": " + targetUrl;
        }

        Logger.warn(LOG_TAG, "setBlockedNotification: " + message);

        Intent intent = new Intent(context.getApplicationContext(), WtpHistoryActivity.class);
        intent.putExtra("WtpHistoryType", result.isPcBlock() ? 1 : 0);

        ContentShield.showNotification(context, 8195, context.getString(R.string.vpn_block_notification_title), message, intent);
    }

    public static void setAutoRestart(boolean restart) {
        autoRestart = restart;
    }

    /**
     * Handles an activity result for vpnRequestCode, the code passed to VpnManager.start.
     * RESULT_OK forwards startedApps to VpnManager and returns true; any other result broadcasts
     * OFF. The method returns false both for foreign request codes and for a refusal, so the
     * return value does not tell the two apart.
     */
    public static boolean handleVpnResult(Activity activity, int requestCode, int resultCode) {
        if (requestCode != vpnRequestCode) {
            return false;
        }

        if (resultCode == Activity.RESULT_OK) {
            VpnManager.onVpnDataCallback(activity,
                    activity.getString(R.string.content_shield),
                    startedApps,
                    null,
                    true, true);
            return true;
        }

        VpnUtil.broadcastStateChange(activity, VpnStatus.OFF);
        return false;
    }

    /**
     * NORMAL apps pass unless their code is one of excludedCategories. SHARE apps pass only with a
     * non-empty code from shareCategories. BROWSER, RECOMMENDED and null always give false. For
     * example, NORMAL with an empty code gives true, while SHARE with an empty code gives false.
     */
    public static boolean isAppAllowed(String installedAppCategory, AppCategory appCategory) {
        boolean result = false;
        if (appCategory == AppCategory.NORMAL) {
            if (TextUtils.isEmpty(installedAppCategory) || !excludedCategories.contains(installedAppCategory))
                result = true;
        } else if (appCategory == AppCategory.SHARE) {
            if (!(TextUtils.isEmpty(installedAppCategory) || !shareCategories.contains(installedAppCategory)))
                result = true;
        }
        return result;
    }

    /**
     * Builds the map in a fixed order: browsers, installed recommended apps, sharing apps, then
     * other installed apps, keeping the first category for each package. Monitored packages and
     * excludedBrowserApps are then removed whatever their category, and each remaining package's
     * uid is registered in uidNames for getPackageForUid. On a device matched by isGuidAllowed,
     * the map is returned empty.
     */
    public static CategoryMap buildSupportedAppsMap(Context context) {

        CategoryMap appCategoryMap = new CategoryMap();
        if (VpnUtil.isGuidAllowed()) {
            long startTime = System.currentTimeMillis();

            CategoryCache.init(context);

            // add browser apps
            Logger.info(LOG_TAG, "Add browsers ...");
            addApps(context, appCategoryMap, PackageUtils.getBrowserPackages(false), AppCategory.BROWSER, false);

            // add recommended apps
            Logger.info(LOG_TAG, "Add recommended apps ...");
            addApps(context, appCategoryMap, Arrays.asList(recommendedApps), AppCategory.RECOMMENDED, true);

            // add shared apps
            Logger.info(LOG_TAG, "Add apps which support sharing ...");
            List<String> allSharedApps = PackageUtils.getShareablePackages(false, true);
            // Sharing apps are added when their cached code is empty or not a share code; packages
            // already mapped keep their earlier category.
            for (String testPkg : allSharedApps) {
                // if already added, skip
                String appCategory = CategoryCache.get(testPkg);
                if (TextUtils.isEmpty(appCategory) || !shareCategories.contains(appCategory)) {
                    if (!appCategoryMap.containsKey(testPkg)) {
                        appCategoryMap.put(testPkg, AppCategory.SHARE);
                    }
                }
            }

            // add installed apps without a category or with a category of the list
            Logger.info(LOG_TAG, "Add supported category apps, may be checked later ...");
            List<String> installedApps = PackageUtils.getInstalledPackageNames(context, false);
            // A package is skipped when its cached code is non-empty and not excluded, so it is
            // added as NORMAL only with an empty code or an excluded one.
            for (String testPkg : installedApps) {
                String appCategory = CategoryCache.get(testPkg);
                if (!TextUtils.isEmpty(appCategory) && !excludedCategories.contains(appCategory))
                    continue;
                if (!appCategoryMap.containsKey(testPkg)) {
                    appCategoryMap.put(testPkg, AppCategory.NORMAL);
                }
            }

            // remove the monitored apps
            for (String appPkg : AlertAppRegistry.getMonitoredPackages(context)) {
                appCategoryMap.remove(appPkg);
            }

            for (String pkg : excludedBrowserApps) {
                appCategoryMap.remove(pkg);
            }

            //注册UID-name相应关系
            Set<String> appPackages = appCategoryMap.keySet();
            // Only non-negative uids are recorded; when two packages share a uid, the later one
            // overwrites the earlier name.
            for (String appPackage : appPackages) {
                int uid = PackageUtils.getUidOf(appPackage);
                if (uid >= 0) {
                    uidNames.put(uid, appPackage);
                }

            }

            Logger.info(LOG_TAG, "getSupportedAppsMap, cost: " + (System.currentTimeMillis() - startTime));
        }
        return appCategoryMap;
    }

    public static synchronized VpnStatus getPreviousStatus() {
        return previousStatus;
    }

    public static String getProtocolForPort(int port) {
        String protocol = "http://";

        if (port == 80 || port == 3128 || port == 8080 || port == 8081 || port == 8090) {
            protocol = "http://";

        } else if (port == 443 || port == 8443) {
            protocol = "https://";

        } else {
            // 目前作为未知端口的默认处理
            protocol = "http://";
        }

        return protocol;
    }

    /**
     * Uses the certificate common name of target:port as the domain and returns null when none
     * could be read. Text up to and including the first "*." is dropped, so *.example.com becomes
     * example.com and a.*.b becomes b.
     */
    public static String getDomainFromCert(String target, int port) {

        String domainName = null;

        String cn = VpnUtil.fetchCertCommonName(target, port);
        Logger.info(LOG_TAG, target + ", cert CN: " + cn);

        if (!TextUtils.isEmpty(cn)) {
            if (cn.indexOf("*.") >= 0) {
                cn = cn.substring("*.".length() + cn.indexOf("*."));
            }
            domainName = cn;

            Logger.warn(LOG_TAG, target + ", use cert CN as domain: " + domainName);
        }

        return domainName;
    }

    /**
     * True when ActivityUtil.queryResolvers returns a non-empty list for the package; a null list
     * counts as none.
     */
    private static boolean hasResolvers(Context context, String pkg) {
        List<ResolveInfo> resolverList = ActivityUtil.queryResolvers(context, pkg);
        return resolverList != null && resolverList.size() != 0;
    }

    /**
     * Returns the supported apps whose VPN flag is set in WtpSettings, in the map's key order; an
     * empty list means no supported app is flagged.
     */
    public static ArrayList<String> getFilteredApps(Context context) {
        ArrayList<String> filteredApps = new ArrayList<>();
        Collection<String> allApps = getSupportedApps(context);
        if (allApps != null && allApps.size() > 0) {
            Collection<String> supportedApps = getSupportedApps(context);
            for (String app : supportedApps) {
                if (WtpSettings.getInstance().isVpnFlag(app)) {
                    filteredApps.add(app);
                }
            }
        }
        return filteredApps;
    }

    /**
     * 判断VPN是否是开启状态
     */
    public static boolean isVpnOn() {
        // True only for ON; STARTING and STOPPING count as off here, and isTransitioning covers
        // them.
        return vpnStatus == VpnUtil.VpnStatus.ON;
    }

    // ports of non-web services (ftp, ssh, netbios, ldap, smb, mail, printing, nfs ...)
    public static boolean isRiskyPort(int port) {

        // Matches exact ports only, with no ranges, so 445 is risky and 443 is not.
        return port == 21 || port == 22 || port == 137 || port == 138 || port == 139 || port == 389
                || port == 445 || port == 901 || port == 109 || port == 110 || port == 995 || port == 143
                || port == 993 || port == 25 || port == 465 || port == 587 || port == 515 || port == 631
                || port == 636 || port == 2049;
    }

    /**
     * Stops only from ON. STOPPING is broadcast first, then the started list and DomainResultCache
     * are cleared. Any other state, including STARTING, is left as it is, and exceptions are
     * printed rather than thrown.
     */
    public static void stopVpn(Context context) {
        try {
            VpnStatus status = vpnStatus;
            if (status == VpnStatus.ON) {
                VpnUtil.broadcastStateChange(context, VpnStatus.STOPPING);
                VpnManager.stop(context);
                startedApps = null;
                DomainResultCache.clearCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * monitorConnection uses this together with isVpnOn to skip a restart while a start or stop is
     * under way.
     */
    public static boolean isTransitioning() {
        return vpnStatus == VpnStatus.STARTING || vpnStatus == VpnStatus.STOPPING;
    }

    public static void showVpnStatusNotification(Context context) {

        // Only cancels notification 8190, the id shared by the lost, reconnected and promotion
        // notifications, so whichever of them is showing is removed.
        ContentShield.cancelNotification(context, 8190);
    }

    public static boolean getAutoRestart() {
        return autoRestart;
    }

    /*
    vpn lost and reconnecting notification
     */
    public static void showVpnLostNotification(Context context) {

        // Uses id 8190, so it replaces a reconnected or promotion notification already shown under
        // that id.
        ContentShield.showNotificationFromResources(context,
                8190,
                R.string.vpn_lost_notification_title,
                R.string.vpn_lost_notification_desc
        );
    }

    /**
     * Returns false when the device matches any model pair in the black_vpn.txt asset. The file is
     * read once through the app context from ActionRunner, with each line trimmed. The list stays
     * non-null even when reading fails, so a missing file is never retried and every device is
     * allowed.
     */
    public static boolean isGuidAllowed() {

        if (blackVpnList == null) {
            blackVpnList = new ArrayList<String>();
            InputStream fis = null;
            LineNumberReader lnr = null;
            try {
                Context ctx = ActionRunner.getValue(AppKeys.appContextKey);
                fis = ctx.getAssets().open("black_vpn.txt");
                lnr = new LineNumberReader(new InputStreamReader(fis));
                String line;
                while ((line = lnr.readLine()) != null) {
                    blackVpnList.add(line.trim());
                    Logger.error(LOG_TAG, line);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (lnr != null)
                        lnr.close();
                    if (fis != null)
                        fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Each non-empty line is split on commas and its first two fields go to
        // ActivityUtil.isDeviceModel, so a line a,b checks a and b. A line with no comma is
        // ignored, and any extra fields are unused.
        for (String guid : blackVpnList) {
            if (!TextUtils.isEmpty(guid)) {
                String[] bl = guid.split(",");
                if (bl.length > 1) {
                    if (ActivityUtil.isDeviceModel(bl[0], bl[1])) {
                        return false;
                    }
                }
            }
        }
        Logger.error(LOG_TAG, "BlackGuidList : " + blackVpnList.toString());
        return true;

    }

    /**
     * Returns the stored list itself, which is null before any start and after stopVpn.
     */
    public static ArrayList<String> getStartedApps() {
        return startedApps;
    }

    /**
     * Shares id 8190 with the lost and promotion notifications, so it replaces a lost notice still
     * on screen.
     */
    public static void showReconnectedNotification(Context context) {
        ContentShield.showNotificationFromResources(context,
                8190,
                R.string.vpn_reconnected_notification_title,
                R.string.vpn_reconnected_notification_desc
        );

    }

    /**
     * 异步后台获取服务器地址
     * 在最大努力的情况下，也不保证能及时更新
     */
    public static void refreshServerIp() {

        // Resolves the service host on a new thread and returns at once, so startVpn carries on
        // with the previous mobileSecurityIp. An empty resolution leaves the value unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String latestIp = ActivityUtil.resolveHost(Uri.parse(NetworkUtils.probeUrl("https://service.vendor.example")).getHost());
                if (!TextUtils.isEmpty(latestIp)) {
                    mobileSecurityIp = latestIp;
                    Logger.info(LOG_TAG, "service.vendor.example, IP: " + latestIp);
                }
            }
        }).start();
    }

    /**
     * 显示推广VPN功能的通知
     */
    public static void showPromoteNotification(Context context) {
        // 推广条件
        Logger.info(LOG_TAG, "setVpnPromoteNotification");
        // All conditions must hold. The shown flag is saved afterwards, so the notification
        // appears at most once while that preference stays set.
        if (WtpSettings.getInstance().isWrsEnabled()
                && FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.CONTENT_SHIELD)
                && !AppPrefs.isVpnPromoteNotificationShown()
                && AppForegroundTracker.getInstance().isInBackground()
                //没有任何APP被打开VPN
                && getFilteredApps(context).size() == 0) {

            Logger.warn(LOG_TAG, "setVpnPromoteNotification, condition matched");

            ContentShield.showNotificationFromResources(context,
                    8190,
                    R.string.content_shield_expand_notification_title,
                    R.string.content_shield_expand_notification_desc
            );

            AppPrefs.setVpnPromoteNotificationShown(true);
        }
    }

    /**
     * 判断 VPN 是否已连接
     */
    public static boolean isVpnConnected(Context context) {

        // On API 21 and later, the first network with VPN transport decides the answer through
        // isConnectedOrConnecting. Earlier versions look for an interface named tun0 or ppp0 that
        // has at least one address. Any Throwable during the checks is printed and gives false.
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    Network[] allNetworks = connectivityManager.getAllNetworks();
                    if (allNetworks != null && allNetworks.length > 0) {
                        for (Network oneNetwork : allNetworks) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(oneNetwork);
                            // 先查询是否包含 VPN
                            if (connectivityManager.getNetworkCapabilities(oneNetwork).hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                                return networkInfo.isConnectedOrConnecting();
                            }
                        }
                    }
                }

            } else {
                //Access all the network interfaces
                Enumeration<NetworkInterface> list = NetworkInterface.getNetworkInterfaces();

                if (list != null) {
                    for (NetworkInterface nif : Collections.list(list)) {
                        //If it's a VPN interface
                        if ("tun0".equals(nif.getName()) || "ppp0".equals(nif.getName())) {
                            //判断这个VPN是不是能用的
                            Logger.debug(LOG_TAG, "VPN " + nif + " found, isUp: " + nif.isUp() + ", isVirtual: "
                                    + nif.isVirtual() + ", isLoopback: " + nif.isLoopback() + ", isPointToPoint: " + nif.isPointToPoint());

                            //这里利用List的数量来判断，现在的VPN到底能不能用。
                            List<InterfaceAddress> interfaceAddresses = nif.getInterfaceAddresses();
                            if (interfaceAddresses.size() != 0) {
                                return true;
                            }

                        }

                    }
                }
            }

        } catch (Throwable error) {
            error.printStackTrace();
        }

        return false;
    }

    /**
     * Counts as expired when more than 2592000000 ms, that is 30 × 86,400,000, have passed since
     * the refresh time kept by CategoryCache.
     */
    public static boolean isCategoryCacheExpired(Context context) {
        CategoryCache.init(context);
        long lastRefreshTime = CategoryCache.getRefreshTime();
        Logger.debug(LOG_TAG, "CachedAppCategory eclipsed: " + (System.currentTimeMillis() - lastRefreshTime));
        // 30 days
        return System.currentTimeMillis() - lastRefreshTime > 2592000000L;
    }

    /**
     * Guards initAppCategories so only one run does the work at a time; a concurrent caller
     * returns at once.
     */
    private static AtomicBoolean initializing = new AtomicBoolean(false);

    /**
     * Does nothing until the EULA is accepted. Otherwise it clears an expired CategoryCache and,
     * when the cache has no entries, walks every installed package that has resolvers, computing
     * and caching its category through getAppCategory. For packages mapped SHARE or NORMAL whose
     * category passes isAppAllowed, a set VPN flag is cleared in WtpSettings.
     */
    public static void initAppCategories(Context context) {
        // 未接受EULA时不初始化
        if (!PreferenceHelper.getInstance(context).getEulaAccepted()) {
            Logger.warn(LOG_TAG, "Eula is not accepted.");
            return;
        }

        // getAndSet marks the run as started and returns the old value, so a second caller sees
        // true and skips the work.
        if (initializing.getAndSet(true)) {
            // 已经启动初始化，不再重复
            Logger.warn(LOG_TAG, "AppCategory is already initializing.");

        } else {
            long startTime = System.currentTimeMillis();
            CategoryCache.init(context);

            if (isCategoryCacheExpired(context)) {
                Logger.warn(LOG_TAG, "CachedAppCategory expired ...");
                CategoryCache.clear();
            }

            if (!CategoryCache.hasEntries()) {

                if (CategoryCache.isEmpty()) {
                    Logger.warn(LOG_TAG, "init AppCategory ...");
                    // Only the empty-cache branch stamps a new refresh time, which restarts the
                    // 30-day expiry window.
                    CategoryCache.setRefreshTime(startTime);

                } else {
                    Logger.warn(LOG_TAG, "load AppCategory ...");
                }

                // 首先获得所有的apk
                List<String> allApps = PackageUtils.getInstalledPackageNames(context, true);
                //包名和APP信息对应关系，可以通过name快速相应状态
                VpnUtil.CategoryMap appsMap = VpnUtil.buildSupportedAppsMap(context);
                for (String pkg : allApps) {
                    //需要有功能的app，才有做vpn的必要
                    if (VpnUtil.hasResolvers(context, pkg)) {
                        //获取安装包的category
                        String installedAppCategory = VpnUtil.getAppCategory(context, pkg);
                        //把不适合开vpn，但是之前开过vpn的状态下，把这些app清出
                        if (appsMap.isShared(pkg) || appsMap.isNormal(pkg)) {
                            // getCategory returns null for unmapped packages, and isAppAllowed
                            // turns null into false, so only packages mapped SHARE or NORMAL can
                            // be reset.
                            if (VpnUtil.isAppAllowed(installedAppCategory, appsMap.getCategory(pkg))) {
                                if (WtpSettings.getInstance().isVpnFlag(pkg)) {
                                    Logger.warn(LOG_TAG, "reset vpn status: " + pkg);
                                    WtpSettings.getInstance().setVpnFlag(pkg, false);
                                }
                            }
                        }
                    }
                }
            }

            // Cleared at the end so that a later call can run the initialization again.
            initializing.set(false);
            Logger.warn(LOG_TAG, "initAppCategory, cost: " + (System.currentTimeMillis() - startTime));
        }
    }
}
