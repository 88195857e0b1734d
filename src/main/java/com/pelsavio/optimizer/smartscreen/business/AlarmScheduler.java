/*
 * Runs one stored Runnable when a wake-up alarm fires. The constructor registers a dynamic
 * receiver for a fixed action and builds the matching broadcast PendingIntent. schedule stores the
 * callback and sets an RTC_WAKEUP alarm a given number of seconds ahead, and the receiver runs the
 * callback when that broadcast arrives. cancel removes the alarm and unregisters the receiver, and
 * the instance cannot be used after that.
 */
package com.pelsavio.optimizer.smartscreen.business;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;

public class AlarmScheduler {
	private BroadcastReceiver alarmReceiver;
	private Runnable callback;
	private PendingIntent pendingIntent;
	private Context context;
	private AlarmManager alarmManager;

	public AlarmScheduler(Context context) {
		this.context = context;
		registerAlarm();
	}

	private void registerAlarm() {
		alarmReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				runCallback();
			}

		};

		callback = null;

		// With request code 0 and a fixed action, every instance gets an equal PendingIntent, so
		// setting an alarm with it replaces any earlier pending alarm for that intent.
		pendingIntent = PendingIntent.getBroadcast(
				context,
				0,
				new Intent(
						"com.pelsavio.tmmssuite.optimizer.smartscreen.timerfromalarm"),
				0);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		context.registerReceiver(
				alarmReceiver,
				new IntentFilter(
						"com.pelsavio.tmmssuite.optimizer.smartscreen.timerfromalarm"));
	}

	protected void runCallback() {
		if (callback != null) {
			callback.run();
		}
	}

	/**
	 * A second call overwrites both the callback and the alarm time. Example: second = 60 sets the
	 * alarm one minute from now.
	 */
	public void schedule(Runnable callback, int second) {
		this.callback = callback;

		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(System.currentTimeMillis());
		current.add(Calendar.SECOND, second);

		alarmManager.set(AlarmManager.RTC_WAKEUP, current.getTimeInMillis(),
				pendingIntent);

	}

	/**
	 * Every field is nulled, so a later schedule or a second cancel throws NullPointerException.
	 */
	public void cancel() {
		alarmManager.cancel(pendingIntent);

		context.unregisterReceiver(alarmReceiver);
		alarmReceiver = null;

		pendingIntent = null;
		callback = null;
		alarmManager = null;
	}

}
