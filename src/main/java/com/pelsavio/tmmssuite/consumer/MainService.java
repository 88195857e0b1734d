/*
 * Runs a long-lived Android service that starts the app's protection features once and then reacts
 * to device events for as long as it lives. onCreate and onStartCommand both go through startInit.
 * startInit promotes the service to the foreground when required and, unless two application flags
 * defer it, calls initService, whose one-time block is guarded by appInitialized. doAppInit splits
 * the setup between the calling thread and a background thread. Receivers for screen, network,
 * battery, airplane mode and phone service state post follow-up work to handlers; screen-on events
 * drive day-counted reminders through MainHandler messages 100, 101 and 102. onDestroy undoes the
 * registrations and tolerates ones that never happened.
 */
package com.pelsavio.tmmssuite.consumer;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.pelsavio.appmanager.AppManager;
import com.pelsavio.billingsecurity.common.BillingAppHelper;
import com.pelsavio.billingsecurity.common.CommonUtils;
import com.pelsavio.billingsecurity.common.ForegroundAppMonitor;
import com.pelsavio.billingsecurity.common.PayGuardDataLayer;
import com.pelsavio.billingsecurity.monitor.BillingMonitor;
import com.pelsavio.optimizer.network.LowResourceNotifier;
import com.pelsavio.socialprivacyscanner.util.SharedPreferenceControl;
import com.pelsavio.tmmssuite.antimalware.MarsScanHelper;
import com.pelsavio.tmmssuite.antimalware.update.MarsBitmapUpdater;
import com.pelsavio.tmmssuite.antimalware.update.NetworkChangeReceiver;
import com.pelsavio.tmmssuite.antimalware.update.UpdatePatternAgent;
import com.pelsavio.tmmssuite.broadcast.ReceiverRegistrar;
import com.pelsavio.tmmssuite.consumer.antitheft.action.AntiTheftActions;
import com.pelsavio.tmmssuite.consumer.antitheft.location.GpsLocationChecker;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.consumer.antitheft.receiver.BatteryChangedReceiver;
import com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.camera.CameraActivity;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antispam.BlacklistManager;
import com.pelsavio.tmmssuite.consumer.antispam.CallBlockNotifier;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.IapNotifications;
import com.pelsavio.tmmssuite.consumer.license.billing.BillingAgent;
import com.pelsavio.tmmssuite.consumer.parentalControls.AppLockMonitor;
import com.pelsavio.tmmssuite.consumer.parentalControls.SelfLockChecker;
import com.pelsavio.tmmssuite.consumer.scanhistory.CounterMigrationTask;
import com.pelsavio.tmmssuite.consumer.scanhistory.PermissionNotifier;
import com.pelsavio.tmmssuite.consumer.service.TmmsBootReceiver;
import com.pelsavio.tmmssuite.consumer.vpn.VpnUtil;
import com.pelsavio.tmmssuite.consumer.wtp.common.A11yStatusReceiver;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShield;
import com.pelsavio.tmmssuite.consumer.wtp.startup.WtpStartup;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiAlertActivity;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.ext.wtp.AlertAppRegistry;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.pmac.PmacSurvey;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.DeviceIdentity;
import com.pelsavio.tmmssuite.util.OngoingNotification;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.PhoneInfoHelper;
import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MainService extends Service {

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * service. Both the airplane-mode receiver and the phone state listener post simWatchRunnable
     * here, and each cancels any pending post first, so at most one delayed SIM check is queued.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Static and created lazily by getScheduledExecutor, so it is shared by ForegroundAppMonitor
     * and BillingMonitor and outlives any single service instance.
     */
    private static ScheduledExecutorService scheduledExecutor = null;
    /**
     * Assigned at the end of onCreate and cleared in onDestroy, so getInstance returns null before
     * creation, after destruction and while the first startInit is still running.
     */
    private static MainService instance = null;

    /**
     * Returns the current time so that callers can chain timings. For example, a start of 1000 and
     * a current time of 1250 logs "x cost 250 ms" and returns 1250, which becomes the start time
     * of the next measured step.
     */
    private long logTimeCost(String message, long startTimeMs) {
        long ms = System.currentTimeMillis();
        Logger.info(String.format("%s cost %d ms", message, ms - startTimeMs));
        return ms;
    }

    public static MainService getInstance() {
        return instance;
    }

    /**
     * On Android O or later, when ActivityUtil reports that a foreground service is needed, the
     * service is started with startForegroundService. Android then expects startForeground to be
     * called shortly afterwards, and startInit does that under the same condition on every create
     * and start command.
     */
    public static void start3(Context ctx) {
        boolean bUseForeground = false;
        if (ActivityUtil.isAndroidOOrLater() && ActivityUtil.isForegroundServiceNeeded(ctx)) {
            bUseForeground = true;
        }
        if (bUseForeground) {
            ctx.startForegroundService(new Intent(ctx, MainService.class));
        } else {
            ctx.startService(new Intent(ctx, MainService.class));
        }
    }

    /**
     * Enables or disables PayGuard monitoring.
     *
     * @param ctx
     * @param enabled
     */
    public static void setBillingState(Context ctx, boolean enabled) {
        // billingAgent stays null until initService assigns it, so calls made before
        // initialization do nothing. Enabling attaches the monitor with the shared billingHelper
        // and the scheduled executor.
        if (billingAgent != null) {
            if (enabled) {
                billingAgent.attachMonitor(billingHelper, getScheduledExecutor());
            } else {
                billingAgent.detach();
            }
        }
    }

    static public ForegroundAppMonitor getBillingHelper() {
        return billingHelper;
    }

    /**
     * Both fields are static and are created in initService's one-time block. Before that,
     * getBillingHelper returns null and setBillingState ignores calls.
     */
    static private ForegroundAppMonitor billingHelper = null;
    static private BillingMonitor billingAgent = null;

    /**
     * Set to true when a SIM check finds the SIM absent or ready and runs the anti-theft SIM
     * events; nothing in this class sets it back to false.
     */
    public static boolean simWatchTriggered = false;

    /**
     * Time of the last SIM check that got past the throttle. Because it starts at 0, the first
     * check with a real wall-clock time always passes.
     */
    private static long lastSimWatchTime = 0;
    /**
     * Checks the SIM state for lost device protection,
     * posted 10 secs after a service state or airplane mode change.
     */
    private final Runnable simWatchRunnable = new Runnable() {
        // True when more than 10000 ms have passed or the clock moved backwards. Example: last
        // 50000, now 55000 gives 5000, so false; now 61000 gives 11000, so true; after the clock
        // is set back to 40000 the difference is -10000, so true.
        private boolean isIntervalElapsed(long nowTs) {
            long interval = nowTs - lastSimWatchTime;
            if (interval > 10000 || interval < 0)
                return true;
            return false;
        }

        @Override
        public void run() {
            boolean isLdpEnabled = FeatureGate.isFeatureEnabled(MainService.this, FeatureGate.FeatureType.LOST_DEVICE_PROTECTION);
            boolean isPhone = PhoneInfoHelper.isPhoneTypeSupported(MainService.this);

            Logger.debug("ldp feature enable:" + isLdpEnabled);
            Logger.debug("is telephone:" + isPhone);
            // Devices that PhoneInfoHelper does not report as a supported phone type skip the
            // whole check.
            if (isPhone) {
                // With lost device protection off, no SIM events run; the runnable only stores the
                // current subscriber ID through DeviceIdentity, after initializing AppPrefs.
                if (!isLdpEnabled) {
                    AppPrefs.init(MainService.this);
                    String phoneNum = DeviceIdentity.getSubscriberId(MainService.this);
                    DeviceIdentity.saveIdentity(MainService.this, false, phoneNum);
                } else {
                    // Returns before the throttle timestamp is updated, so the check posted when
                    // airplane mode is switched off is not rejected as too soon.
                    if (TmmsBootReceiver.isAirplaneModeOn(MainService.this)) {
                        Logger.debug("airplane mode on, do not go to sim watch");
                        return;
                    }
                    long nowTs = System.currentTimeMillis();
                    if (!isIntervalElapsed(nowTs)) {
                        Logger.debug("interval to short, return");
                        return;
                    } else {
                        lastSimWatchTime = nowTs;
                    }
                    TelephonyManager tm = (TelephonyManager) MainService.this.getSystemService(Context.TELEPHONY_SERVICE);
                    int state = tm.getSimState();
                    Logger.debug("Sim watch triggered. Sim state:" + state);

                    // Only the absent and ready states trigger the SIM events. Any other state,
                    // such as a locked or unknown SIM, does nothing, but the throttle timestamp is
                    // already updated, so another check within 10 s is skipped.
                    if (state == TelephonyManager.SIM_STATE_ABSENT || state == TelephonyManager.SIM_STATE_READY) {
                        simWatchTriggered = true;
                        AntiTheftActions.runSimEvents();
                    }
                }
            }
        }
    };

    /**
     * Null until registerBatteryReceiver runs on the background init thread. It is never set back
     * to null after unregistering.
     */
    BatteryChangedReceiver batteryReceiver = null;

    private void registerBatteryReceiver() {
        batteryReceiver = new BatteryChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the most
        // recent battery intent to the receiver right away.
        registerReceiver(batteryReceiver, intentFilter);
    }

    private void unregisterBatteryReceiver() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
    }

    /**
     * Registered only above Android M, in initAntiTheft, and unregistered under the same SDK check
     * in onDestroy. Switching airplane mode off schedules a SIM check 10 s later, replacing any
     * pending one; switching it on only logs.
     */
    BroadcastReceiver airplaneModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isTurnedOn = TmmsBootReceiver.isAirplaneModeOn(context);
            if (!isTurnedOn) {
                Logger.warn("Received: " + intent.getAction() + ": Off");
                // Locks the same Handler object as the phone state listener, so each
                // remove-then-post pair cannot interleave with the other's.
                synchronized (mainHandler) {
                    mainHandler.removeCallbacks(simWatchRunnable);
                    mainHandler.postDelayed(simWatchRunnable, 10000);
                }
            } else {
                Logger.warn("Received: " + intent.getAction() + ": On");
            }
        }
    };

    /**
     * Static and starting at -1, which is not one of the ServiceState state values, so the first
     * callback always counts as a change.
     */
    private static int lastServiceState = -1;
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            int state = serviceState.getState();
            Logger.debug("Phone state changed. Service state:" + state);
            // Only transitions schedule a check. A sequence of out-of-service, in-service, then
            // in-service again schedules after the first two callbacks but not after the repeat.
            if (state != lastServiceState) {
                lastServiceState = state;
                Logger.debug("Trigger SIM watch after 10 secs.");
                synchronized (MainService.this.mainHandler) {
                    mainHandler.removeCallbacks(simWatchRunnable);
                    mainHandler.postDelayed(simWatchRunnable, 10000);
                }
            }
        }
    };

    private void registerPhoneStateListener(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The callback fires on each service state change until unregisterPhoneStateListener
        // passes LISTEN_NONE for the same listener object in onDestroy.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        Logger.debug("PhoneStateListener.LISTEN_SERVICE_STATE registered!");
    }

    private void unregisterPhoneStateListener(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        Logger.debug("PhoneStateListener.LISTEN_SERVICE_STATE unregistered!");
    }

    /**
     * Lazily creates a five-thread pool on the first call, from initService or setBillingState,
     * and returns the same pool afterwards.
     */
    private static ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null) {
            scheduledExecutor = Executors.newScheduledThreadPool(5);
        }
        return scheduledExecutor;
    }

    /**
     * Guards initService's one-time setup, so repeated onStartCommand calls do not register
     * receivers twice or start a second init thread.
     */
    private boolean appInitialized = false;
    /**
     * Read only by the screen-off branch, which cancels delayRunnable on delayHandler when both
     * are set.
     */
    private Handler delayHandler = null;
    private Runnable delayRunnable = null;

    /**
     * Static and holding the service only through a WeakReference, so queued messages do not keep
     * a destroyed service reachable. Messages that arrive after the service is collected are
     * dropped.
     */
    private static class MainHandler extends Handler {
        private WeakReference<MainService> serviceRef = null;

        public MainHandler(MainService service) {
            serviceRef = new WeakReference<MainService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            MainService service = serviceRef.get();
            if (service != null) {
                // 100 shows the permission reminder, 101 the in-app purchase reminder and 102 the
                // content shield feature demo; any other code is ignored.
                switch (msg.what) {
                    case 100: {
                        PermissionNotifier.checkAndNotify(service);
                        break;
                    }
                    case 101: {
                        Logger.debug("IAP_Check message");
                        IapNotifications.show(service);
                        break;
                    }

                    case 102: {
                        Logger.debug("Feature Demo Check message");
                        ContentShield.showPermissionNotification(service);
                        break;
                    }

                    default:
                        break;
                }
            }
        }

    }

    /**
     * Created in initService before doAppInit and before screenReceiver is registered. Both of
     * those rely on it being non-null.
     */
    private MainHandler handler = null;

    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }
            final String mAction = intent.getAction();
            // Prepared with code 100 on every broadcast but sent only from the permission reminder
            // branch below.
            Message msg = handler.obtainMessage();
            msg.what = 100;
            int day = AppPrefs.getNotificationPastDay();
            Logger.debug("mScreenReceiver:" + mAction);
            if (Intent.ACTION_SCREEN_ON.equals(mAction)) {
                if (!ActivityUtil.isOptimizerRunning(context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    }
                }

                // Counts reminder days on Android M and later. Example: day 1 with the flag set,
                // then a screen-on on a different calendar day makes day 2, stores today and
                // clears the flag. The flag is then set again, but 2 is not 1, 3, 7 or 8 and
                // above, so nothing is sent. The next day makes 3 and the message is sent. The
                // flag allows at most one check per day, and the day only advances after a check
                // has set the flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!LicenseManager.isExpired(context)) {
                        long oDay = System.currentTimeMillis();
                        long pDay = AppPrefs.getCurrentDay();
                        boolean isAlreadySet = AppPrefs.hasCheckNotification();
                        if (isAlreadySet && !CommonUtils.isSameDay(oDay, pDay)) {
                            day++;
                            AppPrefs.setNotificationPastDay(day);
                            AppPrefs.setCurrentDay(oDay);
                            AppPrefs.setHasCheckNotification(false);
                        }
                        isAlreadySet = AppPrefs.isReminderSuppressed();
                        if (!isAlreadySet) {
                            if (!AppPrefs.hasCheckNotification()) {
                                AppPrefs.setHasCheckNotification(true);
                                if (day == 1 || day == 3 || day == 7 || day >= 8) {
                                    Logger.debug("Send msg to show Permission notification");
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    } else {
                        AppPrefs.setNotificationPastDay(0);
                        AppPrefs.setHasCheckNotification(false);
                    }

                }

                // Runs on every screen-on, so the app lock monitor is started again if needed
                // after the screen-off branch stopped its listener.
                initParentalControls();
                //lock app
                AppLockMonitor.getInstance().setUnlockByScreenOn();

                //show IAP check notification
                boolean show = false;
                // Counts days only while account setup is incomplete. Reminders fall on days 1, 4
                // and 7, nothing is shown on days 8 to 20, and after day 20 a reminder is shown
                // when the day minus 7 is divisible by 14. For example, day 21 gives 14 and shows,
                // day 22 gives 15 and does not, and day 35 gives 28 and shows. Subtracting 7
                // changes only the local copy, not the stored count.
                int iapDay = AppPrefs.getPastdayForIap();
                if (!PreferenceHelper.getInstance(context).isSetupAccountCompleted()) {
                    long oDay = System.currentTimeMillis();
                    long pDay = AppPrefs.getCurrentDayIap();
                    boolean isAlreadySet = AppPrefs.isIapNotifCheck();
                    if (isAlreadySet && !CommonUtils.isSameDay(oDay, pDay)) {
                        Logger.debug("Not same day.day++");
                        iapDay++;
                        AppPrefs.setPastdayForIap(iapDay);
                        AppPrefs.setCurrentDayIap(oDay);
                        AppPrefs.setIsIapNotifCheck(false);
                    }
                    Logger.debug("Past day is:" + iapDay);
                    isAlreadySet = AppPrefs.isReminderSuppressed();
                    if (!isAlreadySet) {
                        if (!AppPrefs.isIapNotifCheck()) {
                            AppPrefs.setIsIapNotifCheck(true);
                            if (iapDay == 1 || iapDay == 4
                                    || iapDay == 7) {
                                show = true;
                            } else if (iapDay > 20) {
                                iapDay = iapDay - 7;
                                if (iapDay % 14 == 0) {
                                    show = true;
                                }
                            }

                        }
                    }
                } else {
                    // Once setup is complete, the counter is reset to day 1 with no stored day, so
                    // a later incomplete state starts counting from the beginning.
                    AppPrefs.setCurrentDayIap(0);
                    AppPrefs.setPastdayForIap(1);
                    AppPrefs.setIsIapNotifCheck(false);
                }

                if (show) {
                    Logger.debug("Send msg for show IAP notif");
                    Message msgIAP = handler.obtainMessage();
                    msgIAP.what = 101;
                    handler.sendMessage(msgIAP);

                }

                //show Feature Demo check notification
                if (AppPrefs.isFirstUse() && !AppPrefs.isFirstShowForFeatureDemo()) {
                    // The iapDay local is reused here for the feature demo's own counter. Unlike
                    // the other two counters, it advances on every new calendar day without a
                    // per-day flag.
                    iapDay = AppPrefs.getPastDayForFeatureDemo();
                    long oDay = System.currentTimeMillis();
                    long pDay = AppPrefs.getCurrentDayForFeatureDemo();
                    if (!CommonUtils.isSameDay(oDay, pDay)) {
                        Logger.debug("Feature Demo Not same day.day++");
                        iapDay++;
                        AppPrefs.setPastDayForFeatureDemo(iapDay);
                        AppPrefs.setCurrentDayForFeatureDemo(oDay);

                    }
                    // On the fifth counted day the demo is marked as shown even if the
                    // notification is skipped because Wrs and accessibility are both already
                    // enabled, so it is never offered again.
                    if (iapDay == 5) {
                        Logger.debug("Send msg for show feature demo notification");
                        AppPrefs.setFirstShowForFeatureDemo(true);
                        if (!WtpSettings.getInstance().isWrsEnabled() || !WTPService.isAccessibilityEnabled()) {
                            Message msgFeatureDemo = handler.obtainMessage();
                            msgFeatureDemo.what = 102;
                            handler.sendMessage(msgFeatureDemo);
                        }

                    }
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(mAction)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                }
                // Cancels delayRunnable on Android M and later when both it and its handler are
                // set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (delayHandler != null && delayRunnable != null) {
                        delayHandler.removeCallbacks(delayRunnable);
                    }
                }
                // Screen-off clears SelfLockChecker's authenticated state, stops the
                // AppLockMonitor listener and resets all of its states; the screen-on branch
                // starts monitoring again through initParentalControls.
                SelfLockChecker.resetAuthenticated();
                AppLockMonitor.getInstance().unregisterListener();
                AppLockMonitor.getInstance().resetAllStates();
            } else if (mAction.equals("first_launch_notification")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AppPrefs.setNotificationPastDay(0);
                    AppPrefs.setHasCheckNotification(true);
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(mAction)) {
                Logger.info("MainService receive ACTION_USER_PRESENT");
                if (AppPrefs.isUserPresentCheckEnabled()) {

                }

                // On Android N and later, each unlock schedules a WTP restart; the Wi-Fi alert
                // status is checked on every unlock.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    WtpStartup.scheduleRestart(context.getApplicationContext());
                }
                WtpWifiAlertActivity.checkAlertStatus(context);
            } else if ("PASSWORD_FAILURE_TAKE_PICTURE".equals(mAction)
                    || "UNLOCK_FAILURE_TAKE_PICTURE".equals(mAction)
                    || "UNLOCK_APP_FAILURE_TAKE_PICTURE".equals(mAction)) {
                //password error,take a photo
                String reason = intent.getStringExtra("SnapReason");
                Logger.debug("password error reason:" + reason);
                // The activity is started from a service context, which Android only allows with
                // FLAG_ACTIVITY_NEW_TASK. The SnapReason extra is passed through unchanged.
                Intent takePicIntent = new Intent(MainService.this, CameraActivity.class);
                takePicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                takePicIntent.putExtra("SnapReason", reason);
                startActivity(takePicIntent);
            }
        }
    };

    /**
     * Registered through WTPService in initService and unregistered the same way in the first try
     * block of onDestroy.
     */
    BroadcastReceiver a11yStatusReceiver = new A11yStatusReceiver();

    /**
     * Together with the synchronized method, makes startForeground run at most once per service
     * instance, even though startInit calls it on every start command.
     */
    private boolean foregroundStarted = false;

    @TargetApi(value = 26)
    @RequiresApi(value = 16)
    private synchronized void startForegroundNotification() {
        if (!foregroundStarted) {
            final boolean showOptimizer = AppPrefs.isOptimizerEnabled() && !LicenseManager.isExpired(this);
            // Notification ID 30000 is the ongoing notification; the optimizer entry is included
            // only when the optimizer is enabled and the license has not expired.
            startForeground(30000, OngoingNotification.buildNotification(this,
                    0, showOptimizer));
            foregroundStarted = true;
        }
    }

    /**
     * Two independent one-time guards. receiversRegistered covers the foreground-mode receiver
     * registration, and appInitialized covers everything else.
     */
    private void initService() {

        Logger.error("MainService", "initService");

        if (ActivityUtil.isAndroidOOrLater() && ActivityUtil.isForegroundServiceNeeded(this)) {
            if (!receiversRegistered) {
                // Set before the asynchronous registration starts, so if the registration fails
                // and only onError runs, it is not retried for this instance.
                receiversRegistered = true;
                ReceiverRegistrar.Listener regReceiverListener = new ReceiverRegistrar.Listener() {
                    @Override
                    public void onError(Throwable ex) {
                        Logger.info("MainService", "register receivers error: msg = " + ex.getMessage());
                    }

                    @Override
                    public void onRegistered(List<BroadcastReceiver> receivers) {
                        // The list arrives through the callback and is kept so onDestroy can
                        // unregister the same receivers. It stays null until the callback fires.
                        registeredReceivers = receivers;
                        Logger.info("MainService", "register receivers success: count = " + receivers.size());
                    }
                };
                ReceiverRegistrar.register(MainService.this.getApplication(), regReceiverListener, null);
            }
            if (!AppPrefs.isOptimizerEnabled()) {
            }
        }

        if (!appInitialized) {
            appInitialized = true;
            handler = new MainHandler(this);
            Logger.setTagMode(Logger.TagMode.AppName);

            // Must be created before doAppInit, because its background thread passes billingHelper
            // to AppManager in initAppManager, and setBillingState attaches it below.
            billingHelper = new ForegroundAppMonitor(getApplicationContext(), getScheduledExecutor());
            AbTestConfig.fetchConfig(this);
            if (!doAppInit()) {
                Logger.error("App init failed.");
            }

            // The flag and the APP_INITED local broadcast go out as soon as doAppInit returns,
            // while its background init thread may still be running.
            ActionRunner.putValue(AppStateKeys.isAppInited, true);
            // notify when app initialized.
            Intent i = new Intent("tmms.intent.action.APP_INITED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);

            // Assigned before setBillingState is called, since that method does nothing while
            // billingAgent is null.
            billingAgent = BillingMonitor.getInstance(this);

            if (FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.PAY_GUARD)) {
                setBillingState(this, true);
            }

            if (AntiSpamEnv.isGlobalBuild()) {
                LowResourceNotifier.getInstance(this).start();
            }

            WTPService.registerStatusReceiver(this, a11yStatusReceiver);

            IntentFilter intentF = new IntentFilter();
            intentF.addAction(Intent.ACTION_SCREEN_OFF);
            intentF.addAction(Intent.ACTION_SCREEN_ON);
            intentF.addAction(Intent.ACTION_TIME_CHANGED);
            intentF.addAction(Intent.ACTION_USER_PRESENT);
            intentF.addAction("first_launch_notification");
            // password error handler
            intentF.addAction("PASSWORD_FAILURE_TAKE_PICTURE");
            intentF.addAction("UNLOCK_FAILURE_TAKE_PICTURE");
            intentF.addAction("UNLOCK_APP_FAILURE_TAKE_PICTURE");
            // The password failure actions come from this app only; system broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(screenReceiver, intentF, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(screenReceiver, intentF);
            }

            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered here and unregistered in onDestroy's first try block.
            registerReceiver(networkChangeReceiver, networkFilter);

            // On first launch both day counters are anchored to now, so later screen-on events
            // compare calendar days against the install day.
            if (AppPrefs.isFirstLaunch()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AppPrefs.setCurrentDay(System.currentTimeMillis());
                }
                AppPrefs.setCurrentDayIap(System.currentTimeMillis());
            }

            A11yStatusReceiver.notifyShieldOff(this);

            // skip the feature demo when Chrome is not installed
            if (!ActivityUtil.isPackageInstalled("com.android.chrome", this)) {
                AppPrefs.setFirstShowForFeatureDemo(true);
            }
            // show the pending feature demo once onboarding is completed
            if (!AppPrefs.isFirstUse() && !AppPrefs.isFirstShowForFeatureDemo()) {
                ContentShield.showPermissionNotification(this);
                // Marked as shown right after being shown, so the screen-on countdown for the demo
                // is skipped from then on.
                AppPrefs.setFirstShowForFeatureDemo(true);
            }

            runAntiSpamCheck();
        }
    }

    /*
     * Decides in the background whether to ask for call block permission
     * once onboarding is completed.
     * */
    private void runAntiSpamCheck() {
        // Shows at most one call block notice across launches. The flag is set after either
        // notice; when the local check is off and isMopeUser is false, the flag stays unset and
        // the check repeats on the next initialization.
        Thread localCheckThread = new Thread(new Runnable() {
            public void run() {
                // if we have not check if this user should ask for call block access
                if (!AppPrefs.isFirstUse() && BlacklistManager.isCallBlockSupported()) {
                    if (!AppPrefs.isFirstShowForCallBlock()) {
                        boolean isCheckLocally = BlacklistManager.shouldCheckLocally();
                        boolean isUserMope = false;
                        if (isCheckLocally) {
                            CallBlockNotifier.showFeatureChangeNotice(MainService.this.getApplicationContext());
                            AppPrefs.setFirstShowForCallBlock(true);
                        } else {
                            isUserMope = BlacklistManager.isMopeUser();
                            if (isUserMope) {
                                CallBlockNotifier.showNotAvailableNotice(MainService.this.getApplicationContext());
                                AppPrefs.setFirstShowForCallBlock(true);
                            }
                        }
                    }
                }
            }
        });
        localCheckThread.start();
    }

    /**
     * Preferences are initialized synchronously first. Most feature setup then runs on a new
     * thread, while the upgrade check, the IAP recheck and app lock setup run on the caller's
     * thread. Every path returns true.
     */
    private boolean doAppInit() {
        Logger.info("doAppInit");
        final Context context = this.getApplicationContext();
        VpnUtil.refreshServerIp();

        long initStartMs = System.currentTimeMillis();
        initSharedPreferences();
        logTimeCost("doFpsaInit", initStartMs);
        // True only below Android M. In that case WTP init is deferred by 1 s onto the main-thread
        // handler; on M and later it runs on the background thread between pattern setup and
        // anti-theft setup.
        final boolean isOsVersionSupportVirusScan = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

        Thread localInitThread = new Thread(new Runnable () {
            public void run() {
                MpaFeedbackManager.initMpaOnce(context);

                Logger.error("start firebase tracker: " + (ActivityUtil.isGooglePlayVersion(context) && AppPrefs.isHelpImproveTmms()));
                // Analytics collection is enabled only for the Google Play version when the user
                // has opted in through isHelpImproveTmms, and disabled otherwise.
                AnalyticsTracker.getInstance(MainService.this).setAnalyticsCollectionEnabled(ActivityUtil.isGooglePlayVersion(context) && AppPrefs.isHelpImproveTmms());

                boolean isLdpSupported = LostDeviceUtils.isLostDeviceProtectionAllowed();
                boolean isModeOn = GpsLocationChecker.isLocationEnabled();
                // When lost device protection is allowed, location enabled schedules the startup
                // check and location disabled schedules the one-day check; when it is not allowed,
                // nothing is scheduled.
                if (isLdpSupported && isModeOn) {
                    GpsLocationChecker.scheduleStartupCheck();
                } else if (isLdpSupported && !isModeOn) {
                    GpsLocationChecker.scheduleOneDayCheck();
                }
                AlertAppRegistry.refreshMonitoredPackages(context);
                AlertAppRegistry.syncWatchedPackages();
                PmacSurvey.load(MainService.this);
                initSecurityComponents();

                long initAuUpdateStartMs = System.currentTimeMillis();
                // initAuUpdate deletes the old pattern files before initializing modules, and
                // initAntiMalware runs only after that. Their boolean results are not checked.
                initAuUpdate();
                initAuUpdateStartMs = logTimeCost("doAuInit", initAuUpdateStartMs);

                initAntiMalware();
                initAuUpdateStartMs = logTimeCost("doAntiMalwareInit", initAuUpdateStartMs);

                MarsBitmapUpdater.setupFirstRunVersion();
                UpdatePatternAgent.setupFirstRunPatternVersion();
                initAuUpdateStartMs = logTimeCost("setupFirstRunPatternVersion", initAuUpdateStartMs);

                if (isOsVersionSupportVirusScan) {
                    // WTP is started later on the handler
                } else {
                    initWtp();
                    initAuUpdateStartMs = logTimeCost("doWtpInit", initAuUpdateStartMs);
                }

                // Registers the battery, phone state and airplane-mode listeners from this
                // background thread. Broadcast receivers registered without a handler still
                // receive on the main thread.
                initAntiTheft();
                initAuUpdateStartMs = logTimeCost("doAntiTheftInit", initAuUpdateStartMs);

                initUsageCount();
                initAuUpdateStartMs = logTimeCost("doUsageCountInit", initAuUpdateStartMs);

                initAppManager();
                logTimeCost("doAppManInit", initAuUpdateStartMs);

                ActionRunner.putValue(AppKeys.feedbackKey, AntiSpamEnv.isPremiumBuild());
                // Runs last, after every feature init on this thread.
                deleteResFiles();
            }
        });
        localInitThread.start();
        if (isOsVersionSupportVirusScan) {
            // The handler was created on the thread running initService, so this WTP init runs on
            // that looper 1000 ms later. It runs only when the background thread skipped it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long initAuUpdateStartMs = System.currentTimeMillis();
                    initWtp();
                    logTimeCost("doWtpInit", initAuUpdateStartMs);
                }
            }, 1000);
        }

        long updateDevStartMs = System.currentTimeMillis();
        NetworkJobManager njm = NetworkJobManager.getInstance(getApplicationContext());
        if (ActivityUtil.isGooglePlayVersion(this)) {
                // The app upgrade check is started only for the Google Play version.
                njm.startUpgradeApp(false, false);
        }
        updateDevStartMs = logTimeCost("startUpdateDeviceInfo", updateDevStartMs);

        Logger.debug("isSetupAccountCompleted:" + PreferenceHelper.getInstance(this).isSetupAccountCompleted() + " is all iap completed:" + BillingAgent.isIapCompleted());
        // For premium or beta builds whose account setup is complete but whose last in-app
        // purchase is not, BillingAgent is initialized again to recheck the result.
        if ((AntiSpamEnv.isPremiumBuild() || AntiSpamEnv.isBetaBuild()) && !BillingAgent.isIapCompleted() && PreferenceHelper.getInstance(this).isSetupAccountCompleted()) {
            Logger.warn("Latest IAP is not completed, check the result again ...");
            BillingAgent.init(true, false);
        }
        updateDevStartMs = logTimeCost("BillingAgent.initIAP", updateDevStartMs);

        initParentalControls();
        logTimeCost("doAppLockInit", updateDevStartMs);

        return true;
    }

    private void initSecurityComponents() {
        //initialize PayGuard approved apps
        PayGuardDataLayer.getInstance().preloadApprovedApps();
        PayGuardDataLayer.getInstance().preloadHistory();
        BillingAppHelper.getInstance().refreshAll();
        long lastNoticeTm =  AppPrefs.getLastSafetynetTime();
        if (0 == lastNoticeTm) {
            // On the first run the last safetynet time is backdated by a random 0 to 9 days. For
            // example, 3 gives now minus 259200000 ms; the 1000L literal keeps the product in long
            // arithmetic.
            int randomDay = new Random().nextInt(10);
            Logger.error("safetynet random day:" + randomDay);
            AppPrefs.setLastSafetynetTime(System.currentTimeMillis() - (randomDay * 24 * 3600 * 1000L));
        }

        //check wifi security status in silent mode
        WifiSecurityStatus.checkWifiAsync(this);
        BillingAppHelper.getInstance().checkBillingApps();
    }

    /**
     * Deletes the direct children of res_files and then the directory itself. File.delete does not
     * remove non-empty directories, so a nested subdirectory leaves res_files in place; results
     * are only logged.
     */
    private void deleteResFiles() {
        File file = new File(ActivityUtil.getAppDataPath(this) + "res_files");

        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    boolean isSuccess = f.delete();
                    Logger.debug("Delete " + f.getAbsolutePath() + " return : " + isSuccess);
                }
            }
            boolean isSuccess = file.delete();
            Logger.debug("Delete " + file.getAbsolutePath() + " return : " + isSuccess);
        }
    }

    private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    private boolean initAuUpdate() {
        Logger.info("doAuInit");

        // delete some old pattern files from previous versions
        deleteOldPatternFiles();
        boolean auInit = MarsScanHelper.initializeModules(this);
        return auInit;
    }

    private boolean initAntiMalware() {
        Logger.info("doAntiMalwareInit");
        return MarsScanHelper.initScanModules();
    }

    /**
     * Deletes only regular files directly inside Library/pattern. Names starting with "msvpnaos."
     * are always removed, and names starting with "msothaos." only when
     * MarsScanHelper.isSupported() returns true. Delete results are ignored.
     */
    private void deleteOldPatternFiles() {
        File cfp = new File(ActivityUtil.getAppDataPath(this), "Library/pattern");
        if (cfp.exists() &&  cfp.isDirectory()) {
            File[] files = cfp.listFiles();
            if (files == null) {
                Logger.debug("listFiles return null");
            } else {
                for (File f : files) {
                    if (f.isFile()) {
                        if (f.getName().startsWith("msvpnaos.") ||
                                (MarsScanHelper.isSupported() && f.getName().startsWith("msothaos."))) {
                            Logger.debug("delete old pattern file " + f.getAbsolutePath());
                            f.delete();
                        }
                    }
                }
            }
        }
    }

    private boolean initWtp() {
        boolean wtpInitiated = ActionRunner.runAction(new WtpStartup());
        return wtpInitiated;
    }

    private boolean initUsageCount() {
        return ActionRunner.runAction(new CounterMigrationTask());
    }

    private boolean initAppManager() {
        // Depends on billingHelper having been created in initService before doAppInit started
        // this thread.
        AppManager.getInstance().init(billingHelper);
        return true;
    }

    private boolean initParentalControls() {
        return AppLockMonitor.startMonitorIfNeeded(getApplicationContext());
    }
    /**
     * The airplane-mode receiver is registered only above Android M, matching the SDK check that
     * unregisters it in onDestroy.
     */
    private boolean initAntiTheft() {
        registerBatteryReceiver();
        checkLdpWipe(); // broadcast a wipe request if one is pending
        checkLdpLock(); // broadcast a lock request if one is pending
        registerPhoneStateListener(this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(airplaneModeReceiver, intentFilter);
        }
        return true;
    }


    private void checkLdpWipe() {
        AppPrefs.init(this);
        boolean isNeedWipe = AppPrefs.getNeedWipe();
        Logger.debug("LDP isNeedWipe : " + isNeedWipe);
        if (isNeedWipe) {
            Intent intent = new Intent("com.pelsavio.tmmssuite.WIPE");
            // The package name is added as a category on the wipe intent, and the same is done for
            // the lock intent.
            intent.addCategory(getPackageName());
            sendBroadcast(intent);
        }
    }

    private void checkLdpLock() {
        AppPrefs.init(this);
        boolean isLockedBySim = AppPrefs.isLockSim();  // if needed to check sim before doing lock
        boolean isLdpEnabled = FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.LOST_DEVICE_PROTECTION);  // if ldp function need turned on
        boolean isNeedLock = AppPrefs.isLocked();
        Logger.debug("LDP feature enabled : " + isLdpEnabled);
        Logger.debug("LDP locked by sim : " + isLockedBySim);
        Logger.debug("need lock:" + isNeedLock);
        // A lock is broadcast when a lock is pending and either lost device protection is enabled
        // or the lock is not tied to the SIM. For example, pending with protection off and
        // SIM-locked sends nothing; pending with protection off and not SIM-locked sends the
        // broadcast.
        if (((isLdpEnabled) || (!isLockedBySim)) && (isNeedLock)) {
            Intent intent = new Intent("com.pelsavio.tmmssuite.LOCK");
            intent.addCategory(getPackageName());
            sendBroadcast(intent);
        }
    }


    private boolean initSharedPreferences() {
        SharedPreferenceControl.init(getApplicationContext());
        return true;
    }

    private boolean receiversRegistered = false;

    /**
     * The foreground notification is started before the isDelayed check, so a service started with
     * startForegroundService always calls startForeground. With isDelayed true nothing else
     * happens; isStartedFromApp only changes the log line.
     */
    public void startInit(final boolean isDelayed, final boolean isStartedFromApp) {
        //make sure foreground service always started even if the init is delayed.
        if (ActivityUtil.isAndroidOOrLater() && ActivityUtil.isForegroundServiceNeeded(this)) {
            startForegroundNotification();
        }

        if (isDelayed) {
            // nothing to do now
        } else {
            if (isStartedFromApp) {
                Logger.debug("MainService", "init main service from Application");
            } else {
                Logger.debug("MainService", "init main service from MainService");
            }

            initService();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        Logger.error("MainService", "onBind");
        // Returns null, so clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {

        Logger.error("MainService", "onCreate");
        super.onCreate();
        // mainService started, we delay startInit if all plugins are not initialized
        startInit(!TmmsSuiteConsumerApplication.isMainServiceReady && !TmmsSuiteConsumerApplication.mainServiceTimedOut, false);
        instance = this;
    }

    @Override
    public void onDestroy() {
        Logger.error("MainService", "onDestroy");
        super.onDestroy();
        instance = null;
        // All four unregistrations share one catch, so an exception from an earlier call skips the
        // ones after it.
        try {
            unregisterBatteryReceiver();
            unregisterReceiver(screenReceiver);
            unregisterReceiver(networkChangeReceiver);
            WTPService.unregisterStatusReceiver(this, a11yStatusReceiver);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            // unregisterReceiver throws IllegalArgumentException for receivers that were never
            // registered, which this catch absorbs.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && airplaneModeReceiver != null) {
                unregisterReceiver(airplaneModeReceiver);
            }

            if (ActivityUtil.isAndroidOOrLater()) {
                if (registeredReceivers != null) {
                    ReceiverRegistrar.unregister(this, registeredReceivers);
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.error("Receiver not registered");
        }
        // Runs outside both try blocks, after the receivers have been handled.
        unregisterPhoneStateListener(this);
        BillingAgent.dispose();
        AppManager.getInstance().release();

        AppLockMonitor.getInstance().unregisterListener();
    }
    
    /**
     * Filled asynchronously by the ReceiverRegistrar callback; null if the registration never
     * completed, in which case onDestroy skips unregistering.
     */
    private List<BroadcastReceiver> registeredReceivers;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.error("MainService", "onStartCommand: " + startId);
        // mainService started, we delay startInit if all plugins are not initialized
        startInit(!TmmsSuiteConsumerApplication.isMainServiceReady && !TmmsSuiteConsumerApplication.mainServiceTimedOut, false);
        // START_STICKY asks the system to recreate the service after it is killed; the recreated
        // service passes through startInit again.
        return START_STICKY;
    }

}
