/*
 * Estimates remaining discharge time in seconds. Each level drop passed to update adds a (level,
 * seconds since session start) sample to a LinearRegression. The fit is blended with the prior
 * slope and duration from ReadingAverager and scaled by the current level, and the RollingSum
 * total of recent adjustments is added on top. Fitted lines are fed back into ReadingAverager at
 * the 50th and 70th accepted drops and again on reset past 70, so later sessions start from
 * learned priors.
 */
package com.pelsavio.optimizer.batterystatus.business;

import android.os.SystemClock;
import com.pelsavio.optimizer.settings.Settings2;

public class AdaptiveEstimator implements Estimator {
    private static final String TAG = AdaptiveEstimator.class.getSimpleName();

    public final long fullChargeTime = 85572L;
    private LinearRegression regression;
    private RollingSum window;
    private long pinnedTime;
    private ReadingAverager averager;
    /**
     * 0 after a session starts, 1 once feedback was committed at step 50, 2 after step 70, and 3
     * after reset applied the final feedback.
     */
    private int phase;

    private long sessionStart;

    private boolean useFixedTime;

    private long currentTime;
    private int currentLevel;
    private long lastUpdateTime;
    private int lastLevel;

    private int stepCount;
    private long estimate;
    /**
     * True initially and after reset, so the next update opens a new session; needsEstimate
     * likewise lets estimateTime compute from the priors once, then return the cached value.
     */
    private boolean needsReset = true;
    private boolean needsEstimate = true;

    // Caps the duration before scaling it by the battery level percentage.
    private long computePercentage(double measuredLevel, int level) {
        return (long)(level * ((measuredLevel > 342288.0D) ? 342288.0D : measuredLevel) / 100.0D);
    }

    /**
     * Only a fit with negative slope (time grows as the level falls) and positive intercept is fed
     * back; stillActive also sets the stored feedback-init flag through addSampleAndCommit.
     */
    private void applyFeedback(boolean stillActive) {
        if (regression != null) {
            double slope = regression.getSlope();
            double intercept = regression.getIntercept();

            if ((slope < 0.0D) && (intercept > 0.0D)) {
                if (stillActive) {
                    averager.addSampleAndCommit(slope, intercept);
                } else {
                    averager.addSample(slope, intercept);
                }
                averager.saveIfInRange();
            }
        }
    }

    /**
     * Overwrites the newest averager slot instead of pushing, so a fit pushed at an earlier step
     * is replaced rather than counted twice.
     */
    private void commitFeedback() {
        if (regression != null) {
            double slope = regression.getSlope();
            double intercept = regression.getIntercept();

            if ((slope < 0.0D) && (intercept > 0.0D)) {
                averager.replaceLatest(slope, intercept);
                averager.saveIfInRange();
            }
        }
    }

    /**
     * Each accepted drop pushes a zero, aging older adjustments out of the window. Step 50 feeds
     * back only if feedback was never initialized; step 70 replaces that step-50 sample when one
     * was pushed, otherwise pushes a new one.
     */
    private void stepPhase() {
        window.pushSample(0.0D);
        stepCount += 1;
        if ((stepCount == 50) && (!averager.isReady())) {
            if (phase == 0) {
                applyFeedback(true);
                phase = 1;
            }
        } else if (stepCount == 70) {
            if (phase == 1) {
                commitFeedback();
            } else {
                applyFeedback(false);
            }
            phase = 2;
        }
    }

    private void startEstimation() {
        if (averager == null) {
            averager = new ReadingAverager();
        }

        phase = 0;

        if (window == null) {
            window = new RollingSum();
        }
        stepCount = 1;

        if (regression == null) {
            regression = new LinearRegression();
        } else {
            regression.clear();
        }

        sessionStart = currentTime;
        regression.addSample(currentLevel, 0L);
        lastUpdateTime = currentTime;
        lastLevel = currentLevel;
        needsReset = false;
    }

    /**
     * Uses only the priors. Example: level 40 with an average duration of 100000 gives
     * adjustForLevel 50000, then 40 * 50000 / 100 = 20000.
     */
    @Override
    public long estimateTime(int level) {
        if (needsEstimate) {
            if (averager == null) {
                averager = new ReadingAverager();
            }
            double measuredLevel = averager.getAverageFirst();
            double output;
            double adjustedLevel = LinearRegression.adjustForLevel(level, measuredLevel);

            output = adjustedLevel;
            estimate = computePercentage(output, level);
            needsEstimate = false;
        }
        return estimate;
    }

    @Override
    public long estimateAdjustedTime(int level, float duration) {
        // While charging, the result comes from the stored duration and battery volume; the
        // adjustment is only recorded, and estimate is left unchanged.
        boolean charging = Settings2.isIncharging();
        if (charging) {
            long duration_before_adjust = (long) (Settings2.getBeta0Duration() * Settings2.getCurrentBatteryVolume() / 100D);

            long adjust_long = (long) (duration_before_adjust * (duration + 100.0F) / 100.0F);
            
            long adjusted_volume = adjust_long - duration_before_adjust;
            Settings2.setBatteryDurationImproved(adjusted_volume);
            return duration_before_adjust;

        } else {
            long duration_before_adjust = estimateTime(level);
            long duration_after_adjust;

            // duration is a percentage: 20 turns 1000 into 1200, while -20 gives 1000 * 100 / 120
            // = 833.
            if (duration >= 0.0F) {
                duration_after_adjust = (long) (duration_before_adjust * (duration + 100.0F) / 100.0F);
            } else {
                duration_after_adjust = (long) (duration_before_adjust * 100.0F / (100.0F - duration));
            }
            long adjusted_volume = duration_after_adjust - duration_before_adjust;
            Settings2.setBatteryDurationImproved(adjusted_volume);
            // estimateTime returns this cached value until update or reset changes it, so a
            // repeated call adjusts the already adjusted figure.
            estimate = duration_after_adjust;
            if (level != 0) {
                // The difference goes into the newest window slot, so it counts in the next nine
                // accepted updates before pushes drop it.
                if (window != null) {
                    window.addToNewest(adjusted_volume);
                }
            }
            return estimate;
        }
    }

    @Override
    public void reset() {
        // Past step 70 the final fit is fed back: it replaces the step-70 sample in phase 2 and is
        // pushed otherwise.
        if (stepCount > 70) {
            if (phase == 2) {
                commitFeedback();
            } else {
                applyFeedback(false);
            }
            phase = 3;
        }

        needsReset = true;
        needsEstimate = true;
    }

    /**
     * Only a level below the last accepted one adds a sample. A fit with non-negative slope or a
     * negative estimate is rejected without moving lastLevel, though its sample stays in the
     * regression.
     */
    @Override
    public void update(BatteryInfo2 batteryInfo) {
        if (batteryInfo == null) {
            return;
        }

        currentLevel = batteryInfo.getLevel();
        
        if(useFixedTime) {
            currentTime = pinnedTime;
        } else {
            currentTime = SystemClock.elapsedRealtime();
        }
        
        if (needsReset) {
            startEstimation();
        } else if (lastLevel > currentLevel) {
            regression.addSample(currentLevel, (long) ((currentTime - sessionStart) / 1000.0F));
            regression.solve();

            if (regression.getSlope() >= 0.0D) {
                return;
            } else {
                regression.adjust(averager.getAverageSecond(), averager.getAverageFirst());
                long estimatedTime = computePercentage(regression.getAdjustedIntercept(), currentLevel);

                if (estimatedTime < 0L) {
                    return;
                } else {
                    stepPhase();
                    // Example: adjusted intercept 30000 at level 60 gives 18000, plus a window
                    // total of 600, so estimate becomes 18600.
                    estimate = ((long)(estimatedTime + window.getTotal()));
                    lastUpdateTime = currentTime;
                    lastLevel = currentLevel;
                }
            }
        }
    }


}
