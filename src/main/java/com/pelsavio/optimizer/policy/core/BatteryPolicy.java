package com.pelsavio.optimizer.policy.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activates/deactivates specified features based on the
 * device battery level.
 */
public class BatteryPolicy extends BasePolicy {

	/**
	 * Last retrieved battery level.
	 */
	private volatile int level;
	
	/**
	 * The required battery level threshold.
	 */
	private volatile int threshold;
	
	/**
	 * Whether triggering is suppressed until the level reaches the threshold again.
	 */
	private boolean alerted;
	
	/**
	 * Whether no battery broadcast has been received since registering.
	 */
	private volatile boolean receiverReady = true;
	
	/**
	 * Whether a thread is waiting for the first battery broadcast.
	 */
	private volatile boolean waiting = false;
	
	/**
	 * Listens for battery update.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		
		// Percent is level * 100 / scale, truncated; level 37 of scale 50 gives 74. With no extras
		// the result is 0.
		private int computePercent(Intent intent) {
			int percent = 0;
			Bundle extras = intent.getExtras();
			if (extras != null) {
				int valueLevel = extras.getInt("level", 0);
				int valueScale = extras.getInt("scale", 0);
				if (valueScale != 0) {
					// This one device model on older releases reports level on a tenfold scale, so
					// it is multiplied by 10 instead of 100.
					percent = Build.DEVICE.equalsIgnoreCase("SCH-i909")
							&& Build.VERSION.SDK_INT <= 8
							&& !Build.VERSION.RELEASE.equals("2.2.2") ?
							(int) (valueLevel * 10f / valueScale) :
							(int) (valueLevel * 100f / valueScale);
				} else {
					// A zero scale would divide by zero; the raw level is then taken as a percent.
					percent = (int) (valueLevel * 100f / 100f);
				}
			}
			return percent;
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent != null
					&& "android.intent.action.BATTERY_CHANGED".equals(intent.getAction())
					&& ActivityUtil.isActive(ctx)) {
				int percent = computePercent(intent);
				// Listeners are notified only on a real change; level is set to -1 on enable so
				// the first broadcast always counts.
				if (percent != level) {
					setLevel(percent);
					onLevelChanged(percent);
				}
				// Signalled on every broadcast so that a thread in waitForUpdate wakes on the
				// first one.
				signalUpdate();
			}
		}

	};
	
	/**
	 * Lock object for protecting battery state.
	 * @see #receiverReady
	 * @see #waiting
	 */
	private Lock lock = new ReentrantLock();

	/**
	 * Condition signalled when the first battery broadcast arrives.
	 */
	private Condition condition = lock.newCondition();

	/**
	 * Sets the context of the policy.
	 * @param context the context
	 */
	public BatteryPolicy(Context context) {
		super(context);
	}

	/**
	 * Monitors battery level and triggers policy actions.
	 * @param newLevel the new battery level
	 */
	protected void onLevelChanged(int newLevel) {
		// Triggering requires the level to drop below the threshold; reaching the threshold again
		// clears both the trigger and the alert suppression.
		if (!stopped) {
			boolean change = false;
			boolean paused = false;
			synchronized (this) {
				if (newLevel < threshold
						&& !this.paused
						&& !alerted) {
					this.paused = change = true;
				} else if (newLevel >= threshold) {
					if (this.paused) {
						this.paused = false;
						change = true;
					}
					alerted = false;
				}
				// The flag is copied inside the lock so that listeners are notified outside it
				// with a consistent value.
				paused = this.paused;
			}
			if (change) {
				if (paused) {
					notifyStarted();
				} else {
					notifyStopped();
				}
			}
		}
	}
	
	/**
	 * Sets the threshold for this policy.
	 * @param threshold the new threshold
	 */
	public void setThreshold(int threshold) {
		synchronized (this) {
			this.threshold = threshold;
		}
		// A threshold of zero or less makes the policy unavailable, so resume unregisters it.
		resume();
	}
	
	/**
	 * Enables the policy.
	 */
	@Override
	protected void enable(boolean alerted) {
		synchronized (this) {
			if (!registered && isAvailable()) {
				registered = true;
				level = -1;
				// In idle mode the policy starts untriggered and suppressed until the level first
				// reaches the threshold.
				if (alerted) {
					paused = false;
				}
				this.alerted = alerted;
				receiverReady = true;
				waiting = false;
				IntentFilter filter =
					new IntentFilter("android.intent.action.BATTERY_CHANGED");
				context.registerReceiver(batteryReceiver, filter);
			}
		}
		if (registered) {
			// Waits briefly so that the sticky battery broadcast can set the level before enable
			// returns.
			waitForUpdate();
		}
	}

	/**
	 * Sets the battery level.
	 * @param result the new battery level
	 */
	synchronized void setLevel(int result) {
		level = result;
	}
	
	/**
	 * Continues this policy.
	 */
	@Override
	protected void onResume() {
		alerted = false;
		onLevelChanged(level);
	}
	
	/**
	 * Whether the policy is available.
	 */
	@Override
	protected boolean isAvailable() {
		// A threshold of zero or below, such as the -1 used when the feature is off, disables the
		// policy.
		return threshold > 0;
	}

	/**
	 * Unregisters this policy.
	 */
	@Override
	protected synchronized void disable() {
		if (registered) {
			context.unregisterReceiver(batteryReceiver);
			registered = false;
		}
	}

	/**
	 * Gets the policy type.
	 */
	@Override
	public int getType() {
		// Higher than the schedule policy's type, if it is lower, so a battery trigger overrides
		// it.
		return 2;
	}
	
	/**
	 * Gets the policy name.
	 */
	@Override
	public String getName() {
		return "battery";
	}
	
	/**
	 * Waits for the battery broadcast message at most 200ms.
	 */
	void waitForUpdate() {
		lock.lock();
		try {
			if (receiverReady) {
				waiting = true;
				// The wait is capped at 200 ms; a missed or late broadcast only shortens the wait.
				condition.await(200, TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {
			// Interrupted: stop waiting.
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Signals the waiting thread in waitForUpdate().
	 */
	void signalUpdate() {
		lock.lock();
		if (receiverReady && waiting) {
			condition.signal();
			waiting = false;
		}
		// After the first broadcast later calls to waitForUpdate return at once until enable sets
		// this again.
		receiverReady = false;
		lock.unlock();
	}
}
