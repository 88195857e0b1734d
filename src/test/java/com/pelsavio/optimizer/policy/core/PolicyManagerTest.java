package com.pelsavio.optimizer.policy.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PolicyManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void battery(int level) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra("level", level);
        intent.putExtra("scale", 100);
        app.sendStickyBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryThresholdStartsAndEndsTheMode() {
        battery(50);
        PolicyManager manager = new PolicyManager(new ModeStore(app));
        BatteryPolicy policy = new BatteryPolicy(app);
        policy.setThreshold(20);
        manager.addPolicy(policy);
        final List<String> events = new ArrayList<String>();
        manager.setCallback(new PolicyManager.ManagerCallback() {
            @Override
            public void onIdle() {
                events.add("idle");
            }

            @Override
            public void onActive() {
                events.add("active");
            }
        });
        manager.startAll(true);

        battery(25);
        assertEquals(Arrays.asList(), events);
        battery(15);
        assertEquals(Arrays.asList("idle"), events);
        battery(18);
        assertEquals(Arrays.asList("idle"), events);
        battery(20);
        assertEquals(Arrays.asList("idle", "active"), events);
    }
}
