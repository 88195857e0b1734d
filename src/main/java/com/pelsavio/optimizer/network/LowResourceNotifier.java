/*
 * Periodic checker that posts a low-memory notification at most once per 24 hours, and only when
 * memory turns low after a check in which it was not. The PeriodicChecker scheduler calls
 * isConditionMet. When that returns true and the low-memory alert setting is on, onTrigger records
 * the time in memory and in AppPrefs and posts either the combined low-battery-and-memory notice
 * or the memory-only one. lastRunTime and pending are static fields.
 */
package com.pelsavio.optimizer.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.settings.Settings2;
import com.pelsavio.optimizer.utils.MemoryUtils;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class LowResourceNotifier extends PeriodicChecker {
    private static LowResourceNotifier instance = null;

    /**
     * Lazily creates a single instance; later calls ignore their context argument.
     */
    public static LowResourceNotifier getInstance(Context context) {
        if(instance == null)
            instance = new LowResourceNotifier(context);

        return instance;
    }

    /**
     * pending is set by a gated check that finds memory not low and consumed by the next gated
     * check that finds it low. Memory that stays low across several checks therefore fires only
     * once.
     */
    private static boolean pending = false;
    private static long lastRunTime = 0;

    private LowResourceNotifier(Context context) {
        super(context);
        AppPrefs.init(context);
    }

    protected boolean isConditionMet() {
        // Zero means not yet loaded, so the persisted time is read here. A stored 0 makes the
        // 24-hour window pass at once.
        if(lastRunTime == 0)
            lastRunTime = AppPrefs.getLastLowMemNotiTime();

        boolean runNow = false;
        // 24*60*60*1000 = 86,400,000 ms, which fits in an int. Inside the window nothing changes,
        // including pending.
        if (System.currentTimeMillis() - lastRunTime >= 24*60*60*1000) {
            if (FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.OPTIMIZER)
                    && AntiSpamEnv.isGlobalBuild() && PreferenceHelper.getInstance(context).getEulaAccepted()){
                // Trigger only once memory turns low after a check where it was not low
                if (MemoryUtils.isLowMemory(context)) {
                    // For example, a check finds memory not low and sets pending; the next check
                    // finds it low, clears pending and returns true.
                    if (pending) {
                        pending = false;
                        runNow = true;
                    }
                }
                else {
                    pending = true;
                }
            }
        }

        return runNow;
    }

    /**
     * Uses the same gates as isConditionMet but has no time window or pending state; it returns
     * the current low-memory result.
     */
    public boolean isLowResource() {
        if(FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.OPTIMIZER)
                && AntiSpamEnv.isGlobalBuild()
                && PreferenceHelper.getInstance(context).getEulaAccepted()) {
            return MemoryUtils.isLowMemory(context);
        }
        return false;
    }

    @Override
    protected void onTrigger() {
        if(Settings2.isLowMemoryAlertEnable()){
            lastRunTime = System.currentTimeMillis();
            AppPrefs.setLastLowMemNotiTime(lastRunTime);

            // The combined notice needs both low battery mode and the low-battery alert setting;
            // otherwise only the memory notice is posted.
            if(ModeManager.getInstance(context).isLowBatteryMode() && Settings2.isLowBatteryAlertEnable())
                notifyLowBatteryAndMemory();
            else
                notifyLowMemory();
        }
    }

    /**
     * Builds an auto-cancelling notification that opens TrackedLauncher with Trigger 11 and
     * request code 104. FLAG_UPDATE_CURRENT refreshes the extras of an existing matching
     * PendingIntent.
     */
    public void notifyLowMemory() {
        String tickerAndDescription = context.getString(R.string.notification_low_memory);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context.getApplicationContext(), "TMMS_NOTIFICATION_CHANNEL")
                .setContentTitle(context.getApplicationContext().getString(R.string.notification_title_low_memory))
                .setContentText(tickerAndDescription)
                .setTicker(tickerAndDescription);
        nb = ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.NOTIFICATION, nb, context);

        Intent intent = new Intent(context.getApplicationContext(), TrackedLauncher.class);
        intent.putExtra("Trigger", 11);
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 104, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = nb.setContentIntent(contentIntent).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both notify methods use id 0x11171, so each replaces whatever the other posted.
        nm.notify(0x11171, notification);
        AnalyticsTracker.getInstance(context).logFeatureReceive("LowMemoryBattery");
    }

    /**
     * Same steps as notifyLowMemory, but with the combined strings, Trigger 14 and request code
     * 103, which keeps the two PendingIntents distinct.
     */
    public void notifyLowBatteryAndMemory() {
        String tickerAndDescription = context.getString(R.string.notification_low_battery_and_memory);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context.getApplicationContext(), "TMMS_NOTIFICATION_CHANNEL")
                .setContentTitle(context.getApplicationContext().getString(R.string.notification_title_low_battery_and_memory))
                .setContentText(tickerAndDescription)
                .setTicker(tickerAndDescription);
        nb = ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.NOTIFICATION, nb, context);

        Intent intent = new Intent(context.getApplicationContext(), TrackedLauncher.class);
        intent.putExtra("Trigger", 14);
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 103, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = nb.setContentIntent(contentIntent).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(0x11171, notification);
        AnalyticsTracker.getInstance(context).logFeatureReceive("LowMemoryBattery");
    }

}
