package com.pelsavio.optimizer.policy.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import java.util.Calendar;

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

    private final List<String> events = new ArrayList<String>();

    private PolicyManager managerWith(Policy policy) {
        PolicyManager manager = new PolicyManager(new ModeStore(app));
        manager.addPolicy(policy);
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
        return manager;
    }

    private static TimeOfDay inMinutes(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        TimeOfDay result = new TimeOfDay();
        result.setTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        return result;
    }

    @Test
    public void batteryThresholdStartsAndEndsTheMode() {
        battery(50);
        BatteryPolicy policy = new BatteryPolicy(app);
        policy.setThreshold(20);
        managerWith(policy).startAll(true);

        battery(25);
        assertEquals(Arrays.asList(), events);
        battery(15);
        assertEquals(Arrays.asList("idle"), events);
        battery(18);
        assertEquals(Arrays.asList("idle"), events);
        battery(20);
        assertEquals(Arrays.asList("idle", "active"), events);
    }

    @Test
    public void scheduleStartsTheModeInsideItsWindowAndSetsTheEndAlarm() {
        ScheduleProfile schedule = new ScheduleProfile(app);
        TimeOfDay end = inMinutes(60);
        schedule.setSchedule(inMinutes(-60), end);
        managerWith(schedule).startAll(true);
        assertEquals(Arrays.asList("idle"), events);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // the app's own start sets other alarms too: one of them is the schedule's end
        List<Integer> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            Calendar alarm = Calendar.getInstance();
            alarm.setTimeInMillis(scheduled.triggerAtTime);
            times.add(alarm.get(Calendar.HOUR_OF_DAY) * 60 + alarm.get(Calendar.MINUTE));
        }
        assertTrue(times.toString(), times.contains(end.getHour() * 60 + end.getMinute()));
    }
}
