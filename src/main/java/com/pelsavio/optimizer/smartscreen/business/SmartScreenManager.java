/*
 * A process-wide singleton that coordinates the smart screen feature. It owns at most one each of
 * SmartScreenTask, ConnectionTask, ResumeTimerTask and PeriodicCheckTask, creates them lazily and
 * restarts them on demand, and registers the SmartScreenReceiver that drives them from screen
 * events. Lasting state lives in SmartScreenSettings, above all the close-all status: it is set to
 * 0 when the screen goes off, to 1 once SmartScreenTask has run its features, and to 2 after a
 * reset or restore. In smart mode, the optional ProfileSettings listener decides which connections
 * a profile already handles, and activate and deactivate toggle the running flag.
 */
package com.pelsavio.optimizer.smartscreen.business;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.pelsavio.optimizer.policy.core.ProfileSettings;
import com.pelsavio.optimizer.smartscreen.settings.SmartScreenSettings;

public class SmartScreenManager {
	private static SmartScreenManager instance;
	private Context context;
	private SmartScreenSettings prefs;
	private SmartScreenTask smartScreenTask;
	private ConnectionTask connectionTask;
	private ResumeTimerTask resumeTimerTask;
	private PeriodicCheckTask periodicTask;
	private SmartScreenReceiver receiver;

	private final int status = 0;
	private boolean running = false;
	private boolean smartModeEnabled = false;
	/**
	 * When null, isSyncDone, isNetworkCheckDone and isResumeDone all return false, so no
	 * connection counts as handled by a profile.
	 */
	private ProfileSettings listener = null;

	private SmartScreenManager(Context context) {
		this.context = context;
		this.prefs = SmartScreenSettings.getInstance(context);
	}

	/**
	 * The first caller's context is kept for the life of the process; contexts passed later are
	 * ignored.
	 */
	public synchronized static SmartScreenManager getInstance(Context context) {
		if (instance == null) {
			instance = new SmartScreenManager(context);
		}
		return instance;
	}

	public boolean isSyncDone() {
		return listener == null ? false : listener.isTurnOffBluetooth();
	}

	/**
	 * Order matters: the screen-off task stops first, then timers and schedule sync are cleared,
	 * then resetPrefs may restore connections before the saved flags are cleared, and last the
	 * status becomes 2.
	 */
	public void reset() {
		stopSmartScreenTask();
		resetAll();
		resetPrefs();
		setStatus(2);
	}

	public void setStatus(int status) {
		prefs.setCloseAllConnectionStatus(status);
	}

	public void setListener(ProfileSettings listener) {
		this.listener = listener;
	}

	/**
	 * Status 1 means the off cycle ran, so connections are restored first. If the screen is
	 * actually off, the cycle starts again with status 0 and, when schedule sync is on, the resume
	 * timer.
	 */
	public void handleScreenState(boolean optimizerBlockerEnabled) {

		if (optimizerBlockerEnabled) {
			setSmartPowerActive();
		}

		if (getCloseAllStatus() == 1) {
			startConnectionTask();
		}

		final PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		if (!powerManager.isScreenOn()) {
			setStatus(0);
			startSmartScreenTask();

			if(prefs.isScheduleSync()) {
				startResumeTask();
			}
		}
	}

	/**
	 * Restores connections while the saved flags still say what was on, then clears all four
	 * flags; clearing them first would leave ConnectionTask nothing to restore.
	 */
	void resetPrefs() {

		if (getCloseAllStatus() == 1) {
			startConnectionTask();
		}

		prefs.setOriginalWifi(false);
		prefs.setMobileDataConnection(false);
		prefs.setOriginalBluetooth(false);
		prefs.setOriginalAutoSync(false);
	}

	public void setAutoSync(boolean syncEnabled) {
		prefs.setOriginalAutoSync(syncEnabled);
	}

	public void setBluetooth(boolean bluetoothEnabled) {
		prefs.setOriginalBluetooth(bluetoothEnabled);
	}

	public void stopSmartScreenTask() {
		if (smartScreenTask != null) {
			smartScreenTask.stop();
			smartScreenTask = null;
		}
	}

	public void setMobileData(boolean mobileDataEnabled) {
		prefs.setMobileDataConnection(mobileDataEnabled);
	}

	public void startSmartScreenTask() {

		if (smartScreenTask == null) {
			smartScreenTask = new SmartScreenTask(context, this);
		}
		smartScreenTask.start();
	}

	public int getCloseAllStatus() {
		return prefs.getCloseAllConnectionStatus();
	}

	public void setWifi(boolean wifiEnabled) {
		prefs.setOriginalWifi(wifiEnabled);
	}

	/**
	 * Returns the saved auto-sync flag, which getEditor reads in the settings.
	 */
	public boolean isOriginalAutoSync() {
		return prefs.getEditor();
	}

	/**
	 * The same value goes to both the smart screen check setting and the schedule sync setting.
	 */
	public void setSmartScreenEnabled(boolean enabled) {
		SmartScreenSettings.getInstance(context).setSmartScreenCheck(
				enabled);
		SmartScreenSettings.getInstance(context).setScheduleSync(
				enabled);
	}

	public boolean isOriginalBluetooth() {
		return prefs.isOriginalBluetooth();
	}

	/**
	 * Sets the smart mode flag that ConnectionTask and ResumeTimerTask read.
	 */
	public void setForced(boolean forced) {
		this.smartModeEnabled = forced;
	}

	public boolean isOriginalWifi() {
		return prefs.isOriginalWifi();
	}

	public boolean isMobileDataConnection() {
		return prefs.isMobileDataConnection();
	}

	/**
	 * The same ConnectionTask is reused, and its run executes on the caller's thread before this
	 * returns.
	 */
	public void startConnectionTask() {

		if (connectionTask == null) {
			connectionTask = new ConnectionTask(context, this);
		}
		connectionTask.run();
	}

	/**
	 * Writes only when schedule sync is currently off.
	 */
	public void setSmartPowerActive() {

		if (!prefs.isScheduleSync()) {
			prefs.setScheduleSync(true);
		}
	}

	/**
	 * Schedule sync is switched off here, so a later screen-off does not start the resume timer
	 * unless something turns schedule sync on again.
	 */
	public void resetAll() {
		stopResumeTask();
		stopPeriodicTask();
		prefs.setScheduleSync(false);
	}

	public void stopResumeTask() {
		if (resumeTimerTask != null) {
			resumeTimerTask.stop();
			resumeTimerTask = null;
		}
	}

	public void startResumeTask() {
		if (resumeTimerTask == null) {
			resumeTimerTask = new ResumeTimerTask(context, this);
		}
		resumeTimerTask.start();
	}

	public void stopPeriodicTask() {
		if (periodicTask != null) {
			periodicTask.stop();
			periodicTask = null;
		}
	}

	public void startPeriodicTask() {
		if (periodicTask == null) {
			periodicTask = new PeriodicCheckTask(context);
		}
		periodicTask.start();
	}

	/**
	 * Acts only on the change from not running to running, and only when the smart screen check
	 * setting is on; handleScreenState(true) also switches schedule sync on.
	 */
	public void activate() {
		if (!running && prefs.getTime()) {
			running = true;
			this.handleScreenState(true);
		}
	}

	/**
	 * Acts only when running was true; reset stops every task and restores connections, and the
	 * following resetAll finds the timers already cleared.
	 */
	public void deactivate() {
		if (running) {
			running = false;
			this.reset();
			this.resetAll();
		}
	}

	public void enable() {
		this.activate();
	}

	public void disable() {
		this.deactivate();
	}

	/**
	 * activate runs before the receiver is registered, so the current screen state is handled at
	 * once rather than on the next event.
	 */
	public void registerScreenReceiver() {
		this.activate();
		receiver = new SmartScreenReceiver(context, this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction("com.pelsavio.mobileutilities.optimizer.smartscreen.OPEN_NETWORK");
		filter.setPriority(0);
		context.registerReceiver(receiver, filter);
	}

	public boolean isSmartScreenEnabled() {
		return SmartScreenSettings.getInstance(context).getTime();
	}

	/**
	 * deactivate runs first, so tasks stop and connections are restored before the receiver is
	 * removed.
	 */
	public void unregisterScreenReceiver() {
		this.deactivate();
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public boolean isSmartModeEnabled() {
		return smartModeEnabled;
	}

	public boolean isNetworkCheckDone() {
		return listener == null ? false : listener.isTurnOffWifi();
	}

	public boolean isResumeDone() {
		return listener == null ? false : listener.isTurnOffMobileData();
	}
}
