/*
 * Worker of an ActionPool that polls one queue and performs each action it takes until a stop is
 * requested or an action returns false. ActionPool passes itself as the lock, so the idle flag
 * changes in step with the pool's synchronized drain check, and notifyAll wakes anyone waiting on
 * that monitor. The exception action runs when an action throws, and the cleanup action runs once
 * after the loop ends.
 */
package com.pelsavio.tmmssuite.core.sys;

import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.ActionDispatcher;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActionThread extends Thread implements ActionDispatcher {
    BlockingQueue<Action> queue;
    AtomicBoolean stopRequested = new AtomicBoolean(false);
    AtomicBoolean idle = new AtomicBoolean(true);
    Action exceptionAction;
    Action cleanupAction;
    int pollTimeout;
    TimeUnit pollTimeUnit;
    Object lock;

    public ActionThread(BlockingQueue<Action> queue, String name, int timeout, TimeUnit unit, Object lock) {
        super(name);
        this.queue = queue;
        this.pollTimeout = timeout;
        this.pollTimeUnit = unit;
        this.lock = lock;
    }

    private Action pollAction() {
        synchronized (lock) {
            idle.set(true);
            lock.notifyAll();
        }

        Action action = null;

        // Taken under the lock, so the pool's drain check never sees this thread idle with an
        // action in hand.
        synchronized (lock) {
            try {
                action = queue.poll(pollTimeout, pollTimeUnit);
            } catch (InterruptedException e) {
                Logger.error("Get interrupted", e);
            }

            // A timed-out poll leaves the thread idle, while a taken action keeps it busy until
            // its next poll.
            idle.set(action == null);
            lock.notifyAll();
        }

        return action;
    }

    @Override
    public void shutdown() {
        Logger.info("Thread " + this.getName() + " shutdown...");
        stopRequested.set(true);
    }

    @Override
    public void addAction(String name, Action action) {
        if (name.equals("**Cleanup**")) {
            cleanupAction = action;
        }

        if (name.equals("**Exception**")) {
            exceptionAction = action;
        }
    }

    public boolean isIdle() {
        return idle.get();
    }

    @Override
    public void run() {
        Action act;

        while (!stopRequested.get()) {
            act = pollAction();

            if (act != null) {
                try {
                    // A false return ends this worker for good, and the pool's drain check then
                    // stops counting its queue once no live thread serves it.
                    if (!act.perform()) {
                        Logger.warn("Thread " + this.getName() + " failed to perform action, exit...");
                        break;
                    }
                } catch (Exception e) {
                    Logger.error("Action " + act.describe() + " performed error: ", e);
                    // The exception action runs without being rebound here, so it uses the data
                    // map the pool bound at start.
                    if (exceptionAction != null) {
                        try {
                            exceptionAction.perform();
                        } catch (Exception ee) {
                            Logger.error("ExceptionAction " + act.describe() + " performed error: ", ee);
                        }
                    }
                }
            }
        }

        if (cleanupAction != null) {
            cleanupAction.perform();
        }

        // Leaves the flag idle after exit so the pool's drain check doesn't wait on a finished
        // worker.
        idle.set(true);
        Logger.info("Thread " + this.getName() + " is done.");
    }

    @Override
    public synchronized void start() {
        stopRequested.set(false);
        idle.set(true);

        super.start();
    }
}
