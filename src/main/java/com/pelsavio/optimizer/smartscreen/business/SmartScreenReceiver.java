/*
 * Receives screen-on, screen-off and the custom OPEN_NETWORK broadcast and turns them into calls
 * on SmartScreenManager. onReceive hands each intent to a new thread, so handleIntent runs off the
 * main thread and two broadcasts can be handled at once. Before acting, it returns unless the
 * battery monitor allows the auto feature. It then activates or deactivates the manager according
 * to the feature gate, and a disabled gate ends processing after deactivating. A static screenOn
 * flag remembers the last screen event for OPEN_NETWORK.
 */
package com.pelsavio.optimizer.smartscreen.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.smartscreen.settings.SmartScreenSettings;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.permission.FeatureGate;

public class SmartScreenReceiver extends BroadcastReceiver {
	private SmartScreenManager manager;
	private static boolean screenOn = true;
	private SmartScreenSettings settings;

	public SmartScreenReceiver(Context context, SmartScreenManager manager) {
		this.manager = manager;
		this.settings = SmartScreenSettings.getInstance(context);
	}

	public void handleIntent(Context context, final Intent intent) {
		if (context == null || intent == null || intent.getAction() == null) {
			return;
		}

		String intentAction = intent.getAction();
		boolean isEnabled = FeatureGate.isFeatureEnabled(context,
				FeatureGate.FeatureType.OPTIMIZER_SMART_POWER_SAVER);
		// Activation below uses this instance from ModeManager's battery monitor, while the screen
		// handling uses the manager passed to the constructor.
		SmartScreenManager ssMgr = ModeManager.getInstance(
				context.getApplicationContext()).getBatteryMonitor().getScreenManager();
		boolean isSppVisible = ModeManager
				.getInstance(context.getApplicationContext())
				.getBatteryMonitor().isAutoAllowed();
		if (!isSppVisible) {
			return;
		}

		if (isEnabled) {
			ssMgr.activate();
		} else {
			ssMgr.deactivate();
			return;
		}

		// Screen on: the off-screen timers and task stop and connections are restored.
		// setStatus(2) runs before resetPrefs, so resetPrefs does not run ConnectionTask a second
		// time.
		if (intentAction.equals(Intent.ACTION_SCREEN_ON)) {

			if (settings.isScheduleSync()) {
				manager.stopResumeTask();
				manager.stopPeriodicTask();
			}
			manager.stopSmartScreenTask();
			manager.startConnectionTask();
			manager.setStatus(2);
			manager.resetPrefs();
			screenOn = true;
		} else if (intentAction.equals(Intent.ACTION_SCREEN_OFF)) {

			manager.setStatus(0);
			manager.startSmartScreenTask();

			if (settings.isScheduleSync()) {
				manager.startResumeTask();
			}
			screenOn = false;

		} else if (intentAction.equals("com.pelsavio.mobileutilities.optimizer.smartscreen.OPEN_NETWORK")) {

			// OPEN_NETWORK does the same restore as screen-on. Then, if the last screen event was
			// off, it restarts the off cycle as the screen-off branch does.
			if (settings.isScheduleSync()) {
				manager.stopResumeTask();
				manager.stopPeriodicTask();
			}
			manager.stopSmartScreenTask();
			manager.startConnectionTask();
			manager.setStatus(2);
			manager.resetPrefs();

			// screenOn starts true, so before any screen-off event the off cycle is not restarted
			// here.
			if (!screenOn) {
				manager.setStatus(0);
				manager.startSmartScreenTask();

				if (settings.isScheduleSync()) {
					manager.startResumeTask();
				}
			}
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Logger.info("SmartScreenReceiver onReceive " + intent.getAction());
		// A new thread per broadcast means handleIntent can run alongside itself; the tasks hold
		// SYNC_LOCK while they change connections.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handleIntent(context, intent);
			}
		}).start();
	}
}
