/*
 * Tracks whether the current time falls inside a daily begin–end window, and keeps one RTC wakeup
 * alarm pending for the next boundary. Each alarm broadcast re-runs finishStop. finishStop checks
 * the window, schedules the following boundary, and reports a start or stop only when the paused
 * flag flips. enable registers the receiver once the schedule is valid. disable unregisters it,
 * cancels the alarm and saves the pending trigger time to the clock, which a later enable compares
 * against the current time.
 */
package com.pelsavio.optimizer.policy.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;

/**
 * Active between a daily begin and end time; driven by an AlarmManager broadcast
 * and by system time changes.
 **/
public class ScheduleProfile extends BasePolicy {
    private static final String ACTION_SCHEDULE = "com.pelsavio.tmmssuite.optimizer.optimize.profile.action.SCHEDULE_CHANGE";
    private TimeOfDay begin;
    private TimeOfDay end;
    private PendingIntent pendingIntent;
    private AlarmManager alarmManager;
    private long nextTrigger;

    public ScheduleProfile(Context context) {
        super(context);
        Intent intent = new Intent(ACTION_SCHEDULE);
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // The same PendingIntent is used to set and to cancel. So each new set replaces the
        // previous alarm, and cancelAlarm removes exactly the one scheduleAlarm set.
        pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, 0);
    }

    public void setSchedule(TimeOfDay begin, TimeOfDay end) {
        synchronized (this) {
            this.begin = begin;
            this.end = end;
        }
        resume();
    }

    private void scheduleAt(TimeOfDay validTime) {
        scheduleAlarm(toCalendar(validTime), Calendar.getInstance());
    }

    private synchronized void scheduleAlarm(Calendar validTime, Calendar now) {
        if (stopped) {
            return;
        }

        // A boundary already passed today moves to tomorrow. For example, at 23:00 with begin
        // 22:00 the alarm goes to 22:00 the next day. A time equal to now is not before it and
        // stays today.
        if (validTime.before(now)) {
            validTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        nextTrigger = validTime.getTimeInMillis();
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextTrigger, pendingIntent);
    }

    /**
     * The first clause covers a same-day window, and the second covers an overnight one where end
     * precedes begin. With begin 22:00 and end 08:30, 23:00 and 07:00 are inside and 12:00 is not.
     * Both bounds are exclusive.
     */
    private boolean isInWindow(Calendar begin, Calendar end, Calendar now) {
        return begin.before(now) && now.before(end)
                || end.before(begin) && (begin.before(now) || now.before(end));
    }

    private Calendar toCalendar(TimeOfDay time) {
        Calendar expect = Calendar.getInstance();
        expect.set(Calendar.HOUR_OF_DAY, time.getHour());
        expect.set(Calendar.MINUTE, time.getMinute());
        expect.set(Calendar.SECOND, 0);
        expect.set(Calendar.MILLISECOND, 0);
        return expect;
    }

    @Override
    protected void enable(boolean paused) {
        synchronized (this) {
            // The registered flag prevents registering the receiver twice. With an invalid
            // schedule nothing is registered, and applyState is skipped.
            if (!registered && isAvailable()) {
                IntentFilter intent = new IntentFilter();
                intent.addAction(ACTION_SCHEDULE);
                intent.addAction(Intent.ACTION_TIME_CHANGED);
                context.registerReceiver(receiver, intent);
                registered = true;
            }
        }

        if (registered) {
            applyState(paused);
        }
    }

    private void applyState(boolean paused) {
        // When resuming in the paused state while the saved trigger still lies ahead, paused is
        // cleared and an alarm is set for begin, without checking the window now.
        if (paused && isClockBehind()) {
            synchronized (this) {
                this.paused = false;
                scheduleAt(begin);
            }
        } else {
            finishStop();
        }
    }

    void finishStop() {
        Calendar cBegin = toCalendar(begin);
        Calendar cEnd = toCalendar(end);
        Calendar cNow = Calendar.getInstance();
        // Notifications fire only when paused flips, so repeated alarms on the same side of a
        // boundary do not report again. Here paused true stands for being inside the window.
        if (isInWindow(cBegin, cEnd, cNow)) {
            // inside the schedule window: next alarm at its end
            scheduleAlarm(cEnd, cNow);
            if (!paused) {
                setPaused(true);
                notifyStarted();
            }
        } else {
            scheduleAlarm(cBegin, cNow);
            if (paused) {
                setPaused(false);
                notifyStopped();
            }
        }
    }

    @Override
    protected synchronized void disable() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
            if (clock != null) {
                clock.setTime(nextTrigger);
            }
            cancelAlarm();
        }
    }

    private boolean isClockBehind() {
        boolean behind = true;
        if (clock != null) {
            Calendar targetClock = Calendar.getInstance();
            targetClock.setTimeInMillis(clock.getTime());
            Calendar now = Calendar.getInstance();
            behind = now.before(targetClock);
        }
        return behind;
    }

    private synchronized void cancelAlarm() {
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public String getName() {
        return "schedule";
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    protected void onResume() {
        cancelAlarm();
        finishStop();
    }

    @Override
    protected synchronized boolean isAvailable() {
        // Equal minute counts are rejected, for example begin and end both 22:00 (1320), because
        // isInWindow would never be true for them.
        return begin != null && begin.isValid() && end != null && end.isValid()
                && begin.getMinutes() != end.getMinutes();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context1, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SCHEDULE.equals(action)) {
                finishStop();
            } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                Calendar now = Calendar.getInstance();
                // Acts only while the pending trigger is still ahead of the new time. It drops the
                // alarm, re-evaluates the window and sets the clock to 0. No current time is
                // before 0, so isClockBehind then reports false.
                if (now.getTimeInMillis() < nextTrigger) {
                    cancelAlarm();
                    finishStop();
                    if (clock != null) {
                        clock.setTime(0L);
                    }
                }
            }
        }
    };
}
