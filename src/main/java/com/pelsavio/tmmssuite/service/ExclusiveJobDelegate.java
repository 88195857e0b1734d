/*
 * Serializes job execution across all instances with one static ReentrantLock. beforeExcution
 * blocks until the lock is free and afterExcution releases it, so the two must be called in pairs
 * on the same thread.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.util.concurrent.locks.ReentrantLock;

public class ExclusiveJobDelegate implements HTTPPostJob.ExcutionDelegate {
	public static final String TAG = ServiceConfig.makeLogTag(ExclusiveJobDelegate.class);
	private static ReentrantLock lock = new ReentrantLock();

	@Override
	public void afterExcution() {
		try {
			// Calling unlock from a thread that does not hold the lock throws
			// IllegalMonitorStateException, which is caught here and logged as a warning.
			lock.unlock();
		} catch (Exception e) {
			Logger.warn("TAG", "Exception happens during unlock job lock");
		}
	}

	@Override
	public void beforeExcution() {
		lock.lock();
	}

}
