/*
 * Runs a subclass's isConditionMet on a single-thread scheduled executor and calls onTrigger
 * whenever it returns true. Both therefore run one at a time, off the caller's thread.
 */
package com.pelsavio.optimizer.network;

import android.content.Context;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class PeriodicChecker {
    protected Context context;
    private ScheduledThreadPoolExecutor executor = null;

    protected PeriodicChecker(Context context) {
        this.context = context;
        executor = new ScheduledThreadPoolExecutor(1);
    }

    protected abstract boolean isConditionMet();
    protected abstract void onTrigger();

    public void start() {
        // First check after 100 seconds, then every 5 minutes
        if(executor != null)
            executor.scheduleWithFixedDelay(new CheckRunnable(), 100, 5*60, TimeUnit.SECONDS);
    }

    class CheckRunnable implements Runnable {
        public void run() {
            if(isConditionMet())
                onTrigger();
        }
    }
}
