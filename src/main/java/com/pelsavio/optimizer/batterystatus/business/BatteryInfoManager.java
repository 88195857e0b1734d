/*
 * Listens for system battery-changed broadcasts, turns each accepted broadcast's extras into a
 * BatteryInfo2 snapshot, and pushes status, charge-time or discharge-estimate updates to
 * registered listeners. Inside onReceive the steps run in order: parse, rewrite a false "full" as
 * charging, notify status, maybe raise a one-shot low-battery alert, record the charging flag,
 * check state transitions, feed the estimator, then report either a ChargeTimer time or a
 * discharge estimate. None of this runs until start or registerBatteryReceiver registers the
 * receiver; stop unregisters it. The raw extras bundle and the alert arm flag are static, so all
 * instances share them.
 */
package com.pelsavio.optimizer.batterystatus.business;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.pelsavio.optimizer.network.LowResourceNotifier;
import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.optimizer.settings.Settings2;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PhoneInfoHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class BatteryInfoManager {
    private static final String TAG = BatteryInfoManager.class.getSimpleName();
    // raw battery intent data, shared by all instances
    protected static Bundle rawBatteryData = new Bundle();
    /**
     * Armed once the level is seen above the threshold. It is disarmed when the alert fires or
     * when alerts don't apply, so the alert fires at most once per drop to the threshold.
     */
    private static boolean lowAlertArmed = false;
    /**
     * Each instance keeps its own receiver.
     */
    private BatteryInfoManager.BatteryChangeReceiver receiver = null;
    private ArrayList<BatteryInfoManager.BatteryChangeListener> listeners;
    private BatteryInfo2 currentStatus;
    /**
     * At the end of each accepted broadcast it is set to the same object as currentStatus, so
     * changing it also changes currentStatus. It is null until the first broadcast, and
     * notifyBatteryTimeChange checks for that.
     */
    private BatteryInfo2 lastStatus;
    /**
     * Holds the prior broadcast's snapshot only until checkBatteryEvents has compared it with the
     * new one. While it is null, the first broadcast skips the transition checks.
     */
    private BatteryInfo2 previousStatus;

    private Estimator estimator;
    private ChargeTimer chargeTimer;

    // estimated remaining(discharge) or full(charge) time
    private long estimatedTime;
    // last estimated time, only available in discharge status
    private long lastDischargeTime;
    // mark if the battery change receiver is registered
    private volatile boolean registered;
    private Context context;
    // mark if charging status is from on/off
    private boolean freshChargeState;
    /**
     * The level recorded when charging starts. Together with chargeTracking it detects a gain of
     * more than 5 points during one charge, which resets the estimator.
     */
    private int chargeStartPercent;
    private boolean chargeTracking;

    public BatteryInfoManager(Context context) {
        this.listeners = new ArrayList<BatteryChangeListener>();
        currentStatus = null;
        lastStatus = null;
        previousStatus = null;
        estimator = null;
        chargeTimer = null;
        estimatedTime = 0;
        lastDischargeTime = 0;
        registered = false;
        this.context = null;
        // Starts true so that the first charging broadcast calls ChargeTimer's estimate method
        // instead of its update method.
        freshChargeState = true;

        this.context = context;
        // Each new instance creates its own receiver.
        receiver = new BatteryChangeReceiver();
        chargeTimer = new ChargeTimer();
        estimator = new AdaptiveEstimator();
        // Starts from an empty snapshot so currentStatus is never null, even before the first
        // broadcast. addBatteryChangeListener relies on this.
        currentStatus = new BatteryInfo2();
        chargeTracking = false;
    }

    private BatteryInfo createBatteryInfo(double percent) {
        BatteryInfo info = new BatteryInfo();
        // Level = standby time sum × 100 / standby value sum × fraction. For example, sums of 3000
        // and 60 give 5000, and a fraction of 0.5 gives 2500. The division is done in double, so a
        // zero value sum gives Infinity or NaN, which the long cast turns into Long.MAX_VALUE or
        // 0.
        info.setLevel((long) (((Settings2.getStandbyTimeSum() * 100D) / Settings2.getStandbyValueSum()) * percent));
        return info;
    }

    /**
     * Static and independent of instance state apart from Build checks. Missing keys fall back to
     * 0, except health, which falls back to unknown. Capacity is always set to 20, whatever the
     * broadcast holds.
     */
    public static BatteryInfo2 parseBatteryStatus(Bundle battery) {
        BatteryInfo2 batteryInfo = new BatteryInfo2();

        batteryInfo.setStatus(battery.getInt("status", 0));
        int BATTERY_SCALE = battery.getInt("level", 0);
        int BATTERY_MAX = battery.getInt("scale", 0);
        int BATTERY_HEALTH = battery.getInt("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);

        int percent = 0;
        if (BATTERY_MAX != 0) {
            // this device model reports the level on a tenfold scale
            if (Build.DEVICE.equalsIgnoreCase("SCH-i909") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO
                    && !Build.VERSION.RELEASE.equals("2.2.2")) {
                // For example, a level of 1000 on a scale of 100 gives 100 on this device, where
                // the general formula would give 1000.
                percent = (int) (BATTERY_SCALE * 10F / BATTERY_MAX);
            } else {
                percent = (int) (BATTERY_SCALE * 100F / BATTERY_MAX);
            }
        } else {
            // With no usable scale, the raw level is taken as a percentage: level × 100 / 100,
            // truncated.
            percent = (int) (BATTERY_SCALE * 100F / 100F);
        }

        // scale down readings reported above 100 percent
        while (percent > 100) {
            // Each pass drops one decimal digit. For example, 1500 becomes 150 and then 15, and
            // 1010 becomes 101 and then 10.
            percent = percent / 10;
        }
        batteryInfo.setLevel(percent);
        batteryInfo.setCapacity(20);
        batteryInfo.setLabel(battery.getString("technology"));
        batteryInfo.setTemperature(battery.getInt("temperature", 0));
        batteryInfo.setVoltage(battery.getInt("voltage", 0));
        batteryInfo.setPlugged(battery.getInt("plugged", 0));
        batteryInfo.setHealth(BATTERY_HEALTH);
        return batteryInfo;
    }

    /**
     * Holds the listeners lock for the whole pass, so add and remove from other threads wait until
     * it finishes. A callback that adds or removes a listener on the same thread would hit a
     * ConcurrentModificationException from the iterator, because the lock is reentrant.
     */
    private void notifyTimeChanged(long remaining) {
        synchronized (listeners) {
            Iterator<BatteryChangeListener> it = listeners.iterator();
            BatteryInfoManager.BatteryChangeListener listener = null;
            while (it.hasNext()) {
                listener = (BatteryInfoManager.BatteryChangeListener) it.next();
                listener.onTimeChanged(remaining);
            }
        }
    }

    /**
     * Same locking as notifyTimeChanged. It carries the discharge BatteryInfo built from the
     * latest snapshot.
     */
    private void notifyInfoChanged(BatteryInfo info) {
        synchronized (listeners) {
            Iterator<BatteryChangeListener> it = listeners.iterator();
            BatteryInfoManager.BatteryChangeListener listener = null;
            while (it.hasNext()) {
                listener = (BatteryInfoManager.BatteryChangeListener) it.next();
                listener.onInfoChanged(info);
            }
        }
    }

    /**
     * Compares the prior and current snapshots. Entering charging starts tracking from the current
     * level, and discharging or not-charging stops it. While charging or full, a gain of more than
     * 5 points resets the estimator once. For example, a charge starting at 40 resets it at the
     * first broadcast at 46 or above. A new "full" state while plugged is only logged.
     */
    private void checkBatteryEvents(BatteryInfo2 lastBatteryStatus, BatteryInfo2 currentStatus) {
        int lastInStatus = lastBatteryStatus.getStatus();
        int currentinStatus = currentStatus.getStatus();
        int currentPlugType = currentStatus.getPlugged();
        int currentPercent = currentStatus.getLevel();
        if (BatteryManager.BATTERY_STATUS_FULL == currentinStatus
                && BatteryManager.BATTERY_STATUS_FULL != lastInStatus && currentPlugType != 0) {
            Logger.debug(TAG, "Trigger BATTERY FULL event.");
        } else if (BatteryManager.BATTERY_STATUS_CHARGING == currentinStatus
                && BatteryManager.BATTERY_STATUS_CHARGING != lastInStatus) {
            chargeTracking = true;
            chargeStartPercent = currentPercent;
        }

        if (BatteryManager.BATTERY_STATUS_DISCHARGING == currentinStatus
                || BatteryManager.BATTERY_STATUS_NOT_CHARGING == currentinStatus) {
            chargeTracking = false;
        }

        if ((BatteryManager.BATTERY_STATUS_CHARGING == currentinStatus || BatteryManager.BATTERY_STATUS_FULL == currentinStatus)
                && chargeTracking) {
            if (currentPercent - chargeStartPercent > 5) {
                estimator.reset();
                chargeTracking = false;
            }
        }
    }

    /**
     * Builds the notification on a fixed channel and attaches a one-shot pending intent with
     * request code 0. It posts the notification under notifyId, replacing any earlier notification
     * with the same id, and logs an analytics event each time.
     */
    private void showLowBatteryNotification(String content, int notifyId, Intent intent) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "TMMS_NOTIFICATION_CHANNEL")
                .setContentTitle(context.getApplicationContext().getString(R.string.notification_title_low_battery))
                .setContentText(content).setTicker(content);
        mBuilder = ActivityUtil.applyNotificationStyle(ActivityUtil.NotificationStyle.NOTIFICATION, mBuilder, context);
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(pendingIntent);

        Notification notification = mBuilder.build();
        // FLAG_AUTO_CANCEL dismisses the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notManager.notify(notifyId, notification);

        AnalyticsTracker.getInstance(context).logFeatureReceive("LowMemoryBattery");
    }

    private void notifyStatusChanged(BatteryInfo2 status) {
        synchronized (listeners) {
            Iterator<BatteryChangeListener> it = listeners.iterator();
            BatteryChangeListener listener = null;
            while (it.hasNext()) {
                listener = (BatteryInfoManager.BatteryChangeListener) it.next();
                listener.onStatusChanged(status);
            }
        }
    }

    /**
     * Both ModeManager's feature availability and the user's low-battery alert setting must be
     * true.
     */
    private boolean canShowLowBatteryAlert() {
        boolean featureAvailable = false;
        featureAvailable = ModeManager.getInstance(context.getApplicationContext()).isFeatureAvailable();

        return featureAvailable && Settings2.isLowBatteryAlertEnable();
    }

    // display low battery alert on notification tray
    private void showLowBatteryAlert() {
        // The text shows one more than the threshold. With a threshold of 15 it reads 16%.
        int currentPercent = Settings2.getLowBatteryAlertThreshold() + 1;

        String notificationString = "";
        if (PhoneInfoHelper.isPhoneTypeSupported(context.getApplicationContext())) {
            notificationString = context.getResources().getString(R.string.notification_low_battery_alert_phone);
        } else {
            notificationString = context.getResources().getString(R.string.notification_low_battery_alert_nonphone);
        }
        notificationString = String.format(notificationString, currentPercent + "%");

        Intent intent = new Intent(context.getApplicationContext(), TrackedLauncher.class);
        intent.putExtra("Trigger", 10);
        // The fixed id 70001 means a new alert replaces an unread earlier one instead of stacking.
        showLowBatteryNotification(notificationString, 70001, intent);
    }

    /**
     * A non-static inner class, so each broadcast updates the fields of the manager that
     * registered it.
     */
    public class BatteryChangeReceiver extends BroadcastReceiver {
        public BatteryChangeReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // Broadcasts without extras are ignored. On API 23 and later, isBatteryMonitorAllowed
            // must also agree; below 23 every broadcast with extras is processed.
            if (extras != null && (ActivityUtil.isBatteryMonitorAllowed(context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                BatteryInfoManager.rawBatteryData.clear();
                BatteryInfoManager.rawBatteryData.putAll(extras);
                currentStatus = parseBatteryStatus(BatteryInfoManager.rawBatteryData);
                // A device that is plugged in and reports "full" below 100% is treated as
                // charging. Every later step then sees the charging state, including the
                // in-charging flag and the charge-time branch.
                if (currentStatus.getPlugged() != 0 && currentStatus.getLevel() != 100
                        && currentStatus.getStatus() == BatteryManager.BATTERY_STATUS_FULL) {
                    Logger.info(BatteryInfoManager.TAG, "BatteryChangeReceiver in charging");
                    currentStatus.setStatus(BatteryManager.BATTERY_STATUS_CHARGING);
                }

                notifyStatusChanged(currentStatus);
                // If memory is also low and the memory alert is enabled, one combined
                // low-battery-and-memory notice replaces the plain battery alert.
                if (shouldAlertLowBattery(currentStatus)) {
                    if (LowResourceNotifier.getInstance(BatteryInfoManager.this.context.getApplicationContext()).isLowResource()
                            && Settings2.isLowMemoryAlertEnable()) {
                        LowResourceNotifier.getInstance(BatteryInfoManager.this.context.getApplicationContext()).notifyLowBatteryAndMemory();
                    } else {
                        showLowBatteryAlert();
                    }
                }

                if (currentStatus.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
                    Settings2.setIncharging(true);
                } else {
                    Settings2.setIncharging(false);
                }
                lastStatus = currentStatus;
                Settings2.setCurrentBatteryVolume(currentStatus.getLevel());
                // The first broadcast only records a baseline, because a transition needs two
                // snapshots.
                if (previousStatus == null) {
                    previousStatus = currentStatus;
                } else {
                    checkBatteryEvents(previousStatus, currentStatus);
                    previousStatus = currentStatus;
                }

                // The estimator learns only from discharging or not-charging snapshots, unless the
                // always-estimate setting is on. The charging branch deliberately does nothing.
                if (BatteryManager.BATTERY_STATUS_DISCHARGING == currentStatus.getStatus()
                        || BatteryManager.BATTERY_STATUS_NOT_CHARGING == currentStatus.getStatus() || Settings2.isAlwaysEstimate()) {
                    estimator.update(currentStatus);
                } else if (BatteryManager.BATTERY_STATUS_CHARGING == currentStatus.getStatus()) {
                }

                // Charging on AC or USB reports a charge time. Charging on any other plug type
                // reports nothing. Every other status, including full, reports a discharge
                // estimate and sets freshChargeState again, so the next charge starts with a fresh
                // estimate.
                if (currentStatus.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
                    if (currentStatus.getPlugged() == BatteryManager.BATTERY_PLUGGED_AC
                            || currentStatus.getPlugged() == BatteryManager.BATTERY_PLUGGED_USB) {
                        estimatedTime = calculateRemainingTime(currentStatus);
                        notifyTimeChanged(estimatedTime);
                    }
                } else {
                    BatteryInfo info = computeBatteryInfo(currentStatus);
                    lastDischargeTime = info.getRemainingTime();
                    notifyInfoChanged(info);
                    freshChargeState = true;
                }
            }
        }
    }

    /**
     * The first call after freshChargeState is set uses ChargeTimer's estimate method for the plug
     * type and clears the flag; later calls use the update method. Plug types other than AC and
     * USB return 0 and leave the flag unchanged.
     */
    public long calculateRemainingTime(BatteryInfo2 info) {
        long timeValue = 0;

        if (info.getPlugged() == BatteryManager.BATTERY_PLUGGED_AC) {
            if (true == freshChargeState) {
                timeValue = chargeTimer.estimateAcCharge(info);
                freshChargeState = false;
            } else {
                timeValue = chargeTimer.updateAcCharge(currentStatus);
            }
        } else if (info.getPlugged() == BatteryManager.BATTERY_PLUGGED_USB) {
            if (true == freshChargeState) {
                timeValue = chargeTimer.estimateUsbCharge(info);
                freshChargeState = false;
            } else {
                timeValue = chargeTimer.updateUsbCharge(info);
            }
        }

        return timeValue;
    }

    /**
     * The sign of delta only changes the log text. Returns null if no broadcast with a nonzero
     * level has been seen, or while charging. In the charging case the estimator is still
     * adjusted, but its result is dropped.
     */
    public BatteryInfo notifyBatteryTimeChange(float delta) {
        BatteryInfo info = null;
        if (delta < 0) {
            Logger.debug(TAG, "notifyBatteryTimeChange->Reduced percent " + delta + "%");
        } else {
            Logger.debug(TAG, "notifyBatteryTimeChange->Improved percent " + delta + "%");
        }

        if (lastStatus != null && lastStatus.getLevel() != 0 && currentStatus != null) {
            if (currentStatus.getStatus() != BatteryManager.BATTERY_STATUS_CHARGING) {
                Logger.debug(TAG, "notifyBatteryTimeChange->Not in charging, to reset time.");
                // lastStatus is the same object as currentStatus, so this also clears the elapsed
                // time on the current snapshot.
                lastStatus.setElapsedTime(0);
                info = createBatteryInfo((double) ((float) lastStatus.getLevel() / 100));
                // The adjusted estimate replaces lastDischargeTime, so getLastDischargeTime
                // reflects this adjustment until the next discharge broadcast overwrites it.
                lastDischargeTime = estimator.estimateAdjustedTime(lastStatus.getLevel(), delta);
                info.setRemainingTime(lastDischargeTime);
                notifyInfoChanged(info);
            } else {
                Logger.debug(TAG, "notifyBatteryTimeChange->in charging, still need to refresh time.");
                estimator.estimateAdjustedTime(lastStatus.getLevel(), delta);
            }
        }

        return info;
    }

    public void registerBatteryReceiver() {
        // The registered flag prevents registering the same receiver twice. ACTION_BATTERY_CHANGED
        // is a sticky broadcast, so the receiver gets the current battery state soon after
        // registering.
        if (!registered) {
            registered = true;
            IntentFilter timeFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            context.registerReceiver(receiver, timeFilter);
        }
    }

    /**
     * Null is ignored. Adding the same listener twice makes it receive every event twice. Under
     * the lock, the new listener is immediately sent the current status, then either the last
     * charge time or a fresh discharge estimate. Before the first broadcast this is the empty
     * initial snapshot.
     */
    public void addBatteryChangeListener(BatteryInfoManager.BatteryChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
                Logger.info(TAG, "BatteryInfoManager addBatteryChangeListener" + listener.toString());
                listener.onStatusChanged(currentStatus);
                if (currentStatus.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
                    listener.onTimeChanged(estimatedTime);
                } else {
                    BatteryInfo info = computeBatteryInfo(currentStatus);
                    listener.onInfoChanged(info);
                    freshChargeState = true;
                }
            }
        }
    }

    public BatteryInfo computeBatteryInfo(BatteryInfo2 battery) {
        // The level comes from the argument, but the remaining time uses currentStatus's level. In
        // onReceive both are the same object.
        BatteryInfo info = createBatteryInfo((double) ((float) battery.getLevel() / 100));
        // to indicate the predict time is refreshed by new status
        info.setRemainingTime(estimator.estimateTime(currentStatus.getLevel()));
        return info;
    }

    public void unregisterBatteryReceiver() {
        // Only unregisters when registered, so calling stop twice doesn't reach unregisterReceiver
        // a second time.
        if (registered) {
            registered = false;
            context.unregisterReceiver(receiver);
        }
    }

    public void removeBatteryChangeListener(BatteryInfoManager.BatteryChangeListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                // Removes only the first occurrence of a listener that was added more than once.
                listeners.remove(listener);
            }
        }
    }

    public void start() {
        // Writes the update interval setting before registering, on every start.
        Settings2.setUpdateInterval(24);
        registerBatteryReceiver();
    }

    /**
     * Fires only when the level equals the threshold after being seen above it. For example, with
     * a threshold of 20: 25 arms, 20 fires and disarms, and 19 stays silent until the level goes
     * back above 20. A drop straight from 21 to 19 never fires. Charging or disabled alerts disarm
     * it.
     */
    public boolean shouldAlertLowBattery(BatteryInfo2 info) {
        if (canShowLowBatteryAlert()
                && (info.getStatus() == BatteryManager.BATTERY_STATUS_DISCHARGING
                        || info.getStatus() == BatteryManager.BATTERY_STATUS_NOT_CHARGING)) {
            int lowPercent = Settings2.getLowBatteryAlertThreshold();

            int curPercent = info.getLevel();
            if (!lowAlertArmed && curPercent > lowPercent) {
                lowAlertArmed = true;
            }

            if (lowAlertArmed && curPercent == lowPercent) {
                lowAlertArmed = false;
                return true;
            }
        } else {
            lowAlertArmed = false;
        }

        return false;
    }

    public void stop() {
        unregisterBatteryReceiver();
    }

    /**
     * Unlike shouldAlertLowBattery it has no arming step. It is true at any level at or below the
     * threshold while discharging or not charging with alerts allowed.
     */
    public boolean isVolumeLow(BatteryInfo2 info) {
        if (canShowLowBatteryAlert()) {
            if (info.getStatus() == BatteryManager.BATTERY_STATUS_DISCHARGING
                    || info.getStatus() == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                int lowPercent = Settings2.getLowBatteryAlertThreshold();
                int curPercent = info.getLevel();
                Logger.debug(TAG, "left volume is: " + curPercent + ", thread id: "
                        + Thread.currentThread().getId());
                if (curPercent <= lowPercent) {
                    return true;
                }
            }
        }

        return false;
    }

    public BatteryInfo2 getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Updated by each non-charging broadcast and by notifyBatteryTimeChange.
     */
    public long getLastDischargeTime() {
        return lastDischargeTime;
    }

    /**
     * Only AC or USB charging broadcasts update it, so the last charge time stays after
     * unplugging.
     */
    public long getEstimatedTime() {
        return estimatedTime;
    }

    /**
     * onStatusChanged comes first on every accepted broadcast. onTimeChanged carries a charge
     * time, and onInfoChanged carries a discharge estimate. All three run while the manager holds
     * its listeners lock.
     */
    public interface BatteryChangeListener {
        public abstract void onTimeChanged(long l);

        public abstract void onInfoChanged(BatteryInfo batteryinfo);

        public abstract void onStatusChanged(BatteryInfo2 batteryinfo);
    }
}
