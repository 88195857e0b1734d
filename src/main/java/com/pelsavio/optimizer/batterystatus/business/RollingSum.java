/*
 * Ten-slot FIFO of long adjustments whose sum AdaptiveEstimator adds to its estimate. pushSample
 * appends and drops the oldest, so a value added through addToNewest counts until ten pushes
 * remove it.
 */
package com.pelsavio.optimizer.batterystatus.business;

import java.util.LinkedList;
import java.util.List;

public class RollingSum {
    private static final String TAG = RollingSum.class.getSimpleName();

    private List<Long> window = new LinkedList<Long>();
    private double total = 0.0D;

    public RollingSum() {
        resetWindow();
    }

    private void resetWindow() {
        window.clear();
        for (int i = 0; i < 10; ++i) {
            window.add(i, 0L);
        }
    }

    public void recomputeTotal() {
        long sum = 0L;

        for (int i = 0; i < 10; ++i) {
            sum += window.get(i);
        }

        total = sum;
    }

    public void addToNewest(double value) {
        long newestVal = window.get(9);

        // Index 9 is the newest slot; the value is truncated to long before adding.
        window.set(9, newestVal + (long) value);
    }

    public double getTotal() {
        // The total is recomputed on each call, so the result reflects every change since the last
        // call.
        recomputeTotal();
        return total;
    }

    public void pushSample(double sample) {
        window.add((long) sample);
        window.remove(0);
    }

}
