/*
 * Keeps the set of watched app packages and maps each one to the alert class that handles it.
 * refreshMonitoredPackages rebuilds monitoredPackages and appPackages from the API level, the
 * default SMS app and an installed messaging package, and registers a class for each as it goes.
 * syncWatchedPackages then pushes both arrays to IMAccessibility, so it must run after a refresh
 * to pass on anything beyond the whatsAppPackage defaults. getMonitoredPackages returns a wider
 * list with installed browsers and one cached running package added. updateWebProtection migrates
 * web-protection settings from versions before 10, using the current monitoredPackages.
 */
package com.pelsavio.tmmssuite.ext.wtp;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4FaceBook;
import com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4FaceBookLite;
import com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4Gmail;
import com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4Instagram;
import com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4Line;
import com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4Messenger;
import com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4SMS;
import com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4Snapchat;
import com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4Twitter;
import com.pelsavio.tmmssuite.ext.wtp.action.RealtimeAlert4WhatsApp;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.wtp.browseroper.IMAccessibility;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlertAppRegistry {
    /**
     * Filled only by register and never cleared, so packages registered by an earlier refresh stay
     * mapped even after they leave both arrays.
     */
    private static final Map<String, Class> classByPackage = new HashMap<String, Class>();

    private static String linePackage = "jp.naver.line.android";
    private static String whatsAppPackage = "com.whatsapp";
    private static String messengerPackage = "com.facebook.orca";
    public static String instagramPackage = "com.instagram.android";
    public static String twitterPackage = "com.twitter.android";
    public static String gmailPackage = "com.google.android.gm";
    public static String facebookPackage = "com.facebook.katana";
    public static String facebookLitePackage = "com.facebook.lite";
    public static String snapchatPackage = "com.snapchat.android";
    private static String smsPackage = "com.google.android.apps.messaging";
    private static String kddiMailPackage = "com.kddi.android.cmail";
    private static String softbankSmsPackage = "jp.softbank.mb.plusmessage";
    private static String docomoSmsPackage = "com.nttdocomo.android.msg";

    private static String[] appPackages = {whatsAppPackage};
    private static String[] monitoredPackages = {whatsAppPackage};

    private static String[] browserPackages = {"com.android.chrome", "com.chrome.beta", "com.sec.android.app.sbrowser"};

    /**
     * getMonitoredPackages caches this once it is non-empty, and nothing here resets it, so
     * detection runs only until one package is found.
     */
    private static String detectedPackage = null;

    /**
     * Returns null for a package that was never registered; for example, before the first
     * refreshMonitoredPackages call every lookup misses.
     */
    public static Class findAlertClass(String packageName){
        return classByPackage.get(packageName);
    }

    /**
     * monitoredPackages goes to setTargetPackages and appPackages goes to setMonitoredPackages;
     * before any refresh, both hold only whatsAppPackage.
     */
    public static void syncWatchedPackages(){
        IMAccessibility.setTargetPackages(monitoredPackages);
        IMAccessibility.setMonitoredPackages(appPackages);
    }

    public static void refreshMonitoredPackages(Context context){
        List<String> monitoredPkgList = new ArrayList<String>();

        List<String> appPkgList = new ArrayList<String>();

        // JELLY_BEAN_MR2 is API 18; from that level on, all nine chat and social packages are
        // watched and registered.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            monitoredPackages = new String[]{
                linePackage, whatsAppPackage, messengerPackage, instagramPackage, twitterPackage, gmailPackage
                , facebookPackage, facebookLitePackage, snapchatPackage
            };

            register(linePackage, RealtimeAlert4Line.class);
            register(whatsAppPackage, RealtimeAlert4WhatsApp.class);
            register(messengerPackage, RealtimeAlert4Messenger.class);
            register(instagramPackage, RealtimeAlert4Instagram.class);
            register(twitterPackage, RealtimeAlert4Twitter.class);
            register(gmailPackage, RealtimeAlert4Gmail.class);
            register(facebookPackage, RealtimeAlert4FaceBook.class);
            register(facebookLitePackage, RealtimeAlert4FaceBookLite.class);
            register(snapchatPackage, RealtimeAlert4Snapchat.class);
        }else{
            // Android APIs are lower than JB mr2, monitor whatsapp only
            monitoredPackages = new String[]{whatsAppPackage};
            register(whatsAppPackage, RealtimeAlert4WhatsApp.class);
        }

        // add app packages
        monitoredPkgList.addAll(Arrays.asList(monitoredPackages));
        // appPackages is rebuilt from WhatsApp alone, so SMS packages added by an earlier call
        // are not carried over.
        appPkgList.add(whatsAppPackage);

        // add default SMS package, unless it is Messenger or a carrier messaging app
        String defaultSmsPackage = ActivityUtil.getDefaultSmsPackage(context);

        // A null or empty result adds nothing. If the default SMS app is smsPackage, it is added
        // here, and the next block's equals check keeps it from being added twice.
        if( !TextUtils.isEmpty(defaultSmsPackage) && !TextUtils.equals(defaultSmsPackage, messengerPackage)
                && !TextUtils.equals(defaultSmsPackage, kddiMailPackage) && !TextUtils.equals(defaultSmsPackage, docomoSmsPackage)
                && !TextUtils.equals(defaultSmsPackage, softbankSmsPackage) )
        {
            monitoredPkgList.add(defaultSmsPackage);
            appPkgList.add(defaultSmsPackage);
            register(defaultSmsPackage, RealtimeAlert4SMS.class);
        }

        // add google messaging package
        if( ActivityUtil.isPackageInstalled(smsPackage, context) && !ActivityUtil.isPackageDisabled(smsPackage, context)
                && !TextUtils.equals(defaultSmsPackage, smsPackage) )
        {
            // Reached only when smsPackage is installed, not disabled and not already the default,
            // so it joins both lists exactly once.
            monitoredPkgList.add(smsPackage);
            appPkgList.add(smsPackage);
            register(smsPackage, RealtimeAlert4SMS.class);
        }

        // Both arrays are replaced rather than merged, so each call starts again from the base set
        // for its API level.
        monitoredPackages = monitoredPkgList.toArray(new String[monitoredPkgList.size()]);
        appPackages = appPkgList.toArray(new String[appPkgList.size()]);
    }

    private static void register(String packageName, Class alertAppClass){
        classByPackage.put(packageName, alertAppClass);
    }

    /**
     * Builds a fresh list on each call, so callers can change it without touching
     * monitoredPackages.
     */
    public static List<String> getMonitoredPackages(Context context){
        List<String> result = new ArrayList<String>(Arrays.asList(monitoredPackages));

        // Each call checks again whether the browsers are installed; they are never stored in the
        // static arrays.
        for(String packageName: browserPackages){
            if(ActivityUtil.isPackageInstalled(packageName, context)){
                result.add(packageName);
            }
        }

        // Running-package detection is skipped entirely on the two device models tested here.
        if( !ActivityUtil.isDeviceModel("HUAWEI", null)
                && !ActivityUtil.isDeviceModel("Lenovo", null) ) {
            // remember the first running package that is not already monitored
            boolean needToDetect = TextUtils.isEmpty(detectedPackage);
            if (needToDetect) {
                List<String> packageList = PackageUtils.getRunningPackages(true);
                // A null or empty result leaves detectedPackage unset, so the next call tries
                // again.
                if (packageList != null && packageList.size() > 0) {
                    for (String packageName : packageList) {
                        if (!result.contains(packageName)) {
                            detectedPackage = packageName;
                            break;
                        }
                    }
                }
            }

            // The contains check avoids a duplicate when the cached package is already a monitored
            // package or a browser, for example after a later refresh adds it.
            if (!TextUtils.isEmpty(detectedPackage) && !result.contains(detectedPackage))
                result.add(detectedPackage);
        }

        return result;
    }


    /**
     * Only the part before the first dot counts: "9.5" gives 9 and migrates, "10.0" gives 10 and
     * changes nothing, and a version with no dot is ignored.
     */
    public static synchronized void  updateWebProtection(String version){
        if(!TextUtils.isEmpty(version) && version.contains(".")) {
            int legacyVersion = ActivityUtil.parseIntOrDefault(version.split("\\.")[0], 0);
            // migrate the settings of versions before 10
            if (legacyVersion < 10) {
                // Set for every major version below 10, even when neither old status is enabled.
                AppPrefs.setMigratedToCs(true);
                WtpSettings settings = WtpSettings.getInstance();
                boolean imStatus = settings.isEnabled(WtpSettings.imStatus);
                boolean wrsStatus = settings.isEnabled(WtpSettings.wrsStatus);
                if (imStatus || wrsStatus) {
                    // With IM off but WRS on, each package in monitoredPackages is disabled in
                    // settings; which packages these are depends on whether a refresh has already
                    // run.
                    if (!imStatus) {
                        for (String watchedPackage : AlertAppRegistry.monitoredPackages) {
                             settings.setEnabled(watchedPackage, false);
                        }

                    }
                    // Inside this branch the expression is always true, so WRS ends up enabled
                    // whenever either old status was on.
                    settings.setWrsEnabled(imStatus || wrsStatus);
                }
            }
        }
    }
}
