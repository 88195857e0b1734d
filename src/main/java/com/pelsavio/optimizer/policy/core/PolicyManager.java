package com.pelsavio.optimizer.policy.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a list of policies and keeps the one with
 * the highest priority active.
 */
public class PolicyManager implements Policy.PolicyListener {

	/**
	 * Policies to be watched.
	 */
	private List<Policy> policies = new ArrayList<Policy>(2);
	
	/**
	 * A callback for listening to policy events.
	 */
	private ManagerCallback callback;
	
	/**
	 * A policy store.
	 */
	private ModeStore store;
	
	/**
	 * Policy waiting to become active.
	 */
	private Policy pending;
	
	/**
	 * Policy that is currently active.
	 */
	private Policy active;
	
	/**
	 * Whether the manager is started or resumed.
	 */
	private volatile boolean running = false;
	
	/**
	 * Whether the manager is in idle mode.
	 */
	private volatile boolean idleMode;
	
	/**
	 * Creates a manager that records its state in the given store.
	 * @param store the store
	 */
	public PolicyManager(ModeStore store) {
		// The store receives the active policy name and idle flag, and serves as every policy's
		// clock.
		this.store = store;
	}
	
	/**
	 * Notifies the store that the current mode is unselected.
	 */
	private synchronized void clearActive() {
		setActive(null);
		pending = null;
	}
	
	/**
	 * Sets the active policy.
	 * @param newActive  the new active policy
	 */
	private void setActive(Policy newActive) {
		this.active = newActive;
		if (newActive != null) {
			store.setCurrentActionType(newActive.getName());
		} else {
			// An empty name marks that no policy is active.
			store.setCurrentActionType("");
		}
	}

	/**
	 * Refreshes idle mode from store.
	 */
	private void refreshIdle() {
		idleMode = store.isAutoDelay();
	}

	/**
	 * Asks all polices to stop.
	 */
	public void stopAll() {
		synchronized (policies) {
			for (Policy p : policies) {
				p.stop();
			}
		}
		running = false;
	}

	/**
	 * If the manager is running, updates the active policy.
	 * @param policy the activated policy
	 */
	@Override
	public void onStarted(Policy policy) {
		boolean activated = false;
		Policy toClear = null;
		if (running) {
			synchronized (this) {
				if (active == policy) {
					// A repeated start from the active policy is ignored so that it is not reset.
					return;
				}
				// A strictly higher type takes over; equal or lower types wait as pending. The
				// displaced or waiting policy is then reset.
				if (active == null || policy.getType() > active.getType()) {
					pending = active;
					setActive(policy);
					activated = true;
					setIdleMode(false);
				} else {
					pending = policy;
				}
				toClear = pending;
			}
			// onIdle runs only when a policy becomes active with none displaced, that is, on the
			// first activation.
			if (activated && toClear == null && callback != null) {
				callback.onIdle();
			}
			if (toClear != null) {
				toClear.reset();
			}
		}
	}

	/**
	 * Sets the callback for the policy manager.
	 * @param callback the callback
	 */
	public void setCallback(ManagerCallback callback) {
		this.callback = callback;
	}

	/**
	 * Starts all registered policies.
	 * @param restore whether to restore the policy
	 */
	public void startAll(boolean restore) {
		active = pending = null;
		running = true;
		String editorName = store.getCurrentActionType();
		refreshIdle();
		synchronized (policies) {
			for (Policy p : policies) {
				// The policy recorded as active before is marked triggered again so that it is
				// kept active.
				if (editorName.equals(p.getName())) {
					active = p;
					p.setPaused(true);
				}
			}
			// The previously active policy is started last.
			Policy toStart = active;
			
			for (Policy p : policies) {
				if (p != toStart) {
					p.start(restore, idleMode);
				}
			}
			// It is started last so that the others' starts cannot take over while it restores.
			if (toStart != null) {
				toStart.start(restore, idleMode);
			}
		}
	}

	/**
	 * Restore all registered policies by resetting
	 * and starting them in idle mode.
	 */
	public void restoreAll() {
		running = true;
		setIdleMode(true);
		
		synchronized (policies) {
			for (Policy p : policies) {
				p.restore(true);
			}
		}
	}

	/**
	 * If the manager is running, re-evaluate active
	 * policy status.
	 */
	@Override
	public void onStopped(Policy policy) {
		boolean notify = false;
		Policy toRestore = null;
		if (running) {
			synchronized (this) {
				if (active == null) {
					return;
				}
				if (active == policy) {
					// The pending policy takes over and is restored; onActive is sent only when
					// none was pending.
					setActive(pending);
					pending = null;
					toRestore = active;
					notify = true;
				}
			}
			// Restore the pending policy, or notify the callback when none is left.
			if (toRestore != null) {
				toRestore.restore(false);
			} else if (notify && callback != null) {
				callback.onActive();
			}
		}
	}
	
	/**
	 * Sets idle mode and the parameter is stored to
	 * the persistent storage.
	 * @param value the new idle mode
	 */
	public synchronized void setIdleMode(boolean value) {
		if (idleMode != value) {
			idleMode = value;
			// Written only on a change, so repeated calls do not touch the store.
			store.setAutoDelay(value);
		}
	}

	/**
	 * Resets all policies, clears their triggered state
	 * and the active policy.
	 */
	public void resetAll() {
		synchronized (policies) {
			for (Policy p : policies) {
				p.reset();
				p.setPaused(false);
			}
		}
		running = false;
		// running is cleared first so that stop events raised by the resets are ignored.
		clearActive();
	}
	
	/**
	 * Adds a policy to the list.
	 * @param item the new policy
	 */
	public void addPolicy(Policy item) {
		item.addListener(this);
		// The store is the clock shared by all policies.
		item.setClock(store);
		synchronized (policies) {
			policies.add(item);
		}
	}
	
	/**
	 * Callback interface for this policy manager.
	 */
	public interface ManagerCallback {
		
		/**
		 * Called when the manager becomes idle.
		 */
		void onIdle();
		
		/**
		 * Called when the manager becomes active.
		 */
		void onActive();
	}
}
