package com.pelsavio.optimizer.policy.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation of a {@link Policy} object.
 */
public abstract class BasePolicy implements Policy {
	
	/**
	 * Local Context object.
	 */
	protected Context context;
	
	/**
	 * Clock for the policy.
	 */
	protected Clock clock;
	
	/**
	 * Whether the listener has been registered.
	 */
	protected volatile boolean registered = false;
	
	/**
	 * Whether the policy is triggered.
	 */
	protected volatile boolean paused = false;
	
	/**
	 * Whether the policy has stopped.
	 */
	protected volatile boolean stopped = true;
	
	/**
	 * Whether the policy has started.
	 */
	private volatile boolean started = false;

	/**
	 * The context is kept for subclasses; BatteryPolicy uses it to register and unregister its
	 * receiver.
	 */
	protected BasePolicy(Context context) {
		this.context = context;
	}

	/**
	 * Clears the triggered state, notifying the listeners,
	 * and disables the policy.
	 */
	private void finishStop() {
		// Listeners hear onStopped only when the policy was triggered, so a stop of an idle policy
		// sends no event.
		if (paused) {
			setPaused(false);
			notifyStopped();
		}
		disable();
	}

	/**
	 * Re-evaluates availability: resumes or enables the policy
	 * when it is available, otherwise stops it.
	 */
	protected void resume() {
		// Nothing happens until start has run and restore has cleared stopped; reset sets stopped
		// again and silences this method.
		if (started && !stopped) {
			if (isAvailable()) {
				if (registered) {
					onResume();
				} else {
					// An available policy that is not yet registered gets registered here; the
					// false argument means no alert suppression.
					enable(false);
				}
			} else {
				finishStop();
			}
		}
	}
	
	/**
	 * Guarded by its own monitor; listeners are called while the lock is held, so a listener must
	 * not add listeners from another thread and wait on it.
	 */
	private List<PolicyListener> listeners = new ArrayList<PolicyListener>();

	/**
	 * Sets the clock for the policy.
	 */
	@Override
	public void setClock(Clock clock) {
		this.clock = clock;
	}

	/**
	 * Adds listener for the policy.
	 */
	@Override
	public void addListener(PolicyListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Restores the policy.
	 */
	@Override
	public void restore(boolean idle) {
		if (started) {
			stopped = false;
			enable(idle);
			// If enable did not register (the policy is unavailable) a leftover triggered state is
			// cleared and reported as stopped.
			if (!registered && paused) {
				setPaused(false);
				notifyStopped();
			}
		}
	}

	/**
	 * Starts the policy.
	 */
	@Override
	public void start(boolean restore, boolean idle) {
		started = true;
		if (restore) {
			restore(idle);
		}
	}

	/**
	 * Stops the policy.
	 */
	@Override
	public void stop() {
		finishStop();
		// Cleared after finishStop so that listeners notified during the stop still see the policy
		// as started.
		started = false;
	}

	/**
	 * Resets the policy.
	 */
	@Override
	public void reset() {
		// Unlike stop, reset keeps started and the paused flag; a later restore can enable it
		// again.
		stopped = true;
		disable();
	}

	/**
	 * Enables the policy.
	 * @param idle whether to consider the criteria
	 */
	protected abstract void enable(boolean idle);

	/**
	 * Sets whether the policy is triggered.
	 * @param value whether the policy is triggered
	 */
	public synchronized void setPaused(boolean value) {
		paused = value;
	}

	/**
	 * Continues an already registered policy.
	 */
	protected abstract void onResume();

	/**
	 * Checks if the policy is available.
	 * @return true if the policy is available
	 */
	protected abstract boolean isAvailable();
	
	/**
	 * Unregisters the policy.
	 */
	protected abstract void disable();

	/**
	 * Notifies listeners that the policy has started.
	 */
	protected void notifyStarted() {
		synchronized (listeners) {
			for (PolicyListener listener : listeners) {
				listener.onStarted(this);
			}
		}
	}

	/**
	 * Notifies listeners that the policy has stopped.
	 */
	protected void notifyStopped() {
		synchronized (listeners) {
			for (PolicyListener listener : listeners) {
				listener.onStopped(this);
			}
		}
	}
}
