/*
 * Repeats a check on a java.util.Timer, first after two minutes and then every minute, until both
 * the smart screen check and schedule sync settings are on. When they are, it runs the original
 * wifi and mobile data features under SYNC_LOCK and cancels its own timer, so the work normally
 * happens once per start. start always clears any previous timer first.
 */
package com.pelsavio.optimizer.smartscreen.business;

import android.content.Context;

import com.pelsavio.optimizer.feature.MobileDataFeature;
import com.pelsavio.optimizer.feature.WifiFeature;
import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.network.WifiSettings;
import com.pelsavio.optimizer.smartscreen.settings.SmartScreenSettings;
import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicCheckTask {
	private static final String TAG = PeriodicCheckTask.class.getSimpleName();
	private boolean done = false;
	private Context context;
	private TimerTask timerTask;
	private Timer timer;
	private SmartScreenSettings prefs;

	public PeriodicCheckTask(Context context){
		this.context = context;
		this.prefs = SmartScreenSettings.getInstance(context);
	}

	/**
	 * Synchronized with stop, so a start and a stop from different threads do not interleave their
	 * field updates.
	 */
	public synchronized void start(){
		stop();
		timerTask = new TimerTask() {
			@Override
			public void run() {

				try {
					if (prefs.getTime() && prefs.isScheduleSync()) {

						synchronized(SmartScreenSettings.SYNC_LOCK) {
							applyOriginalWifi();
							applyWifiSync();
						}

						done = true;

						// Cancelling from inside the task ends the repetition; the current run
						// still finishes.
						if(timer != null) {
							timer.cancel();

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		timer = new Timer();
		// 120000 ms is two minutes before the first run; 60000 ms is one minute between runs.
		timer.schedule(timerTask, 120000, 60000);
	}

	protected void applyWifiSync() {
		if (NetworkSwitcher.supportsMobileDataControl()) {
			if (prefs.isMobileDataConnection()) {
				MobileDataFeature feature = new MobileDataFeature(context);
				feature.run();
			} 
		}
	}

	protected void applyOriginalWifi() {
		// The closer minutes are set to 5 on every matching run, whether or not the wifi feature
		// runs.
		WifiSettings.getInstance().setCloserMinutes(5);

		if (prefs.isOriginalWifi()) {
			WifiFeature feature = new WifiFeature(context);
			feature.run();
		}
	}

	public synchronized void stop() {
		done = false;
		try {
			if(timerTask != null){
				timerTask.cancel();
				timerTask = null;
			}
			if(timer != null){
				timer.purge();
				timer = null;
			}
		} catch (Exception e) {
			Logger.debug(TAG, "stopLastUnfinishedTask exception:"+e.getMessage());
		}
	}


}
