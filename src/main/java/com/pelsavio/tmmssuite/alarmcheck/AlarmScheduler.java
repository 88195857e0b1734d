/*
 * Registers and cancels the AlarmManager alarms that AlarmBroadcastReceiver handles, and each one
 * targets that receiver with an action string and the package name as category. The request code
 * and intent identify the PendingIntent, so scheduling again with the same pair replaces the
 * earlier alarm, and cancel removes it. Daily alarms use nextTriggerTime, and the update check
 * reads its hour and minute from values that generateRandomTime keeps in SharedPreferences. Every
 * public method is static synchronized, so they all share the class lock.
 */
package com.pelsavio.tmmssuite.alarmcheck;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.Calendar;
import java.util.Random;

public class AlarmScheduler {
  public static final String logTag = LogTags.makeTag(AlarmScheduler.class);

  /**
   * Returns the next local time at hour:minute with zero seconds. At 14:30, a target of 9:05 or
   * 14:30 gives tomorrow, while 14:45 gives today. With isReset set, the result is always
   * tomorrow.
   */
  static Calendar nextTriggerTime(int hour, int minute, boolean isReset) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());
    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
    int currentMinute = calendar.get(Calendar.MINUTE);
    // On reset, or if the time has already passed today, move to the next day.
    if (isReset || hour < currentHour || (hour == currentHour && minute <= currentMinute)) {
      calendar.add(Calendar.DAY_OF_YEAR, 1);
    }
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar;
  }

   /**
    * Sets a one-shot RTC alarm, which does not wake the device and is delivered at the next wake
    * after nextCheckTime. The application context must already be held in ActionRunner.
    */
   public synchronized static void scheduleLocationCheck(long nextCheckTime) {
    Context context = ActionRunner.getValue(AppKeys.appContextKey);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent("com.pelsavio.tmmssuite.LOCATION_SERVICE_CHECK");
    intent.addCategory(context.getPackageName());
    intent.setClass(context, AlarmBroadcastReceiver.class);
    PendingIntent intentSender = PendingIntent.getBroadcast(context,
            281, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);

    alarmManager.set(AlarmManager.RTC, nextCheckTime, intentSender);
  }

    /**
     * Passes isRepeat as false, so setAlarm cancels any pending PMAC_SURVEY_CHECK alarm and does
     * not schedule one.
     */
    public static synchronized void schedulePmacSurvey(Context context) {
        boolean isReset = false;
        setAlarm(context, 0,
                "com.pelsavio.tmmssuite.PMAC_SURVEY_CHECK",
                285,
                isReset);
    }

  /**
   * Registers a wake-up alarm that repeats daily from the next matching time. Calling it again
   * with the same requestCode and action replaces the earlier schedule.
   */
  public synchronized static void scheduleDailyAlarm(Context activity,
                   int requestCode,
                   boolean isReset,
                   int hour,
                   int minutes,
                   String action) {
    Calendar calendar = nextTriggerTime(hour, minutes, isReset);
    Context context = activity;
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(action);
    intent.addCategory(context.getPackageName());
    intent.setClass(context, AlarmBroadcastReceiver.class);
    PendingIntent intentSender = PendingIntent.getBroadcast(context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);

    am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
        intentSender);
  }

    /**
     * Sets a one-shot wake-up RETENTION_CHECK alarm at nextCheckTime.
     */
    public static synchronized void scheduleRetentionCheck(Context context, long nextCheckTime) {
        boolean isRepeat = true;
        setAlarm(context, nextCheckTime,
                "com.pelsavio.tmmssuite.RETENTION_CHECK",
                286,
                isRepeat);
    }

    /**
     * isRepeat chooses between setting and cancelling. When it is true, a one-shot RTC_WAKEUP
     * alarm is set at nextCheckTime. When it is false, the alarm with this action and request code
     * is cancelled and nextCheckTime is ignored. If there is no AlarmManager, nothing happens.
     */
    public static synchronized void setAlarm(Context context,
                                      long nextCheckTime,
                                      String action,
                                      int requestCode,
                                      boolean isRepeat) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = new Intent(action);
            intent.addCategory(context.getPackageName());
            intent.setClass(context, AlarmBroadcastReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(
                    context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (isRepeat) {
                Logger.error("setAlarmRtcWakeup after " +
                        ( nextCheckTime - System.currentTimeMillis() ) / ( 1000 * 60 ) +
                        " minutes since now");
                alarmManager.set(AlarmManager.RTC_WAKEUP, nextCheckTime, sender);
            } else {
                alarmManager.cancel(sender);
            }
        }
    }


    /**
     * Returns without scheduling when threat scan is disabled or the EOS flag is set. Otherwise it
     * registers the daily UPDATE_CHECK alarm at the stored random time.
     */
    public synchronized static void scheduleUpdateCheck(final Context context, boolean isReset) {
        if (!FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.THREAT_SCAN)) {
            Logger.debug(logTag, "Threat scan is disable, " +
                    "do not register alarm for product update");
            return;
        }
        boolean isRegistered = PreferenceHelper.getInstance(context).isEOS();
        if (isRegistered) {
            Logger.error(logTag, "meet EOS error! do not register alarm again!");
            return;
        }
        Logger.debug(logTag, "setAlarmCheck");
        // Must run before the preferences are read, so that RandomHour and RandomMinute are
        // already stored and, on reset, freshly drawn.
        AlarmScheduler.generateRandomTime(context, isReset);

        SharedPreferences pref = context.getSharedPreferences("share_preference",
                Context.MODE_PRIVATE);
        int hour = pref.getInt("RandomHour", 0x000f);
        int minutes = pref.getInt("RandomMinute", 0x0000);
        Logger.debug(logTag, "RANDOM_HOUR = " + hour + ", RANDOM_MINUTE = " + minutes);

        AlarmScheduler.scheduleDailyAlarm(context,
                279,
                isReset,
                hour,
                minutes,
                "com.pelsavio.tmmssuite.UPDATE_CHECK");
    }

  /**
   * isReset is false, so a call before 19:00 fires today. The receiver calls this again on each
   * delivery, and the same request code replaces the existing alarm.
   */
  public synchronized static void scheduleLicenseNotice(Context context) {
    // fire at 7pm daily.
    scheduleDailyAlarm(context, 280, false, 19, 0,
        "com.pelsavio.tmmssuite.NOTICE_LICENCE");
  }

    /**
     * Passes true, so a one-shot wake-up PMAC_SURVEY_CHECK alarm is set at the given time.
     */
    public static synchronized void schedulePmacSurveyAt(Context context, long time) {
        boolean reset = true;
        setAlarm(context, time,
                "com.pelsavio.tmmssuite.PMAC_SURVEY_CHECK",
                285,
                reset);
    }

  /**
   * Keeps a persisted daily time for the update check, so the alarm keeps the same time across
   * calls until isReset forces a new draw.
   */
  public synchronized static void generateRandomTime(Context context, boolean isReset){
    Logger.debug(logTag, "In genRandomTime, isReset = " + isReset);

    Random rand = new Random();

    SharedPreferences pref = context.getSharedPreferences("share_preference", Context.MODE_PRIVATE);
    int hour = pref.getInt("RandomHour", -1);
    int minutes = pref.getInt("RandomMinute", -1);

    // nextInt(9) + 9 gives an hour from 9 to 17 and nextInt(60) a minute from 0 to 59, so a draw
    // of 4 and 37 stores 13:37.
    if (hour == -1 || minutes == -1 || isReset) {
      // random time between 9:00 and 17:59
      hour = rand.nextInt(9) + 9;
      minutes = rand.nextInt(60);
      SharedPreferences.Editor editor = pref.edit();
      editor.putInt("RandomHour", hour);
      editor.putInt("RandomMinute", minutes);
      // commit writes synchronously, so scheduleUpdateCheck reads the new values right after this
      // returns.
      editor.commit();
    }
  }

    /**
     * Rebuilds the same action, category, target class and request code 279, so the PendingIntent
     * matches the one from scheduleUpdateCheck and cancel removes that alarm.
     */
    public synchronized static void cancelUpdateCheck(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.pelsavio.tmmssuite.UPDATE_CHECK");
        intent.addCategory(context.getPackageName());
        intent.setClass(context, AlarmBroadcastReceiver.class);
        PendingIntent intentSender = PendingIntent.getBroadcast(context,
                279,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(intentSender);
    }
}
