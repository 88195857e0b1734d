/*
 * Reacts to wifi-state, supplicant-state and screen-on broadcasts by starting and stopping the
 * controller's timers. onReceive moves each broadcast onto a new thread and serializes
 * handleReceive on the receiver instance. Nothing happens unless the battery monitor allows wifi.
 * A licensed feature turns the monitor's controller on and then dispatches on the action. Without
 * a licence, that controller is turned off.
 */
package com.pelsavio.optimizer.smartwifi.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.permission.FeatureGate;

public class SmartWifiReceiver extends BroadcastReceiver {

    /**
     * Timer calls go to this controller; onWifiOn and onWifiOff go to the controller returned by
     * ModeManager's battery monitor.
     */
    private SmartWifiController manager;
	private SupplicantState supplicantState;
	private int wifiState;
    private static final String TAG = SmartWifiReceiver.class.getSimpleName();

	public SmartWifiReceiver(SmartWifiController manager) {
		super();
		this.manager = manager;
	}

    /**
     * Returns without effect on a null context, intent or action, or when the battery monitor does
     * not allow wifi.
     */
    public void handleReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
		String action = intent.getAction();
        Logger.debug("SmartWifiReceiver onReceiveAsync " + intent.getAction());

        boolean isLicensed = FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.OPTIMIZER_SMART_POWER_SAVER);
        SmartWifiController controller = ModeManager.getInstance(context.getApplicationContext()).getBatteryMonitor().getWifiManager();
        if (ModeManager.getInstance(context.getApplicationContext()).getBatteryMonitor().isWifiAllowed()) {
            if (isLicensed) {
                // Called on every licensed broadcast; onWifiOn ignores the call while the
                // controller is already active.
                controller.onWifiOn();
                if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    // A missing extra falls to the default branch.
                    wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLED:
                            // The resume flag is set only after a check task has applied
                            // WifiFeature. In that case this disable starts the resume timer and
                            // consumes the flag; any other disable cancels both timers.
                            if (manager.isResumeEnabled()) {
                                manager.startResumeScheduler();
                                manager.setResumeEnabled(false);
                            } else {
                                manager.stopCheckTask();
                                manager.stopResumeScheduler();
                            }
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            // Wifi coming up cancels a pending resume and arms a fresh check
                            // watch.
                            manager.stopResumeScheduler();
                            manager.startCheckTask();
                            break;
                        default:
                            break;
                    }
                } else if (action
                        .equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                    supplicantState = intent
                            .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    // While associating, the resume watch is armed; it replaces a plain check
                    // watch but is ignored if a resume watch is already armed.
                    if (supplicantState.equals(SupplicantState.ASSOCIATING)) {
                        manager.stopResumeScheduler();
                        manager.startResumeTask();
                    }
                    // While scanning, a check watch is started; it is ignored if any watch is
                    // already armed.
                    if (supplicantState.equals(SupplicantState.SCANNING)) {
                        manager.stopResumeScheduler();
                        manager.startCheckTask();
                    }
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    Logger.debug(TAG, "Action: Screen ON");
                    if (AntiSpamEnv.isGlobalBuild()) {
                        // Enables only after a check task has run to its end; before that, or
                        // without a scheduler, isCheckFinished is false.
                        if (manager.isCheckFinished()) {
                            Logger.debug(TAG, "Global build has to enable Wi-Fi");
                            manager.enableWifi();
                        }
                    } else {
                        Logger.debug(TAG, "JP build must not do anything here.");
                    }
                }
            } else {
                // Without a licence, the controller is turned off, which stops its timers if it
                // was active.
                controller.onWifiOff();
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.info("SmartWifiReceiver onReceive " + intent.getAction());
        // Each broadcast is handled on its own thread. Handling is serialized on this receiver so
        // the timer calls of two broadcasts do not interleave.
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (SmartWifiReceiver.this) {
                    handleReceive(context, intent);
                }
            }
        }).start();
    }

}
