package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.os.SystemClock;

/**
 * Keeps the end of the fingerprint lockout across lock screens: the lock view asks how long is
 * left when it is built again during a lockout.
 */
public class LockoutTimer {
    private static LockoutTimer instance = null;
    private long endTime = 0;

    public static synchronized LockoutTimer getInstance() {
        if (instance == null) {
            instance = new LockoutTimer();
        }
        return instance;
    }

    public synchronized void startTimer(long duration) {
        endTime = SystemClock.elapsedRealtime() + duration;
    }

    public synchronized void cancelTimer() {
        endTime = 0;
    }

    public synchronized long getRemainingTime() {
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }
}
