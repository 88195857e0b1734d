package com.pelsavio.optimizer.batterystatus.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import com.pelsavio.optimizer.settings.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Waits for the ring: BatteryInfoManager reaches ModeManager and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class BatteryInfoManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private long remaining;
    private long chargeTime;
    private int percent;

    private void battery(int level, int status, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra("level", level);
        intent.putExtra("scale", 100);
        intent.putExtra("status", status);
        intent.putExtra("plugged", plugged);
        app.sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readingsDriveRemainingAndChargeTime() {
        Settings2.init(app);
        // The receiver reads the battery only while battery optimisation leaves the app alone.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        BatteryInfoManager manager = new BatteryInfoManager(app);
        manager.start();
        manager.addBatteryChangeListener(new BatteryInfoManager.BatteryChangeListener() {
            @Override
            public void onTimeChanged(long seconds) {
                chargeTime = seconds;
            }

            @Override
            public void onInfoChanged(BatteryInfo info) {
                remaining = info.getRemainingTime();
            }

            @Override
            public void onStatusChanged(BatteryInfo2 status) {
                percent = status.getLevel();
            }
        });

        long first = 0;
        for (int level = 90; level >= 80; level--) {
            battery(level, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
            if (level == 90) first = remaining;
            ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        }
        assertEquals(80, percent);
        assertTrue(remaining > 0 && remaining != first);

        battery(40, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(60 * 2 * 3600 / 100, chargeTime);
        manager.stop();
    }

    private int batteryReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof BatteryInfoManager.BatteryChangeReceiver) count++;
        }
        return count;
    }

    @Test
    public void stoppingAManagerUnregistersItsOwnReceiverAfterAnotherIsMade() {
        int before = batteryReceivers();
        BatteryInfoManager first = new BatteryInfoManager(app);
        first.start();
        new BatteryInfoManager(app);
        first.stop();
        assertEquals(before, batteryReceivers());
    }
}
