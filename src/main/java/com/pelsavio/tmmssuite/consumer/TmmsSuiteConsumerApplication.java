/*
 * Sets up the application process. The constructor fills static settings before anything else
 * runs, populateMap and getActions give the base class its build data and start-up actions, and
 * onCreate does the real start-up work only when the process is the main one. On that path it
 * registers local receivers, starts the main service and records the OS version history. When the
 * stored app version differs from the current one, it also runs upgrade tasks. It then starts a
 * handler that polls isMainServiceReady every 100 ms before calling MainService.startInit.
 * countScanRisks is static and works only through the scan stores and AppPrefs, so it can be
 * called with any Context.
 */
package com.pelsavio.tmmssuite.consumer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pelsavio.androidmup.MupAgent;
import com.pelsavio.androidmup.MupConsts;
import com.pelsavio.optimizer.report.SaverStore;
import com.pelsavio.optimizer.service.OptimizerService;
import com.pelsavio.optimizer.settings.Settings2;
import com.pelsavio.tmmssuite.PlaceholderUtils;
import com.pelsavio.tmmssuite.alarmcheck.AlarmScheduler;
import com.pelsavio.tmmssuite.antimalware.MarsScanHelper;
import com.pelsavio.tmmssuite.antimalware.db.ScanLogDbHelper;
import com.pelsavio.tmmssuite.antimalware.pattern.MarsConfig;
import com.pelsavio.tmmssuite.antimalware.pattern.MarsResultStore;
import com.pelsavio.tmmssuite.antimalware.scan.MalwareScanDatabase;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antitheft.receiver.AntitheftReceiver;
import com.pelsavio.tmmssuite.consumer.license.billing.BillingReceiver;
import com.pelsavio.tmmssuite.consumer.scanhistory.AppForegroundTracker;
import com.pelsavio.tmmssuite.consumer.scanhistory.ScanRecordMigrator;
import com.pelsavio.tmmssuite.consumer.service.GetLicenseBroadcastReceiver;
import com.pelsavio.tmmssuite.consumer.service.TmmsBootReceiver;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.app.BaseApplication;
import com.pelsavio.tmmssuite.core.app.Contract;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.email.SecondaryEmailStore;
import com.pelsavio.tmmssuite.ext.wtp.AlertAppRegistry;
import com.pelsavio.tmmssuite.f.a.ProductPropertiesSetup;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.service.pmac.PmacMessageReceiver;
import com.pelsavio.tmmssuite.supporttool.logcollect.CrashLogCollector;
import com.pelsavio.tmmssuite.supporttool.util.FileUtil;
import com.pelsavio.tmmssuite.supporttool.util.LogConfig;
import com.pelsavio.tmmssuite.tracker.AppLockState;
import com.pelsavio.tmmssuite.tracker.AppsFlyerTracker;
import com.pelsavio.tmmssuite.tracker.FacebookTracker;
import com.pelsavio.tmmssuite.update.UpdateItemAction;
import com.pelsavio.tmmssuite.updateproduct.ProductUpdateNotifier;
import com.pelsavio.tmmssuite.updateproduct.UpdateProductService;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.CrashHandler;
import com.pelsavio.watchdog.WatchDogManager;
import com.pelsavio.watchdog.WatchDogService;
import com.pelsavio.vpn.mup.MupInterfaceImpl;

import java.util.HashMap;

public class TmmsSuiteConsumerApplication extends BaseApplication implements Contract {
    /**
     * Counts the retryHandler polls made while the main service is not ready; it is reset to 0
     * when polling gives up.
     */
    private static int retryCount = 0;
    /**
     * This class only reads this flag; retryHandler checks it on each tick to decide whether to
     * keep waiting.
     */
    public static boolean isMainServiceReady = false;
    /**
     * Set to true when retryHandler stops after its tenth retry; nothing in this class sets it
     * back to false.
     */
    public static boolean mainServiceTimedOut = false;
    private com.c.a.b_2 billingClient;

    /**
     * Returns true only when the text before the first dot is exactly "5": "5.2.1" splits to
     * ["5","2","1"] and gives true, "15.0" gives false, and a null or empty string gives false.
     */
    private boolean isOldVersion(String appVersion) {
        boolean isOldVer = false;
        if (!TextUtils.isEmpty(appVersion)) {
            Logger.debug("oldVersion = " + appVersion);
            String[] versionParts = appVersion.split("\\.");
            if (versionParts == null || versionParts[0] == null) {
                return isOldVer;
            }
            String main = versionParts[0];
            Logger.debug("main version = " + main);
            if ("5".equals(main)) {
                isOldVer = true;
            }
        }
        return isOldVer;
    }

    /**
     * The flag is cleared before the thread starts, so the full recount runs at most once while
     * the flag stays false.
     */
    private void updateScanCounts() {
        if (AppPrefs.isFirstUpdateData()) {
            AppPrefs.setIsFirstUpdateData(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    countScanRisks(getApplicationContext());
                }
            }).start();
        }
    }

    /**
     * Counts the scan risks into AppPrefs: the total at the protect level and the count of each
     * level, which a level change reads. At the first start and after each scan (ScanAgent).
     */
    public static void countScanRisks(Context context) {
        MalwareScanDatabase scanDatabase = MalwareScanDatabase.getInstance(context);
        MarsResultStore resultStore = MarsResultStore.getInstance(context);
        Cursor cursor = null;
        try {
            // Rows from the malware database make up the base high-risk count; every level also
            // starts from this value.
            Cursor threats = scanDatabase.query(false);
            int count = threats.getCount();
            threats.close(); // now counted after every scan too
            cursor = resultStore.queryScanRecords();
            if (cursor != null) {
                // Counts are cumulative: medium includes high, low includes medium and high.
                int mediumCount = count;
                int lowCount = count;
                while (cursor.moveToNext()) {
                    int privacyLevel = ActivityUtil.getInt(cursor, "MarsPrivacyRiskLevel");
                    int vulnerabilityLevel = ActivityUtil.getInt(cursor, "MarsVulnerabilityLevel");
                    if (privacyLevel == 3 || vulnerabilityLevel == 3) {
                        lowCount++;
                        mediumCount++;
                        count++;
                    } else if (privacyLevel == 2) {
                        lowCount++;
                        mediumCount++;
                    } else if (privacyLevel > 0 || vulnerabilityLevel > 0) {
                        lowCount++;
                    }
                }
                // Protect level 1 stores the low total, level 2 stores the medium total, and any
                // other value stores the high count.
                int scanProtectLevel = AppPrefs.getScanProtectLevel();
                if (scanProtectLevel == 1) {
                    AppPrefs.setScanTotalRisks(lowCount);
                } else if (scanProtectLevel == 2) {
                    AppPrefs.setScanTotalRisks(mediumCount);
                } else {
                    AppPrefs.setScanTotalRisks(count);
                }
                AppPrefs.setScanHighRisks(count);
                AppPrefs.setScanMediumRisks(mediumCount);
                AppPrefs.setScanLowRisks(lowCount);
            } else {
                Logger.error("error happened when query privacy and vulnerability info.");
            }
        } catch (IllegalStateException e3) {
            Logger.error("Get job from database " + e3);
        } catch (SQLiteCantOpenDatabaseException e4) {
            Logger.error("SQLiteCantOpenDatabaseException " + e4);
        } finally {
            // Only the result-store cursor can still be open here, because the threats cursor is
            // closed right after it is counted.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Retries up to 10 times while the main service is not ready, then notifies it anyway.
    private static Handler retryHandler = new Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!TmmsSuiteConsumerApplication.isMainServiceReady) {
                if (TmmsSuiteConsumerApplication.retryCount < 10) {
                    TmmsSuiteConsumerApplication.retryCount = TmmsSuiteConsumerApplication.retryCount + 1;
                    TmmsSuiteConsumerApplication.retryHandler.sendEmptyMessageDelayed(1, 100);
                } else {
                    TmmsSuiteConsumerApplication.retryCount = 0;
                    TmmsSuiteConsumerApplication.mainServiceTimedOut = true;
                    TmmsSuiteConsumerApplication.notifyMainService();
                }
            } else {
                TmmsSuiteConsumerApplication.notifyMainService();
            }
            return true;
        }
    });

    /**
     * Does nothing when MainService has no instance yet, so a poll that runs too early has no
     * effect.
     */
    private static void notifyMainService() {
        MainService instance = MainService.getInstance();
        if (instance != null) {
            instance.startInit(false, true);
        }
    }

    /**
     * Registers four local receivers only on devices with telephony. Each filter adds the package
     * name as a category, so only local broadcasts that carry that category are delivered.
     */
    private void registerReceivers() {
        if (ActivityUtil.hasTelephony()) {
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelsavio.tmmssuite.ConfirmCommandRequest.succ");
            intentFilter.addCategory(getPackageName());
            instance.registerReceiver(new AntitheftReceiver(), intentFilter);
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelsavio.tmmssuite.SetLicenseRequest.succ");
            intentFilter.addAction("com.pelsavio.tmmssuite.IAPUnCompleted");
            intentFilter.addCategory(getPackageName());
            instance.registerReceiver(new BillingReceiver(), intentFilter);
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelsavio.tmmssuite.GetLicenseRequest.succ");
            intentFilter.addAction("com.pelsavio.tmmssuite.GetLicenseRequest.erro");
            intentFilter.addCategory(getPackageName());
            instance.registerReceiver(new GetLicenseBroadcastReceiver(), intentFilter);
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelsavio.tmmssuite.GetPopupByDeviceRequest.succ");
            intentFilter.addCategory(getPackageName());
            instance.registerReceiver(new PmacMessageReceiver(), intentFilter);
        }
    }

    @Override
    protected Contract getContract() {
        return this;
    }

    @Override
    protected void populateMap(DataMap map) {
        super.populateMap(map);
        ActionRunner.runAction(new MarsConfig());
        map.set(AppKeys.buildNumberKey, Integer.valueOf(Integer.parseInt("2033")));
        map.set(AppKeys.fullVersionKey, AppVersion.getVersion() + "." + map.get(AppKeys.buildNumberKey));
        map.set(AppKeys.fakeContext, getApplicationContext());
    }

    /**
     * At start the update engine's files, with the product's update properties, are deployed; no
     * boot actions are listed: the rest of the start-up work runs in onCreate.
     */
    @Override
    public String[] getActions(String phase) {
        // Any phase other than "ACTION_APP_INIT" gets an empty array rather than null.
        return "ACTION_APP_INIT".equals(phase) ? new String[]{ProductPropertiesSetup.class.getName(),
                UpdateItemAction.class.getName()} : new String[0];
    }

    @Override
    public String[] getExcludedPackages(String str) {
        return new String[0];
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }

    /**
     * Runs after every app version change; it only clears the scan caches, on a background thread.
     */
    void runPostUpgradeScan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MarsScanHelper.clearCaches(TmmsSuiteConsumerApplication.this.getApplicationContext());
            }
        }).start();
    }

    /**
     * Runs when the process creates the Application, so these static settings are in place before
     * attachBaseContext and onCreate.
     */
    public TmmsSuiteConsumerApplication() {
        ActionRunner.name = "com.pelsavio.tmmspersonal.tm";
        AntiSpamEnv.setScanAuthority("com.pelsavio.tmmspersonal.tm.provider.scan");
        AntiSpamEnv.setUpdateAuthority("com.pelsavio.tmmspersonal.tm.provider.update");
        Logger.setEnabled(true);
        Logger.setMinLevelOrdinal(3);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All the start-up work below runs only when this check returns false.
        if (!com.c.a.a_2.a((Context) this)) {
            this.billingClient = com.c.a.a_2.a(this);
            Logger.debug("call onCreate()");
            String packageName = getPackageName();
            Logger.warn("Main process name:" + packageName);
            String processName = ActivityUtil.getProcessName(this, android.os.Process.myPid());
            Logger.warn("Current process name:" + processName);
            // AppPrefs is initialised in every process, before the main-process check.
            AppPrefs.init(getApplicationContext());
            // A null package or process name is treated as the main process; secondary processes
            // skip the rest of the start-up.
            if (packageName == null || processName == null || processName.equals(packageName)) {
                AppForegroundTracker.init(this);
                CrashHandler.getInstance().init(getApplicationContext());
                com.a.a.a_2.a(this);
                // The first-start timestamp is written only while it reads 0, so later starts keep
                // the original time.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppPreferences appPreferences = AppPreferences.getInstance();
                        if (appPreferences.get(AppPreferences.firstStartUpTimestamp).longValue() == 0) {
                            appPreferences.put(AppPreferences.firstStartUpTimestamp, Long.valueOf(System.currentTimeMillis()));
                        }
                    }
                }).start();
                AppsFlyerTracker.initialize(this);
                FacebookTracker.activateApp(this);
                HashMap<String, String> mupInfo = new HashMap<String, String>();
                mupInfo.put(MupConsts.AGENT_PKG_NAME, "com.pelsavio.mup");
                mupInfo.put(MupConsts.APP_VERSION, AppVersion.getVersion());
                mupInfo.put(MupConsts.VID, ServiceConfig.getVID(this));
                MupAgent.init(this, mupInfo, new MupInterfaceImpl(this));
                registerReceivers();
                Context applicationContext = getApplicationContext();
                AntiSpamEnv.init(applicationContext);
                PreferenceHelper instance = PreferenceHelper.getInstance(getApplicationContext());
                // A refusal to start the service is only logged, and the later polling still calls
                // MainService.getInstance.
                try {
                    MainService.start3(this);
                } catch (IllegalStateException e) {
                    Logger.error("Not allowed to start main service Intent");
                }
                // When the previous run crashed, the debug logs are collected into an archive off
                // the main thread.
                if (AppPrefs.isTmmsCrashed()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FileUtil.prepareLogDir(false);
                            LogConfig.init(TmmsSuiteConsumerApplication.this);
                            CrashLogCollector crashLogCollector = new CrashLogCollector();
                            crashLogCollector.setContext(TmmsSuiteConsumerApplication.this);
                            crashLogCollector.save(102);
                            Logger.debug("finish save crash debug log file to zip");
                        }
                    }).start();
                }
                ServiceConfig.initString(getApplicationContext());
                // Keeps a comma-separated history of SDK levels. "26,28" with SDK 29 becomes
                // "26,28,29", the same SDK leaves it unchanged, and an empty value becomes just
                // "29".
                String androidOsVersion = instance.getAndroidOsVersion();
                String sdkVersion = Integer.toString(Build.VERSION.SDK_INT);
                if (TextUtils.isEmpty(androidOsVersion)) {
                    instance.setAndroidOsVersion(sdkVersion);
                    Logger.info("android os version:" + sdkVersion);
                } else {
                    String[] versions = androidOsVersion.split(",");
                    int length = versions.length;
                    // Splitting a string made only of commas gives an empty array; the last entry
                    // is then "" and the current SDK is appended.
                    String lastVersion = length >= 1 ? versions[length - 1] : "";
                    if (!sdkVersion.equals(lastVersion)) {
                        String upgradedVersions = androidOsVersion + "," + sdkVersion;
                        instance.setAndroidOsVersion(upgradedVersions);
                        Logger.info("android os upgrade version:" + upgradedVersions);
                    }
                }
                // The stored version is the one recorded at the last start, so a mismatch means an
                // install or an upgrade.
                String currentVersion = AppVersion.getVersion();
                String version = instance.version();
                AppPrefs.init(this);
                if (!currentVersion.equals(version)) {
                    AppLockState.saveLockTimeFallback(getApplicationContext(), System.currentTimeMillis());
                    // An empty stored version means no earlier version was recorded, so the
                    // upgrade-only steps are skipped. The version is still saved and the caches
                    // are still cleared.
                    if (!TextUtils.isEmpty(version)) {
                        AlertAppRegistry.updateWebProtection(version);
                        AppPrefs.markTrackUpgrade();
                        UpdateProductService.cleanStaleApks(getApplicationContext());
                        AppPrefs.markNotFirstUse();
                        AppPrefs.setSystemTunerShortcutTipAutoShown(false);
                        // Old scan records are migrated off the main thread; the Void parameters
                        // are not used.
                        if (ScanRecordMigrator.isLegacyVersion(version)) {
                            new AsyncTask<Void, Void, Boolean>() {
                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    ScanRecordMigrator.migrateAll(TmmsSuiteConsumerApplication.this.getApplicationContext());
                                    return Boolean.valueOf(true);
                                }
                            }.execute(new Void[]{null, null});
                        }
                        ScanLogDbHelper.triggerUpgrade();
                        // Checks the previous version, not the current one, and restarts Mpa only
                        // for a "5.x" upgrade.
                        if (isOldVersion(version)) {
                            MpaFeedbackManager.stopMpa(getApplicationContext());
                            MpaFeedbackManager.startMpa(getApplicationContext());
                        }
                    }
                    // The new version is saved after the upgrade steps, so the next start does not
                    // repeat them.
                    instance.setVersion(currentVersion);
                    runPostUpgradeScan();
                    WatchDogManager.forceUpdate = true;
                    NetworkJobManager jobManager = NetworkJobManager.getInstance(getApplicationContext());
                    if (jobManager.isLogin4Eariler()) {
                        jobManager.setFinishRegister(true);
                        jobManager.startGetLicense(true);
                    }
                    if (jobManager.isLogin()) {
                        jobManager.startChangeSuperKey(true);
                        jobManager.startSyncPasword(true);
                        instance.setEulaAccepted(true);
                    }
                    // Recounts the scan risks only when AppPrefs still has the first-update flag
                    // set.
                    updateScanCounts();
                }
                // Starts polling for the main service; see retryHandler for the timing.
                retryHandler.sendEmptyMessageDelayed(1, 100);
                // Both scan states are reset to "Quit" on every main-process start. commit writes
                // synchronously before the next step.
                SharedPreferences sharedPreferences = getSharedPreferences("SCAN_AU_SHARED", 0);
                sharedPreferences.edit().putString("KEY_REALTIME_SCAN_STATUS", "Quit").commit();
                sharedPreferences.edit().putString("KEY_MANUAL_SCAN_STATUS", "Quit").commit();
                NetworkJobManager networkJobManager = NetworkJobManager.getInstance(this);
                // The update alarm, the service start and the license notice are set up only after
                // the EULA has been accepted.
                if (networkJobManager != null && instance.getEulaAccepted()) {
                    TmmsBootReceiver.initService(getApplicationContext(), networkJobManager, "tmms start");
                    TmmsBootReceiver.registerUpdateAlarm(getApplicationContext(), networkJobManager);
                    AlarmScheduler.scheduleLicenseNotice(getApplicationContext());
                }
                // Clears any product-update notifications left over from an earlier run.
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService("notification");
                notificationManager.cancel(ProductUpdateNotifier.UPDATING_NOTIFICATION_ID);
                notificationManager.cancel(ProductUpdateNotifier.RESULT_NOTIFICATION_ID);
                // From API 21 the job service is started; older releases launch the watchdog
                // service instead.
                if (Build.VERSION.SDK_INT >= 21) {
                    try {
                        JobScheduleService.startJobService(getApplicationContext());
                    } catch (IllegalStateException e2) {
                        Logger.error("Not allowed to start service Intent");
                    }
                } else {
                    WatchDogService.launch(getApplicationContext());
                }
                // When the license has expired, device-admin rights are removed at each start.
                if (LicenseManager.isExpired(getApplicationContext())) {
                    DeviceAdminHelper.removeAdmin(this);
                }
                // Runs once per install. It adds the first Google account name when the accounts
                // permission is granted and an account exists; otherwise it adds the literal
                // "fake1".
                if (!AppPrefs.isEmailEditState()) {
                    AccountManager accountManager = AccountManager.get(getApplicationContext());
                    SecondaryEmailStore secondaryEmailStore = new SecondaryEmailStore(getApplicationContext());
                    if (ActivityCompat.checkSelfPermission(this, "android.permission.GET_ACCOUNTS") == 0) {
                        Account[] accountsByType = accountManager.getAccountsByType("com.google");
                        if (accountsByType.length != 0) {
                            secondaryEmailStore.addEmail(accountsByType[0].name);
                        } else {
                            secondaryEmailStore.addEmail("fake1");
                        }
                    } else {
                        secondaryEmailStore.addEmail("fake1");
                    }
                    AppPrefs.setEmailEditState(true);
                }
                // Optimizer settings and store are initialised before OptimizerService can be
                // started below.
                Settings2.init(getApplicationContext());
                SaverStore.init(getApplicationContext());
                try {
                    // OptimizerService starts only after the EULA has been accepted; a refused
                    // start is only logged.
                    if (instance.getEulaAccepted()) {
                        getApplicationContext().startService(new Intent(applicationContext, OptimizerService.class));
                    }
                } catch (IllegalStateException e3) {
                    Logger.error("Not allowed to start service Intent");
                }
                BluetoothAdapter.getDefaultAdapter();
                // Notification channels exist only on Android O and later, so they are created
                // only there.
                if (ActivityUtil.isAndroidOOrLater()) {
                    ActivityUtil.createNotificationChannel(this, "TMMS_NOTIFICATION_CHANNEL");
                    ActivityUtil.createNotificationChannel(this, "TMMS_ONGOING_NOTIFICATION_CHANNEL");
                }
                PlaceholderUtils.initContext(applicationContext);
            }
        }
    }
}
