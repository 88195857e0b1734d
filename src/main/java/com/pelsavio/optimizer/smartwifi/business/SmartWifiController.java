/*
 * Ties wifi, network and screen events to two timer schedulers and a few shared flags, through a
 * single process-wide instance. registerReceiver runs onWifiOn once, then listens for wifi-state,
 * supplicant-state and screen-on broadcasts through a SmartWifiReceiver. The active flag makes
 * onWifiOn and onWifiOff act once per on/off transition. WifiCheckScheduler tasks set
 * resumeEnabled and write 1 into WifiSettings' closer minutes, and the restore paths here read
 * both. Each scheduler is created lazily and set to null when stopped, so the next start builds a
 * fresh one.
 */
package com.pelsavio.optimizer.smartwifi.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.pelsavio.optimizer.feature.WifiRestoreFeature;
import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.network.WifiSettings;
import com.pelsavio.optimizer.smartwifi.settings.SmartWifiSettings;

public class SmartWifiController {

    /**
     * Kept from the first getInstance call for the life of the singleton.
     */
    private Context context;
    private WifiCheckScheduler checkScheduler;
    private WifiResumeScheduler resumeScheduler;

    private static SmartWifiController instance;
    /**
     * Set to true by a WifiCheckScheduler task just before it applies WifiFeature; cleared by the
     * receiver on WIFI_STATE_DISABLED and by the restore paths here.
     */
    private boolean resumeEnabled;
    private BroadcastReceiver receiver = null;
    /**
     * True between a successful onWifiOn and the next onWifiOff.
     */
    private boolean active = false;

    private SmartWifiController(Context context) {
        super();
        this.context = context;
        this.resumeEnabled = false;
    }

    /**
     * Synchronized so only one instance is created; any context passed after the first call is
     * ignored.
     */
    public static synchronized SmartWifiController getInstance(Context context) {
        if (instance == null) {
            instance = new SmartWifiController(context);
        }
        return instance;
    }

    /**
     * With wifi enabled but not connected, starts the resume watch. With wifi disabled, runs
     * WifiRestoreFeature only when closer minutes holds 1, the value a check task writes before
     * applying WifiFeature; for example, 1 leads to a restore and a cleared resume flag, and any
     * other value does nothing.
     */
    public void checkWifiConnection() {
        if (NetworkSwitcher.isWifiEnabled(context)) { // wifi is enabled
            if (!NetworkSwitcher.isWifiConnected(context)) {
                startResumeTask();
            }
        } else { // wifi is disabled
            if (WifiSettings.getInstance().getCloserMinutes() == 1) {
                WifiRestoreFeature wifiRestoreFeature = new WifiRestoreFeature(context);
                wifiRestoreFeature.run();
                setResumeEnabled(false);
            }
        }
    }

    public void setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
    }

    public void restoreWifiState() {
        // Both timers are cancelled first, so no pending task fires after the restore below.
        stopCheckTask();
        stopResumeScheduler();
        if (WifiSettings.getInstance().getCloserMinutes() == 1) {
            WifiRestoreFeature wifiRestoreFeature = new WifiRestoreFeature(context);
            wifiRestoreFeature.run();
            setResumeEnabled(false);
        }
    }

    /**
     * Only stores the switch; timers are not started or stopped here.
     */
    public void setSmartWifiEnabled(boolean isChecked) {
        SmartWifiSettings settings = SmartWifiSettings.getInstance(context);
        settings.setCheckEnabled(isChecked);
    }

    public void startCheckTask() {
        if (checkScheduler == null) checkScheduler = new WifiCheckScheduler(context, this);
        checkScheduler.startWatch();
    }

    public void startResumeTask() {
        if (checkScheduler == null) checkScheduler = new WifiCheckScheduler(context, this);
        checkScheduler.startResumeWatch();
    }

    /**
     * False when no scheduler exists, for example after stopCheckTask.
     */
    public boolean isCheckFinished() {
        return ( checkScheduler==null) ? false : checkScheduler.isFinished();
    }

    public void stopCheckTask() {
        if (checkScheduler != null) {
            checkScheduler.stop();
            // Dropping the reference means the next start creates a scheduler with cleared armed
            // flags.
            checkScheduler = null;
        }
    }
    
    public void startResumeScheduler() {
        if (resumeScheduler == null) resumeScheduler = new WifiResumeScheduler(context, this);
        resumeScheduler.start();
    }

    public void stopResumeScheduler() {
        if (resumeScheduler != null) {
            resumeScheduler.stop();
            resumeScheduler = null;
        }
    }

    /**
     * Package-private; the receiver calls it on screen-on once a check has finished.
     */
    void enableWifi() {
        WifiRestoreFeature wifiRestoreFeature = new WifiRestoreFeature(context);
        wifiRestoreFeature.run();
    }

    public boolean isResumeEnabled() {
        return resumeEnabled;
    }

    /**
     * Returns early when already active; when checking is disabled, active stays false, so a later
     * call can try again.
     */
    public void onWifiOn() {
        if ( active ) {
            return;
        }
        boolean enabled = SmartWifiSettings.getInstance(context).isCheckEnabled();
        if ( !enabled ) {
            return;
        }
        active = true;
        checkWifiConnection();
    }
    
    public void onWifiOff() {
        // Does nothing unless onWifiOn previously got past both of its guards.
        if ( !active ) {
            return;
        }
        active = false;
        restoreWifiState();
    }
    
    public void onNetworkOn() {
        onWifiOn();
    }
    
    public void onNetworkOff() {
        onWifiOff();
    }
    
    public void registerReceiver() {
        // Checks the current state at once instead of waiting for the first broadcast.
        onWifiOn();
        receiver = new SmartWifiReceiver(this);
        IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(receiver, filter);
    }

    public boolean isSmartWifiEnabled() {
        return SmartWifiSettings.getInstance(context).isCheckEnabled();
    }

    public void unregisterReceiver() {
        // Runs before unregistering, so both timers are stopped even if no receiver was
        // registered.
        onWifiOff();
        if (null != receiver) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

}
