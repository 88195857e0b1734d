/*
 * Sets up web threat protection and keeps the VPN-based content shield running. perform
 * initializes WTP and constructs the four block and allow tables. It then wires a BrowserGuard
 * state task with actions for blocking, crawling, toasts and the install popup, adds three runtime
 * checks, starts the task and publishes it under browserMonitorKey. The static helpers start a
 * background thread that waits, then calls restartVpnIfNeeded, which launches the VPN agent only
 * when every condition holds.
 */
package com.pelsavio.tmmssuite.consumer.wtp.startup;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.scanner.gpblocker.PreInstallPopup;
import com.pelsavio.tmmssuite.consumer.vpn.VpnAgentActivity;
import com.pelsavio.tmmssuite.consumer.vpn.VpnUtil;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShield;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.app.RunCheck;
import com.pelsavio.tmmssuite.core.app.task.StateTask;
import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.ext.wtp.action.BrowserBlockAction;
import com.pelsavio.tmmssuite.ext.wtp.action.CrawlAction;
import com.pelsavio.tmmssuite.ext.wtp.action.InitWtpAction;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.wtp.browseroper.BrowserGuard;
import com.pelsavio.tmmssuite.wtp.browseroper.GooglePlayAccessibility;
import com.pelsavio.tmmssuite.wtp.dao.PcBlackTable;
import com.pelsavio.tmmssuite.wtp.dao.PcWhiteTable;
import com.pelsavio.tmmssuite.wtp.dao.WtpBlackTable;
import com.pelsavio.tmmssuite.wtp.dao.WtpWhiteTable;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

public class WtpStartup extends Action {

    /**
     * checkScheduled lets scheduleRestart act only once per process, while restarting drops new
     * delayed restarts while one is pending; both are plain static booleans with no locking.
     */
    private static boolean checkScheduled = false;
    private static boolean restarting = false;

    public static void initIfMainProcess(Context context) {

        String packageName = context.getPackageName();
        String processName = ActivityUtil.getProcessName(context, Process.myPid());
        // A null package or process name counts as the main process; the block below runs only
        // when the process name differs from the package name.
        boolean isMainProcess = packageName == null || processName == null || processName.equals(packageName);

        if (!isMainProcess) {
            ActionRunner.runAction(new InitWtpAction());

            new PcBlackTable(context);
            new PcWhiteTable(context);
            new WtpBlackTable(context);
            new WtpWhiteTable(context);

        }
    }

    public static void scheduleDelayedRestart(final Context context, final int delay) {
        if (restarting)
            return;

        // Set before the thread starts and cleared only after restartVpnIfNeeded returns, so calls
        // made during the delay and the check are dropped.
        restarting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The delay is slept on the new thread, so callers such as the broadcast receiver
                // return at once.
                ActivityUtil.sleep(delay);
                restartVpnIfNeeded(context);
                restarting = false;
            }
        }).start();
    }

    public static void scheduleRestart(final Context context) {
        if (checkScheduled)
            return;

        // Unlike restarting, this flag is never reset, so only the first call in the process
        // schedules the 500 ms check.
        checkScheduled = true;

        scheduleDelayedRestart(context, 500);
    }

    public static void restartVpnIfNeeded(Context context) {
        boolean vpnConnected = VpnUtil.isVpnConnected(context);

        // Every condition must hold: the feature is enabled, the VPN is not connected, the VPN
        // setting is on, the VPN is neither on nor transitioning, and at least one app is
        // filtered. Any false value short-circuits and nothing happens.
        if (FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.CONTENT_SHIELD)
                && (!vpnConnected)
                && WtpSettings.getInstance().isVpnEnabled()
                && !VpnUtil.isVpnOn()
                && !VpnUtil.isTransitioning()
                && VpnUtil.getFilteredApps(context).size() > 0) {

            // A second gate requires the shield to be active and VPN permission already granted
            // before the agent is started with true.
            if (ContentShield.isContentShieldActive() && ActivityUtil.isVpnPrepared(context)) {
                //Try to restart vpn service
                Logger.info("restart vpn service ...");

                VpnAgentActivity.startVpnAgent(context, true);
            }
        }
    }

    @Override
    public boolean perform()
    {
        final Context context = ActionRunner.getValue(AppKeys.appContextKey);
        // initOK is kept for the final result, and setup continues even when initialization fails.
        boolean initOK = ActionRunner.runAction(new InitWtpAction());

        new PcBlackTable(context);
        new PcWhiteTable(context);
        new WtpBlackTable(context);
        new WtpWhiteTable(context);

        StateTask historyCheckTask = new BrowserGuard();
        historyCheckTask.putAction(BrowserGuard.HISTORY_BLOCKED_ACTION_KEY, new BrowserBlockAction());
        historyCheckTask.putAction(BrowserGuard.HISTORY_CHECK_ACTION_KEY, new CrawlAction());
        // Accessibility-destroyed events get a no-op that reports success.
        historyCheckTask.putAction(BrowserGuard.ACCESSIBILITY_DESTROYED_ACTION_KEY, new Action(){

            @Override
            public boolean perform() {
                return true;
            }
        });
        historyCheckTask.putAction(BrowserGuard.SHOW_TOAST_ACTION_KEY, new Action() {
            @Override
            public boolean perform() {
                // The Play target package gets the install-hint toast, and any other browser
                // package gets the browser toast.
                String pkgName = getValue(com.pelsavio.tmmssuite.wtp.WtpSettings.browserPkgNameKey);
                if (GooglePlayAccessibility.isTargetPackage(pkgName)) {
                    ActivityUtil.showToast(context, R.drawable.img_preinstall_toast_logo, R.string.pre_install_hint, 1);
                } else {
                    ActivityUtil.showToast(context, R.drawable.ico_notifi, R.string.wtp_browser_toast, 1);
                }
                return true;
            }
        });

        historyCheckTask.putAction(BrowserGuard.SHOW_POPUP_ACTION_KEY, new Action() {
            @Override
            public boolean perform() {
                String appName = getValue(com.pelsavio.tmmssuite.wtp.WtpSettings.googlePlayAppNameKey);
                String appDev = getValue(com.pelsavio.tmmssuite.wtp.WtpSettings.googlePlayAppDevKey);

                // The popup shows only when the stored flag and the pre-install switch are both
                // on, and above API 24 also needs overlay permission. If either flag is off, the
                // receiver is unregistered and the popup hidden; with both flags on but no overlay
                // permission, nothing changes.
                if ((Boolean) getValue(com.pelsavio.tmmssuite.wtp.WtpSettings.googlePlayShowPopUpKey) && AppPrefs.isPreInstallSwitchOn()) {
                    if (Build.VERSION.SDK_INT <= 24 || PermissionUtil.canDrawOverlays(context)) {
                        PreInstallPopup.registerScreenReceiver(context);
                        PreInstallPopup.showPopupWindow(context, appName, appDev);
                    }
                } else {
                    PreInstallPopup.unregisterScreenReceiver(context);
                    PreInstallPopup.hidePopup();
                }
                return true;


            }
        });
        historyCheckTask.reset();
        // All three checks ignore key and value and test the same content shield feature state, so
        // they pass or fail together.
        historyCheckTask.putCheck("KeyCheckRuntime", new RunCheck() {
            @Override
            public boolean check(String key, String value) {
                return FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.CONTENT_SHIELD);
            }
        });
        historyCheckTask.putCheck("LicenseCheck4Im", new RunCheck() {
            @Override
            public boolean check(String key, String value) {
                return FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.CONTENT_SHIELD);
            }
        });
        historyCheckTask.putCheck("LicenseCheck4Wtp", new RunCheck() {
            @Override
            public boolean check(String key, String value) {
                return FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.CONTENT_SHIELD);
            }
        });

        // start runs only when initialization succeeded, because && short-circuits; the task is
        // published under browserMonitorKey either way.
        boolean ret = initOK && historyCheckTask.start();
        ActionRunner.putValue(AppKeys.browserMonitorKey, historyCheckTask);
        return ret;
    }
}
