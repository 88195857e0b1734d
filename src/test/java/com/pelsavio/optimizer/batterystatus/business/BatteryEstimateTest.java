package com.pelsavio.optimizer.batterystatus.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;

import com.pelsavio.optimizer.settings.Settings2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BatteryEstimateTest {

    @Before
    public void setUp() {
        Settings2.init(RuntimeEnvironment.getApplication());
    }

    private static BatteryInfo2 reading(int level) {
        BatteryInfo2 info = new BatteryInfo2();
        info.setLevel(level);
        info.setStatus(BatteryManager.BATTERY_STATUS_DISCHARGING);
        return info;
    }

    /**
     * Feeds one reading per percent lost, secondsPerPercent apart, asking for the estimate after
     * each one as BatteryInfoManager does, and returns the last estimate.
     */
    private static long drain(int secondsPerPercent) {
        AdaptiveEstimator estimator = new AdaptiveEstimator();
        long estimate = 0;
        for (int level = 80; level >= 70; level--) {
            estimator.update(reading(level));
            estimate = estimator.estimateTime(level);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(secondsPerPercent));
        }
        return estimate;
    }

    @Test
    public void estimateFollowsTheDrainRateFedIn() {
        long prior = new AdaptiveEstimator().estimateTime(70);
        long fast = drain(60);
        long slow = drain(1200);
        assertNotEquals(prior, fast);
        assertTrue("fast " + fast + " slow " + slow, fast < slow);
    }

    @Test
    public void boostAddsItsPercentToTheRemainingTime() {
        Settings2.setIncharging(false);
        AdaptiveEstimator estimator = new AdaptiveEstimator();
        long before = estimator.estimateTime(50);
        assertEquals(before * 110 / 100, estimator.estimateAdjustedTime(50, 10f));
        assertEquals(before * 110 / 100 - before, Settings2.getBatteryDurationImproved());
    }

    @Test
    public void chargeTimeUsesFiveHoursOnUsbAndTwoOnAc() {
        BatteryInfo2 info = reading(40);
        assertEquals(60 * 5 * 3600 / 100, new ChargeTimer().estimateUsbCharge(info));
        assertEquals(60 * 2 * 3600 / 100, new ChargeTimer().estimateAcCharge(info));
        Settings2.setUsbChargingRemainingTime(10000);
        assertEquals(6000, new ChargeTimer().estimateUsbCharge(info));
    }
}
