/*
 * Waits the configured resume time while the screen is off, then restores connections under
 * SYNC_LOCK, following the same rules as ConnectionTask but on a repeating Timer. Each tick does
 * nothing unless both the smart screen check and schedule sync settings are on. After restoring,
 * it asks the manager to start the periodic check. The task does not cancel its own timer, so it
 * fires every resume interval until stop is called.
 */
package com.pelsavio.optimizer.smartscreen.business;

import android.content.Context;

import com.pelsavio.optimizer.feature.AutoSyncFeature;
import com.pelsavio.optimizer.feature.MobileDataRestoreFeature;
import com.pelsavio.optimizer.feature.WifiRestoreFeature;
import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.network.WifiSettings;
import com.pelsavio.optimizer.smartscreen.settings.SmartScreenSettings;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class ResumeTimerTask {
	private static final String TAG = ResumeTimerTask.class.getSimpleName();
	private TimerTask timerTask;
	private Timer timer;
	private boolean done = false;
	private Context context;
	private SmartScreenSettings prefs;
	private SmartScreenManager manager;

	public ResumeTimerTask(Context context, SmartScreenManager manager) {
		this.context = context;
		this.manager = manager;
		this.prefs = SmartScreenSettings.getInstance(context);
	}

	public void start() {
		stop();
		timerTask = new TimerTask() {
			@Override
			public void run() {

				if (prefs.getTime() && prefs.isScheduleSync()) {

					synchronized (SmartScreenSettings.SYNC_LOCK) {
						// In smart mode wifi and mobile data follow the profile rules used by
						// ConnectionTask, and Bluetooth is not touched here.
						if (manager.isSmartModeEnabled()) {
							if (!manager.isNetworkCheckDone()
									|| !WifiSettings.getInstance()
											.isReminderEnabled()) {
								applyWifi();
							}

							if (!manager.isResumeDone()) {
								applyMobileData();
							}
						} else {
							// Outside smart mode all three restorations run, each still gated by
							// its saved flag.
							applyWifi();
							applyMobileData();
							applyBluetooth();
						}
					}

					// Called on every matching tick, and each call restarts the periodic timer
					// from its two-minute delay.
					manager.startPeriodicTask();
					done = true;
				}
			}
		};

		timer = new Timer();
		// With the default of 15 minutes, both the first delay and the period are 15 * 60 * 1000 =
		// 900000 ms. A value of 0 gives a zero period, which Timer.schedule rejects with
		// IllegalArgumentException.
		int minutes = SmartScreenSettings.getInstance(context).getResumeTime();
		timer.schedule(timerTask, minutes * 60 * 1000, minutes * 60 * 1000);
	}

	protected void applyBluetooth() {
		// Checks the saved auto-sync flag, which getEditor reads, and runs AutoSyncFeature.
		if (prefs.getEditor()) {
			AutoSyncFeature feature = new AutoSyncFeature(context);
			feature.run();
		}
	}

	protected void applyMobileData() {
		if (NetworkSwitcher.supportsMobileDataControl()) {
			if (prefs.isMobileDataConnection()) {
				MobileDataRestoreFeature feature = new MobileDataRestoreFeature(
						context);
				feature.run();
			}
		}
	}

	protected void applyWifi() {
		if (prefs.isOriginalWifi()) {
			WifiRestoreFeature feature = new WifiRestoreFeature(context);
			feature.run();
		}
	}

	public void stop() {
		done = false;
		try {
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}
			if (timer != null) {
				timer.purge();
				timer = null;
			}
		} catch (Exception e) {
			Logger.debug(TAG,
					"stopLastUnfinishedTask exception:" + e.getMessage());
		}
	}

}
