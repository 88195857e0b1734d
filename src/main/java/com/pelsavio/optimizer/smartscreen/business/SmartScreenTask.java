/*
 * Acts on connections after the screen has stayed off for the configured check time. start
 * replaces any previous AlarmScheduler with a new one that fires once after getCheckTime minutes.
 * When the alarm fires and the smart screen check setting is on, the task saves whether Bluetooth
 * and mobile data were on, runs the matching features under SYNC_LOCK, and moves the close-all
 * status from 0 to 1. ConnectionTask and ResumeTimerTask later use those saved flags to decide
 * what to restore.
 */
package com.pelsavio.optimizer.smartscreen.business;

import android.content.Context;

import com.pelsavio.optimizer.autosaver.AutoSaverSettings;
import com.pelsavio.optimizer.feature.BluetoothFeature;
import com.pelsavio.optimizer.feature.MobileDataFeature;
import com.pelsavio.optimizer.network.NetworkSwitcher;
import com.pelsavio.optimizer.smartscreen.settings.SmartScreenSettings;
import com.pelsavio.tmmssuite.core.sys.Logger;

public class SmartScreenTask{
	public static final String TAG = SmartScreenTask.class.getSimpleName();
	private SmartScreenSettings prefs;
	private Context context;
	private boolean finished = false;
	private AlarmScheduler alarmScheduler;
	private SmartScreenManager manager;
	private Runnable task;


	public SmartScreenTask(Context context,SmartScreenManager manager){
		this.context = context;
		this.manager = manager;
		this.prefs =  SmartScreenSettings.getInstance(context);
	}

	private boolean isConnected(){
		return NetworkSwitcher.isBluetoothAudioOn(this.context);
	}

	public void start(){
		stop();

		task = new Runnable(){

			@Override
			public void run() {

				if (prefs.getTime()) {
					synchronized(SmartScreenSettings.SYNC_LOCK) {

						updateMobileData();
						updateWifi();

					}

					// Only a status of 0 moves to 1; a status that a screen-on event already set
					// to 2 is left alone.
					if(manager.getCloseAllStatus() == 0){
						manager.setStatus(1);
					}

					finished = true;
				}
			}
		};

		alarmScheduler = new AlarmScheduler(context);
		int checkTime = SmartScreenSettings.getInstance(context).getCheckTime();
		// Minutes become seconds: the default of 1 minute sets the alarm 60 seconds ahead.
		alarmScheduler.schedule(task, checkTime * 60);
	}

	/**
	 * Handles Bluetooth. When Bluetooth is on and no Bluetooth audio is connected, it saves true
	 * and runs BluetoothFeature; otherwise it saves false, so nothing is restored later.
	 */
	protected void updateWifi() {
		if (NetworkSwitcher.isBluetoothOn() && !isConnected()) {
			prefs.setOriginalBluetooth(true);
			BluetoothFeature feature = new BluetoothFeature(context);
			feature.run();
		} else {
			prefs.setOriginalBluetooth(false);
		}
	}

	protected void updateMobileData() {
		// When mobile data is set to be kept on, or cannot be toggled, nothing is saved or run,
		// and the earlier saved flag stays as it was.
		if(!AutoSaverSettings.getInstance(context).isMobileDataKeepEnabled()){
			if (NetworkSwitcher.supportsMobileDataControl()) {
				if (NetworkSwitcher.isMobileDataEnabled(context)) {
					prefs.setMobileDataConnection(true);
					MobileDataFeature feature = new MobileDataFeature(context);
					feature.run();
				} else {
					prefs.setMobileDataConnection(false);
				}
			}
		}
	}

	/**
	 * Dropping the task and cancelling the scheduler means an alarm that has not fired yet never
	 * runs it; cancel also unregisters the scheduler's receiver.
	 */
	public void stop() {
		finished = false;
		try {
			if(task != null){
				task = null;
			}

			if(alarmScheduler != null){
				alarmScheduler.cancel();
				alarmScheduler = null;
			}

		} catch (Exception e) {
			Logger.debug(TAG, "stopLastUnfinishedTask exception:"+e.getMessage());
		}
	}
}
