/*
 * Keeps two three-slot moving windows, of fitted durations and of slopes, seeded from Settings2,
 * and exposes their integer means as priors. addSample pushes out the oldest slot, replaceLatest
 * overwrites the newest, and saveIfInRange persists both means when the duration lies strictly
 * between minRange and maxRange.
 */
package com.pelsavio.optimizer.batterystatus.business;

import com.pelsavio.optimizer.settings.Settings2;
import java.util.LinkedList;
import java.util.List;

public class ReadingAverager {

    private static final String TAG = ReadingAverager.class.getSimpleName();

    public final long maxRange = 599004L;
    public final long minRange = 1800L;
    private double averageFirst;
    private double averageSecond;
    private List<Long> firstSamples = new LinkedList<Long>();
    private List<Long> secondSamples = new LinkedList<Long>();

    public ReadingAverager() {
        reset();
    }

    private void reset() {
        averageFirst = Settings2.getBeta0Duration();
        averageSecond = Settings2.getBeta1Slope();

        firstSamples.clear();
        secondSamples.clear();

        // Filling every slot with the stored values keeps the first averages equal to them, after
        // truncation to long.
        for(int i = 0; i < 3; ++i) {
            firstSamples.add(i, (long)averageFirst);
            secondSamples.add(i, (long)averageSecond);
        }
    }

    public double getAverageFirst() {
        return averageFirst;
    }

    public double getAverageSecond() {
        return averageSecond;
    }

    /**
     * The argument order is slope then duration. The long casts drop fractions, so -12.9 becomes
     * -12.
     */
    public void addSample(double second, double first) {
        firstSamples.add((long)first);
        firstSamples.remove(0);

        secondSamples.add((long)second);
        secondSamples.remove(0);

        long firstSum = 0L;
        long secondSum = 0L;

        for(int i = 0; i < 3; ++i) {
            firstSum += firstSamples.get(i);
            secondSum += secondSamples.get(i);
        }

        // Integer division truncates toward zero: 100, 100 and 101 give 100, and -50, -50 and -51
        // give -50.
        averageFirst = firstSum / 3L;
        averageSecond = secondSum / 3L;
    }

    public void addSampleAndCommit(double second, double first) {
        addSample(second, first);
        Settings2.setFeedbackInit(true);
    }

    public void replaceLatest(double second, double first) {
        // Index 2 is the newest slot, since add appends at the end.
        firstSamples.set(2, (long)first);
        secondSamples.set(2, (long)second);

        long firstSum = 0L;
        long secondSum = 0L;

        for(int i = 0; i < 3; ++i) {
            firstSum += firstSamples.get(i);
            secondSum += secondSamples.get(i);
        }

        averageFirst = firstSum / 3L;
        averageSecond = secondSum / 3L;
    }

    public void saveIfInRange() {
        // Both bounds are exclusive, and the slope is saved only together with an in-range
        // duration.
        if(averageFirst > (double)minRange && averageFirst < (double)maxRange) {
            Settings2.setBeta0Duration(averageFirst);
            Settings2.setBeta1Slope(averageSecond);
        }

    }

    public boolean isReady() {
        return Settings2.isFeedbackInit();
    }
}
