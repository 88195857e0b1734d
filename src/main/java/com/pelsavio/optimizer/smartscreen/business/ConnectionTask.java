/*
 * Restores connections that the smart screen cycle switched off; SmartScreenManager calls it. run
 * does nothing unless the smart screen check setting is on, and it works under the shared
 * SYNC_LOCK so it does not interleave with the other smart screen tasks. In smart mode, a
 * connection is restored only when the manager's profile does not already handle it. Outside smart
 * mode, mobile data and Bluetooth are restored. Each apply method checks the flag saved when the
 * cycle started and runs the matching restore feature.
 */
package com.pelsavio.optimizer.smartscreen.business;

import android.content.Context;
import android.os.PowerManager;

import com.pelsavio.optimizer.feature.BluetoothRestoreFeature;
import com.pelsavio.optimizer.feature.MobileDataRestoreFeature;
import com.pelsavio.optimizer.feature.WifiRestoreFeature;
import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.network.WifiSettings;
import com.pelsavio.optimizer.smartscreen.settings.SmartScreenSettings;
import com.pelsavio.optimizer.smartwifi.business.SmartWifiController;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;

public class ConnectionTask {
	private boolean done = false;
	private Context context;
	private SmartScreenSettings prefs;
	private SmartWifiController wifiManager;
	private SmartScreenManager manager;

	public ConnectionTask(Context context, SmartScreenManager manager) {
		this.context = context;
		this.manager = manager;
		this.prefs = SmartScreenSettings.getInstance(context);
		this.wifiManager = SmartWifiController.getInstance(this.context);
	}

	public void run() {
		if (prefs.getTime()) {
			synchronized (SmartScreenSettings.SYNC_LOCK) {
				if (manager.isSmartModeEnabled()) {
					// Wifi is restored when the profile does not turn wifi off itself, or when the
					// wifi reminder is disabled.
					if (!manager.isNetworkCheckDone()
							|| !WifiSettings.getInstance().isReminderEnabled()) {
						applyWifi();
					}

					if (!manager.isResumeDone()) {
						applyMobileData();
					}

					if (!manager.isSyncDone()) {
						applyBluetooth();
					}
				} else {
					// Outside smart mode wifi is not restored here; only mobile data and Bluetooth
					// are.
					applyMobileData();
					applyBluetooth();
				}
			}

			done = true;
		}
	}

	protected void applyBluetooth() {
		if (prefs.isOriginalBluetooth()) {
			BluetoothRestoreFeature feature = new BluetoothRestoreFeature(context);
			feature.run();
		}
	}

	protected void applyMobileData() {
		// Skipped entirely on devices where mobile data cannot be toggled, whatever the saved flag
		// says.
		if (NetworkSwitcher.supportsMobileDataControl()) {
			if (prefs.isMobileDataConnection()) {
				MobileDataRestoreFeature feature = new MobileDataRestoreFeature (context);
				feature.run();
			} 
		}
	}

	protected void applyWifi() {
		// Restore wifi if it was on before, or if the smart wifi check
		// finished while the screen is on
		if (prefs.isOriginalWifi() || isWifiOffScreenOn()) {
			WifiRestoreFeature feature = new WifiRestoreFeature (context);
			feature.run();
		}
	}

	/**
	 * Always false on CN builds; elsewhere true only when the smart wifi check has finished and
	 * the screen is on right now.
	 */
	private boolean isWifiOffScreenOn() {
		if (AntiSpamEnv.isCnBuild()) {
			return false;
		}

		final PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		return wifiManager.isCheckFinished() && powerManager.isScreenOn();
	}
}
