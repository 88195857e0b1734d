/*
 * Least-squares fit of time (y) against level (x). addSample stores each pair and updates running
 * sums; solve derives the means from those sums and the slope from centered sums over the arrays;
 * adjust then pulls the fit toward a prior. solve must run before adjust and the getters are
 * meaningful.
 */
package com.pelsavio.optimizer.batterystatus.business;

public class LinearRegression {

    private static final String TAG = LinearRegression.class.getSimpleName();

    private double sumX;
    private double sumY;
    private double sumXSquared;

    private int count;
    
    /**
     * Fixed capacity of 1000 samples; one more addSample throws ArrayIndexOutOfBoundsException,
     * and clear zeroes only the used slots.
     */
    double[] levels = new double[1000];
    double[] times = new double[1000];

    private double slope;
    private double intercept;

    private double adjustedSlope;
    private double adjustedIntercept;

    public LinearRegression() {
        resetSums(0);
    }

    /**
     * Scales the second argument by the first: value 10 with 80000 gives 20000, value 0.5 gives 0,
     * and 50 or more leaves it unchanged.
     */
    public static double adjustForLevel(double value, double level) {
        if (value < 1.0D) {
            level = 0.0D;
        } else if (value < 20.0D) {
            level /= 4.0D;
        } else if (value < 50.0D) {
            level /= 2.0D;
        }

        return level;
    }

    private void resetSums(int initialCount) {
        count = initialCount;
        sumX = 0.0D;
        sumY = 0.0D;
        sumXSquared = 0.0D;
        slope = 0.0D;
        intercept = 0.0D;
        adjustedSlope = 0.0D;
        adjustedIntercept = 0.0D;
    }

    private void accumulate(double x, double y) {
        sumX += x;
        sumXSquared += x * x;
        sumY += y;
    }

    public void clear() {
        for(int i = 0; i < count; ++i) {
            levels[i] = 0.0D;
            times[i] = 0.0D;
        }

        resetSums(0);
    }

    public void addSample(int level, long time) {
        double convLevel = level;
        double convTime = time;

        levels[count] = convLevel;
        times[count] = convTime;

        count += 1;

        accumulate(convLevel, convTime);
    }


    /**
     * The slope is Sxy / Sxx, and the intercept is the predicted time at level 0. Equal levels
     * make Sxx zero and the slope NaN or infinite; AdaptiveEstimator solves only after a drop, so
     * it always has two distinct levels.
     */
    public void solve() {
        
        double count_level = (sumX / count);
        double count_time = sumY / count;
        double sum_level_square = 0.0;
        double sum_null = 0.0;
        double sum_both = 0.0;
        
        for (int i = 0; i < count; i++) {
            sum_level_square += (levels[i] - count_level) * (levels[i] - count_level);
            sum_null += (times[i] - count_time) * (times[i] - count_time);
            sum_both += (levels[i] - count_level) * (times[i] - count_time);
        }

        slope = sum_both / sum_level_square;
        
        intercept = count_time - (slope * count_level);
    }

    public void adjust(double priorSlope, double priorDuration) {
        
    	// Example weights toward priorSlope: count 6 gives 0.9 * (70/75)^2 ≈ 0.78, count 50 gives
    	// ≈ 0.11, and above 75 the fit is used unchanged.
    	if (count > 5) {
            if (count > 75) {
                adjustedSlope = slope;
                adjustedIntercept = intercept;
            } else {
                adjustedSlope = (slope + (priorSlope - slope) * 0.9D * Math.pow((76.0D - count) / 75.0D, 2.0D));
                // Shifts the intercept so the blended line still meets the fitted one at the
                // middle sample's level.
                adjustedIntercept = (intercept + slope * levels[(count / 2)] - adjustedSlope * levels[(count / 2)]);
            }
        } else {
            if (count == 0) {
                return;
            }

            // With five or fewer samples the intercept is the prior duration, scaled by
            // adjustForLevel at the latest level.
            adjustedSlope = slope;
            adjustedIntercept = adjustForLevel(levels[(count - 1)], priorDuration);
        }
    }

    public double getSlope() {
        return slope;
    }

    public double getIntercept() {
        return intercept;
    }

    public double getAdjustedIntercept() {
        return adjustedIntercept;
    }

}
