package com.pelsavio.tmmssuite.consumer.scanner.healthcheck;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the local checks of the health check on their own threads and tells the dashboard whether
 * any of them is still running.
 */
public class HealthCheckHelper {
    private static final AtomicInteger running = new AtomicInteger();

    public static Thread newThread(final Runnable checks) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                running.incrementAndGet();
                try {
                    checks.run();
                } finally {
                    running.decrementAndGet();
                }
            }
        }, "HealthCheck");
    }

    public static boolean isRunning() {
        return running.get() > 0;
    }

    /** The dashboard shows its scanning card while the checks run. */
    public static boolean isScanning() {
        return isRunning();
    }
}
