/*
 * Estimates remaining charge time in seconds, with parallel USB and AC state. An estimate call at
 * charge start clears session statistics, loads any non-zero stored rate from Settings2 and
 * returns (100 - level) * rate / 100. Each update counts down elapsed seconds while the level
 * holds, turns the time between level rises into a weighted rate, and after 30 measurements stores
 * the session mean back to Settings2. Both paths share lastLevel, newLevel and currentLevel, and
 * every result is at least 60 seconds.
 */
package com.pelsavio.optimizer.batterystatus.business;

import android.os.SystemClock;
import com.pelsavio.optimizer.settings.Settings2;

public class ChargeTimer {

    /**
     * Durations are in seconds: 5 hours for USB charging and 2 hours for AC charging per full 0 to
     * 100 range.
     */
    private final long defaultUsbChargeDuration = 5 * 60 * 60;
    private final long defaultAcChargeDuration = 2 * 60 * 60;
    private final int maxLevel = 100;

    /**
     * Seconds left in the USB countdown; the AC field plays the same role.
     */
    long usbChargeRemaining = 0;
    long acChargeRemaining = 0;
    boolean usbChargeInitialized = true;
    boolean acChargeInitialized = true;
    /**
     * Weight of the current rate in the running mean: 20 for the default, set to 40 when a stored
     * rate is loaded, plus one per measured rise.
     */
    private int usbChargeSamples = 20;
    private int acChargeSamples = 20;
    /**
     * Seconds for a full 0 to 100 charge; the remaining time is this scaled by the levels still to
     * go.
     */
    private long usbChargeRate = defaultUsbChargeDuration;
    private long acChargeRate = defaultAcChargeDuration;
    /**
     * Level of the last rise, shared by both paths and overwritten by each estimate call.
     */
    private int lastLevel = maxLevel;
    private int newLevel = 0;
    private int currentLevel = 0;
    /**
     * The timestamp marks the last level rise and the anchor marks the last countdown step, both
     * in seconds of SystemClock.elapsedRealtime, which keeps counting during deep sleep.
     */
    private long usbChargeTimestamp = 0;
    private long usbChargeNow = 0;
    private long usbChargeAnchor = 0;
    private long acChargeTimestamp = 0;
    private long acChargeNow = 0;
    private long acChargeAnchor = 0;
    /**
     * Raw per-session rates and their count, cleared by each estimate call and averaged into the
     * stored setting.
     */
    private long usbChargeRateSum = 0;
    private long acChargeRateSum = 0;
    private int usbChargeRateCount = 0;
    private int acChargeRateCount = 0;
    private boolean usbChargeLevelPending = false;
    private boolean acChargeLevelPending = false;
    
    /**
     * Example: 30 or a negative countdown returns 60, and 600 returns 600.
     */
    private long atLeastOneMinute(long remaining) {
        if(remaining < 60) {
            remaining = 60;
        }
        return remaining;
    }

    public long estimateUsbCharge(BatteryInfo2 batteryInfo) {
        usbChargeLevelPending = false;
        usbChargeRateSum = 0L;

        usbChargeRateCount = 0;

        if(Settings2.getUsbChargingRemainingTime() != 0) {
            usbChargeRate = Settings2.getUsbChargingRemainingTime();
            usbChargeSamples = 40;
        }

        usbChargeTimestamp = SystemClock.elapsedRealtime() / 1000L;

        usbChargeAnchor = usbChargeTimestamp;

        lastLevel = batteryInfo.getLevel();
        currentLevel = lastLevel;

        // Example: level 40 with the default 18000 s rate gives 60 * 18000 / 100 = 10800 s.
        usbChargeRemaining = ((100 - currentLevel) * usbChargeRate / 100);

        return atLeastOneMinute(usbChargeRemaining);
    }

    public long estimateAcCharge(BatteryInfo2 batteryInfo) {
        acChargeLevelPending = false;
        acChargeRateSum = 0L;

        acChargeRateCount = 0;

        if(Settings2.getAcChargingRemainingTime() != 0) {
            acChargeRate = Settings2.getAcChargingRemainingTime();
            acChargeSamples = 40;
        }

        acChargeTimestamp = SystemClock.elapsedRealtime() / 1000L;

        acChargeAnchor = acChargeTimestamp;

        lastLevel = batteryInfo.getLevel();
        currentLevel = lastLevel;

        acChargeRemaining = ((100 - currentLevel) * acChargeRate / 100);

        return atLeastOneMinute(acChargeRemaining);
    }

    public long updateUsbCharge(BatteryInfo2 batteryInfo) {
        newLevel = batteryInfo.getLevel();
        if (lastLevel == newLevel) {
            lastLevel = batteryInfo.getLevel();

        usbChargeNow = SystemClock.elapsedRealtime() / 1000L;

        currentLevel = lastLevel;

        // Seconds since the anchor are subtracted and the anchor moves to now, so each interval is
        // subtracted once; the value may go negative and is only floored on return.
        long estimated = usbChargeRemaining - (usbChargeNow - usbChargeAnchor);

        if (estimated > 120L * 1000) {
            usbChargeRemaining = estimated;
        }

        usbChargeAnchor = usbChargeNow;
        usbChargeRemaining = estimated;

        return atLeastOneMinute(usbChargeRemaining);

        } else if (newLevel > lastLevel) {
            // The first rise only records its time, since the interval before it began mid-level;
            // later rises measure full intervals. The flag stays set until the next estimate call.
            if (!usbChargeLevelPending) {
                lastLevel = newLevel;
                usbChargeTimestamp = SystemClock.elapsedRealtime() / 1000L;

                usbChargeLevelPending = true;

            } else {
                usbChargeNow = SystemClock.elapsedRealtime() / 1000L;

                usbChargeAnchor = usbChargeNow;
                currentLevel = newLevel;

                // Seconds per level scaled to a full charge: 90 s for one level gives 9000, and
                // 120 s over two levels gives 6000.
                long rate = maxLevel * (usbChargeNow - usbChargeTimestamp)
                        / (newLevel - lastLevel);

                usbChargeRateSum += rate;

                // Weighted mean where the old rate counts as usbChargeSamples samples, so one new
                // sample moves it by only about 1/(n+1).
                usbChargeRate = (rate + usbChargeRate * usbChargeSamples)
                        / (usbChargeSamples + 1);
                // Example: rate 18000 with weight 20 and a new 9000 gives (9000 + 360000) / 21 =
                // 17571, and the weight becomes 21.
                usbChargeSamples += 1;

                // Example: 17571 at level 41 gives 17571 * 59 / 100 = 10366 s.
                usbChargeRemaining = (usbChargeRate * (maxLevel - currentLevel) / maxLevel);

                usbChargeTimestamp = usbChargeNow;
                lastLevel = newLevel;

                usbChargeRateCount += 1;

                // From the 30th measured rise on, each rise stores the plain mean of this
                // session's raw rates, which the next estimate call loads.
                if (usbChargeRateCount >= 30) {
                    Settings2.setUsbChargingRemainingTime(usbChargeRateSum / usbChargeRateCount);
                }

                return atLeastOneMinute(usbChargeRemaining);

            }

        } else if (newLevel < lastLevel) {
            // lastLevel is kept, so later readings below it keep returning the same value without
            // counting down.
            return atLeastOneMinute(usbChargeRemaining);
        }

        return atLeastOneMinute(usbChargeRemaining);
    }

    /**
     * Mirrors updateUsbCharge but reads the AC setting, and its rate update also runs only on a
     * level rise.
     */
    public long updateAcCharge(BatteryInfo2 batteryInfo) {
        newLevel = batteryInfo.getLevel();
        if (lastLevel == newLevel) {
            lastLevel = batteryInfo.getLevel();

            acChargeNow = SystemClock.elapsedRealtime() / 1000L;

            currentLevel = lastLevel;

            long estimated = acChargeRemaining - (acChargeNow - acChargeAnchor);

            if (estimated > 120L * 1000) {
                acChargeRemaining = estimated;
            }

            acChargeAnchor = acChargeNow;
            acChargeRemaining = estimated;

            return atLeastOneMinute(acChargeRemaining);

        } else if (newLevel < lastLevel) {
            return atLeastOneMinute(acChargeRemaining);
        } else if (newLevel > lastLevel) {
            if (!acChargeLevelPending) {
                lastLevel = newLevel;
                acChargeTimestamp = SystemClock.elapsedRealtime() / 1000L;

                acChargeLevelPending = true;

                return atLeastOneMinute(acChargeRemaining);
            } else {
                acChargeNow = SystemClock.elapsedRealtime() / 1000L;

                acChargeAnchor = acChargeNow;
                currentLevel = newLevel;

                long rate = maxLevel * (acChargeNow - acChargeTimestamp)
                        / (newLevel - lastLevel);

                acChargeRateSum += rate;

                acChargeRate = (rate + acChargeRate * acChargeSamples)
                        / (acChargeSamples + 1);
                acChargeSamples += 1;

                acChargeRemaining = (acChargeRate * (maxLevel - currentLevel) / maxLevel);

                acChargeTimestamp = acChargeNow;
                lastLevel = newLevel;

                acChargeRateCount += 1;

                if (acChargeRateCount >= 30) {
                    Settings2.setAcChargingRemainingTime(acChargeRateSum / acChargeRateCount);
                }

                return atLeastOneMinute(acChargeRemaining);
            }
        }

        return atLeastOneMinute(acChargeRemaining);
    }

}
