package com.pelsavio.optimizer.policy.core;

/**
 * Represents an action policy.
 */
public interface Policy {

	/**
	 * Sets the clock for the policy.
	 */
	void setClock(Clock clock);

	/**
	 * Adds a listener for the policy object.
	 * @param listener the listener object
	 */
	void addListener(PolicyListener listener);

	/**
	 * Restores the policy.
	 * @param idle whether to restore the policy in idle mode
	 */
	void restore(boolean idle);

	/**
	 * Starts the policy for execution.
	 * @param restore whether to restore the policy
	 * @param idle whether to perform the policy in idle mode
	 */
	void start(boolean restore, boolean idle);

	/**
	 * Stops the policy.
	 */
	void stop();

	/**
	 * Clock for the policy.
	 */
	public interface Clock {

		/**
		 * Gets the timestamp.
		 * @return the timestamp
		 */
		long getTime();

		/**
		 * Sets the timestamp.
		 * @param value the new timestamp
		 */
		void setTime(long value);
	}

	/**
	 * Listener for this policy object.
	 */
	public interface PolicyListener {

		/**
		 * Called when the policy starts.
		 * @param policy the policy that has started
		 */
		void onStarted(Policy policy);

		/**
		 * Called when the policy stops.
		 * @param policy the policy that has stopped
		 */
		void onStopped(Policy policy);
	}

	/**
	 * Resets this policy object.
	 */
	void reset();

	/**
	 * Sets whether the policy is triggered.
	 * @param paused whether the policy is triggered
	 */
	void setPaused(boolean paused);

	/**
	 * Gets the policy type.
	 * <p>A policy with a higher value overrides an active policy with a lower or equal value.</p>
	 * @return the policy type
	 */
	int getType();

	/**
	 * Gets the policy name.
	 * @return the policy name
	 */
	String getName();
}
