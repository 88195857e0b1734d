package com.pelsavio.optimizer.batterystatus.business;

import android.os.SystemClock;
import com.pelsavio.optimizer.settings.Settings2;

public class ChargeTimer {

    /**
     * Durations are in seconds: 5 hours for USB charging and 2 hours for AC charging per full 0 to
     * 100 range.
     */
    private final long defaultChargeDuration = 5 * 60 * 60;
    private final long defaultDischargeDuration = 2 * 60 * 60;
    private final int maxLevel = 100;

    long chargeRemaining = 0;
    long dischargeRemaining = 0;
    boolean chargeInitialized = true;
    boolean dischargeInitialized = true;
    private int chargeSamples = 20;
    private int dischargeSamples = 20;
    private long chargeRate = defaultChargeDuration;
    private long dischargeRate = defaultDischargeDuration;
    private int lastLevel = maxLevel;
    private int newLevel = 0;
    private int currentLevel = 0;
    private long chargeTimestamp = 0;
    private long chargeNow = 0;
    private long chargeAnchor = 0;
    private long dischargeTimestamp = 0;
    private long dischargeNow = 0;
    private long dischargeAnchor = 0;
    private long chargeRateSum = 0;
    private long dischargeRateSum = 0;
    private int chargeRateCount = 0;
    private int dischargeRateCount = 0;
    private boolean chargeLevelPending = false;
    private boolean dischargeLevelPending = false;
    
    /**
     * Clamps any estimate, including a negative one, up to 60 seconds.
     */
    private long atLeastOneMinute(long remaining) {
        if(remaining < 60) {
            remaining = 60;
        }
        return remaining;
    }

    /**
     * Starts a charging session, using a stored per-full-range duration when it is non-zero and
     * weighting it as 40 samples; remaining time is the missing percent of that duration.
     */
    public long estimateUsbCharge(BatteryInfo2 batteryInfo) {
        chargeLevelPending = false;
        chargeRateSum = 0L;

        chargeRateCount = 0;

        if(Settings2.getUsbChargingRemainingTime() != 0) {
            chargeRate = Settings2.getUsbChargingRemainingTime();
            chargeSamples = 40;
        }

        chargeTimestamp = SystemClock.elapsedRealtime() / 1000L;

        chargeAnchor = chargeTimestamp;

        lastLevel = batteryInfo.getLevel();
        currentLevel = lastLevel;

        // For example level 40 at 18000 s gives 60 * 18000 / 100 = 10800 s.
        chargeRemaining = ((100 - currentLevel) * chargeRate / 100);

        return atLeastOneMinute(chargeRemaining);
    }

    public long estimateAcCharge(BatteryInfo2 batteryInfo) {
        dischargeLevelPending = false;
        dischargeRateSum = 0L;

        dischargeRateCount = 0;

        if(Settings2.getAcChargingRemainingTime() != 0) {
            dischargeRate = Settings2.getAcChargingRemainingTime();
            dischargeSamples = 40;
        }

        dischargeTimestamp = SystemClock.elapsedRealtime() / 1000L;

        dischargeAnchor = dischargeTimestamp;

        lastLevel = batteryInfo.getLevel();
        currentLevel = lastLevel;

        dischargeRemaining = ((100 - currentLevel) * dischargeRate / 100);

        return atLeastOneMinute(dischargeRemaining);
    }

    /**
     * With an equal level, the remaining time counts down by wall time elapsed since the anchor; a
     * rise records a timestamp on the first step, and later steps fold the measured rate into a
     * running weighted mean.
     */
    public long updateUsbCharge(BatteryInfo2 batteryInfo) {
        newLevel = batteryInfo.getLevel();
        if (lastLevel == newLevel) {
            lastLevel = batteryInfo.getLevel();

        chargeNow = SystemClock.elapsedRealtime() / 1000L;

        currentLevel = lastLevel;

        long estimated = chargeRemaining - (chargeNow - chargeAnchor);

        if (estimated > 120L * 1000) {
            chargeRemaining = estimated;
        }

        chargeAnchor = chargeNow;
        chargeRemaining = estimated;

        return atLeastOneMinute(chargeRemaining);

        } else if (newLevel > lastLevel) {
            if (!chargeLevelPending) {
                lastLevel = newLevel;
                chargeTimestamp = SystemClock.elapsedRealtime() / 1000L;

                chargeLevelPending = true;

            } else {
                chargeNow = SystemClock.elapsedRealtime() / 1000L;

                chargeAnchor = chargeNow;
                currentLevel = newLevel;

                // Seconds per full range from one level step; for example 90 s for 1 percent gives
                // 9000 s.
                long rate = maxLevel * (chargeNow - chargeTimestamp)
                        / (newLevel - lastLevel);

                chargeRateSum += rate;

                // Weighted mean where the old rate counts as chargeSamples samples, so one new
                // sample moves it by only about 1/(n+1).
                chargeRate = (rate + chargeRate * chargeSamples)
                        / (chargeSamples + 1);
                chargeSamples += 1;

                chargeRemaining = (chargeRate * (maxLevel - currentLevel) / maxLevel);

                chargeTimestamp = chargeNow;
                lastLevel = newLevel;

                chargeRateCount += 1;

                // Once 30 rates have been measured, their plain mean is stored as the new default
                // for later sessions.
                if (chargeRateCount >= 30) {
                    Settings2.setUsbChargingRemainingTime(chargeRateSum / chargeRateCount);
                }

                return atLeastOneMinute(chargeRemaining);

            }

        } else if (newLevel < lastLevel) {
            return atLeastOneMinute(chargeRemaining);
        }

        return atLeastOneMinute(chargeRemaining);
    }

    /**
     * Mirrors updateUsbCharge but reads the AC setting, and its rate update also runs only on a
     * level rise.
     */
    public long updateAcCharge(BatteryInfo2 batteryInfo) {
        newLevel = batteryInfo.getLevel();
        if (lastLevel == newLevel) {
            lastLevel = batteryInfo.getLevel();

            dischargeNow = SystemClock.elapsedRealtime() / 1000L;

            currentLevel = lastLevel;

            long estimated = dischargeRemaining - (dischargeNow - dischargeAnchor);

            if (estimated > 120L * 1000) {
                dischargeRemaining = estimated;
            }

            dischargeAnchor = dischargeNow;
            dischargeRemaining = estimated;

            return atLeastOneMinute(dischargeRemaining);

        } else if (newLevel < lastLevel) {
            return atLeastOneMinute(dischargeRemaining);
        } else if (newLevel > lastLevel) {
            if (!dischargeLevelPending) {
                lastLevel = newLevel;
                dischargeTimestamp = SystemClock.elapsedRealtime() / 1000L;

                dischargeLevelPending = true;

                return atLeastOneMinute(dischargeRemaining);
            } else {
                dischargeNow = SystemClock.elapsedRealtime() / 1000L;

                dischargeAnchor = dischargeNow;
                currentLevel = newLevel;

                long rate = maxLevel * (dischargeNow - dischargeTimestamp)
                        / (newLevel - lastLevel);

                dischargeRateSum += rate;

                dischargeRate = (rate + dischargeRate * dischargeSamples)
                        / (dischargeSamples + 1);
                dischargeSamples += 1;

                dischargeRemaining = (dischargeRate * (maxLevel - currentLevel) / maxLevel);

                dischargeTimestamp = dischargeNow;
                lastLevel = newLevel;

                dischargeRateCount += 1;

                if (dischargeRateCount >= 30) {
                    Settings2.setAcChargingRemainingTime(dischargeRateSum / dischargeRateCount);
                }

                return atLeastOneMinute(dischargeRemaining);
            }
        }

        return atLeastOneMinute(dischargeRemaining);
    }

}
