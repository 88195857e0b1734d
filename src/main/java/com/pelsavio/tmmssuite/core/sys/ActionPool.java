/*
 * Runs actions on worker threads grouped by named queue, where each queue gets a fixed number of
 * ActionThreads that take only from it. addAction routes each action by queue name and falls back
 * to the default queue. Three reserved names instead store the cleanup, exception and finalize
 * actions in the pool's data map, which also holds the done flag, the queue map and the thread
 * list. Reserved actions must be added before start, which hands cleanup and exception to every
 * thread; shutdown waits for a drain, stops and joins the threads, then runs finalize.
 */
package com.pelsavio.tmmssuite.core.sys;

import com.pelsavio.tmmssuite.core.base.Action;
import com.pelsavio.tmmssuite.core.base.ActionDispatcher;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.base.Key;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ActionPool implements ActionDispatcher {
    public Key<Action> cleanupKey = new Key<>("**Cleanup**");
    public Key<Action> exceptionKey = new Key<>("**Exception**");
    public Key<Action> finalizeKey = new Key<>("**Finalize**");
    /**
     * Default false means isStopped reads false before start has ever been called.
     */
    public Key<Boolean> doneKey = new Key<>("KeyDone", false);
    public Key<List<ActionThread>> threadsKey = new Key<>("KeyThreads");
    public Key<Map<String, BlockingQueue<Action>>> queuesKey = new Key<>("KeyQueues");
    /**
     * threadTimeout is in this unit, so the default 500 makes each idle poll wait half a second
     * before the thread rechecks its stop flag.
     */
    private static final TimeUnit timeUnit = TimeUnit.MILLISECONDS;

    Map<String, BlockingQueue<Action>> queues;
    List<ActionThread> threads;
    /**
     * Hashtable makes each single read or write synchronized, but it rejects nulls, so storing a
     * null action under a reserved name throws.
     */
    DataMap data = new DataMap(new Hashtable<String, Object>());

    private int threadTimeout = 500;

    public ActionPool(int defaultCorePoolSize) {
        initialize(defaultCorePoolSize);
    }

    /**
     * threadTimeout is assigned before initialize because addQueue hands it to each thread it
     * creates; assigned later, the default queue's threads would keep 500.
     */
    public ActionPool(int defaultCorePoolSize, int threadTimeout) {
        this.threadTimeout = threadTimeout;
        initialize(defaultCorePoolSize);
    }

    /**
     * Checks threads before queues; an action taken but not yet started shows up as a non-idle
     * thread. A queue counts only while a live thread serves it, as no other takes its actions.
     */
    private synchronized boolean isDrained() {
        for (ActionThread thread : threads) {
            if (!thread.isIdle()) {
                return false;
            }
        }

        for (BlockingQueue<Action> queue : queues.values()) {
            for (ActionThread thread : threads) {
                if (!queue.isEmpty() && thread.queue == queue && thread.isAlive()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Waits for all queues served by a live thread to drain, then stops and joins the threads,
     * then runs the finalize action; it returns early if another caller finishes first.
     */
    @Override
    public void shutdown() {
        if (isStopped()) {
            Logger.error("Actionpool is already stopped");
            return;
        }

        while (!isDrained()) {
            try {
                if (isStopped()) {
                    return;
                }
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Each thread only receives a stop request here, and a thread inside a poll finishes that
        // poll, up to threadTimeout, before it sees the flag.
        for (ActionThread thread : threads) {
            if (!isStopped()) {
                thread.shutdown();
            } else {
                return;
            }
        }

        for (ActionThread thread : threads) {
            // Joins in 500 ms turns until the thread dies, rechecking the done flag so that this
            // call returns if a competing shutdown has completed.
            do {
                try {
                    if (isStopped()) {
                        return;
                    }
                    thread.join(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (thread.isAlive());
        }

        // Set before finalize runs, so the finalize action already sees the pool as stopped.
        data.set(doneKey, true);

        Action finalizeAction = data.get(finalizeKey);
        if(finalizeAction != null) {
            finalizeAction.setData(this.data);
            finalizeAction.perform();
            finalizeAction.clearData();
        }

        Logger.error("Actionpool stopped");
    }

    public void initialize(int defaultCorePoolSize) {
        queues = new HashMap<String, BlockingQueue<Action>>();
        data.set(queuesKey, queues);

        threads = new LinkedList<ActionThread>();
        data.set(threadsKey, threads);

        addQueue("**Default**", defaultCorePoolSize);
    }

    /**
     * Creates corePoolSize threads bound only to the new queue; e.g. addQueue("io", 2) makes
     * io-thread-1 and io-thread-2. Reusing a name replaces the map entry while the old threads
     * keep serving the old queue, and zero gives a queue no thread serves.
     */
    public void addQueue(String name, int corePoolSize) {
        BlockingQueue<Action> queue = new LinkedBlockingQueue<>();

        for (int i = 0; i < corePoolSize; i++) {
            ActionThread t;
            String tname = name + "-thread-" + (i + 1);
            t = new ActionThread(queue, tname, threadTimeout, timeUnit, this);
            threads.add(t);
        }
        queues.put(name, queue);
    }

    @Override
    public void addAction(String queue, Action action) {
        if (queue.equals("**Cleanup**")) {
            data.set(cleanupKey, action);
        } else if (queue.equals("**Exception**")) {
            data.set(exceptionKey, action);
        } else if (queue.equals("**Finalize**")) {
            data.set(finalizeKey, action);
        } else {
            BlockingQueue<Action> q = queues.get(queue);

            // An unknown queue name falls back to the default queue instead of failing.
            if (q == null) {
                q = queues.get("**Default**");
            }

            q.add(action);
        }
    }

    public boolean isStopped() {
        return data.get(doneKey);
    }

    @Override
    public void start() {
        data.set(doneKey, false);

        Action cleanupAction = data.get(cleanupKey);
        if(cleanupAction != null) {
            cleanupAction.setData(this.data);
        }

        Action exceptionAction = data.get(exceptionKey);
        if(exceptionAction != null) {
            exceptionAction.setData(this.data);
        }

        for (ActionThread thread : threads) {
            thread.addAction("**Cleanup**", cleanupAction);
            thread.addAction("**Exception**", exceptionAction);
            try {
                thread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
    }
}
