package com.pelsavio.tmmssuite.core.sys;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsavio.tmmssuite.core.base.Action;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ActionPool with its ActionThreads: shutdown waits until no worker holds an action.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionPoolTest {

    private static void waitForState(Thread thread, Thread.State state) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (thread.getState() != state && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
    }

    @Test
    public void actionTakenByAWorkerKeepsThePoolFromDrainingAndItsFollowUpRuns() throws Exception {
        final ActionPool pool = new ActionPool(1, 1000);
        final AtomicBoolean followUpRan = new AtomicBoolean(false);
        final Action followUp = new Action() {
            @Override
            public boolean perform() {
                followUpRan.set(true);
                return true;
            }
        };
        Action first = new Action() {
            @Override
            public boolean perform() {
                pool.addAction("**Default**", followUp);
                return true;
            }
        };
        ActionThread worker = pool.threads.get(0);
        BlockingQueue<Action> queue = pool.queues.get("**Default**");
        pool.start();
        waitForState(worker, Thread.State.TIMED_WAITING);

        // Holding the pool's lock is what its drain check does: the worker gets no further than
        // the lock, and what it has then must not look drained.
        synchronized (pool) {
            pool.addAction("**Default**", first);
            waitForState(worker, Thread.State.BLOCKED);
            assertFalse("drained with an action in hand", worker.isIdle() && queue.isEmpty());
        }

        pool.shutdown();
        assertTrue(followUpRan.get());
    }

    @Test
    public void shutdownEndsWhenTheOnlyWorkerExitedOnAFailedActionWithMoreQueued() throws Exception {
        final ActionPool pool = new ActionPool(1, 100);
        pool.addAction("**Default**", new Action() {
            @Override
            public boolean perform() {
                return false;
            }
        });
        pool.addAction("**Default**", new Action() {
            @Override
            public boolean perform() {
                return true;
            }
        });
        pool.start();

        // shutdown goes on through interrupts, so it runs on its own thread and is waited for 10 s at most
        Thread shutdown = new Thread(pool::shutdown);
        shutdown.setDaemon(true);
        shutdown.start();
        shutdown.join(10000);
        assertTrue(pool.isStopped());
    }
}
