package com.pelsavio.tmmssuite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.optimizer.settings.Settings2;
import com.pelsavio.standin.StandInBackEnd;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.consumer.service.InfoSyncMessage;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.service.fcm.FcmService;
import com.pelsavio.tmmssuite.service.fcm.RegistrationAgent;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The network job queue (NetworkJobManager, NetworkCommunicationService, JobFactory, the jobs)
 * against the stand-in back end on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkJobQueueTest {
    private Application context;
    private StandInBackEnd backEnd;
    private NetworkCommunicationService service;
    private NetworkJobManager manager;
    private final List<Intent> results = new CopyOnWriteArrayList<Intent>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            results.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[] { NetworkJobManager.class, JobStore.class, PreferenceHelper.class }) {
            Field instance = c.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        NetworkJobManager.resetBackoffMs();
        context = RuntimeEnvironment.getApplication();
        ActionRunner.setDataMap(new DataMap());
        ActionRunner.putValue(AppKeys.appContextKey, (Context) context);
        Settings2.init(context);
        backEnd = StandInBackEnd.start(0);
        pointAt(backEnd.baseUrl());
        setNetwork(true);
        service = Robolectric.buildService(NetworkCommunicationService.class).create().get();
        manager = NetworkJobManager.getInstance(context);
    }

    @After
    public void tearDown() {
        backEnd.stop();
    }

    private void pointAt(String baseUrl) {
        context.getSharedPreferences(ServiceConfig.SETTINGS_PREF, Context.MODE_PRIVATE).edit()
                .putString(ServiceConfig.BASE_URL_KEY, baseUrl).commit();
        ServiceConfig.initString(context);
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void signIn() {
        manager.setLoginInfo("auth-1", "account-1", "");
        manager.setLicenseInfo(new NetworkJobManager.LicenseInformation("0", "T", "0", "N"));
    }

    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(context.getPackageName());
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /** Hands the started intents to the service and waits until the condition holds (10 s at most). */
    private void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Intent started;
            while ((started = shadowOf(context).getNextStartedService()) != null) {
                if (started.getComponent().getClassName().equals(NetworkCommunicationService.class.getName())) {
                    service.onStartCommand(started, 0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Intent awaitResult(final String action) throws Exception {
        runUntil(() -> result(action) != null);
        return result(action);
    }

    private Intent result(String action) {
        for (Intent intent : results) {
            if (intent.getAction().equals(action)) {
                return intent;
            }
        }
        return null;
    }

    private static Object value(Intent intent) {
        return JobResult.getJobResult(intent.getExtras()).result;
    }

    private List<JSONObject> awaitRecorded(final String name) throws Exception {
        runUntil(() -> !backEnd.recorded(name).isEmpty());
        return backEnd.recorded(name);
    }

    @Test
    public void licenceRefusalReachesTheScreenAndEndsTheJob() throws Exception {
        signIn();
        listen("com.pelsavio.tmmssuite.GetLicenseRequest.erro");
        String jobID = manager.startGetLicense(false);

        Intent error = awaitResult("com.pelsavio.tmmssuite.GetLicenseRequest.erro");

        assertEquals(Integer.valueOf(StandInBackEnd.NO_LICENSE), value(error));
        assertEquals("auth-1", backEnd.recorded("GetLicense").get(0).getString("AuthKey"));
        assertFalse(service.jobStore.hasJob(jobID));
    }

    @Test
    public void jobWhoseArgumentsCouldNotBeStoredCountsAsAbsentAfterARestart() throws Exception {
        NetworkJobManager.JobArguments arguments = new NetworkJobManager.JobArguments();
        arguments.arguments = new Object[] { new Object() };
        service.jobStore.storeJob("job-n", "GetLicense", "status_waitretry", arguments);
        Field instance = JobStore.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);

        assertFalse(JobStore.getInstance(context).hasJob("job-n"));
    }

    @Test
    public void networkErrorFailsAJobThatMayNotRetryAndRetriesTheOtherAfterBackoff() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        pointAt("http://127.0.0.1:" + closed.getLocalPort());
        signIn();
        listen("com.pelsavio.tmmssuite.GetLicenseRequest.erro");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        String onceJob = manager.startGetLicense(false);
        assertEquals(1009, value(awaitResult("com.pelsavio.tmmssuite.GetLicenseRequest.erro")));
        assertFalse(service.jobStore.hasJob(onceJob));

        String retryJob = manager.startGetLicense(true);
        long start = System.currentTimeMillis();
        runUntil(() -> shadowOf(am).peekNextScheduledAlarm() != null);
        long due = shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs() - start;
        assertTrue("retry in about 2 min, was " + due, due >= 120000 && due < 130000);
        assertEquals(1, service.jobStore.getAllMemoryJobForStatus("status_waitretry").size());
        assertTrue(service.jobStore.hasJob(retryJob));
        assertEquals(1, results.size());

        pointAt(backEnd.baseUrl());
        PendingIntent retry = shadowOf(am).peekNextScheduledAlarm().operation;
        assertEquals(context.getPackageName(), shadowOf(retry).getSavedIntent().getPackage());
        retry.send();
        awaitRecorded("GetLicense");
    }

    @Test
    public void backoffDoublesFromTwoMinutesUpToAnHourAndResets() {
        long[] expected = { 120000, 240000, 480000, 960000, 1920000, 3600000, 3600000 };
        for (long ms : expected) {
            assertEquals(ms, NetworkJobManager.getBackoffMs());
        }
        NetworkJobManager.resetBackoffMs();
        assertEquals(120000, NetworkJobManager.getBackoffMs());
    }

    @Test
    public void withoutNetworkAJobWaitsAndRunsWhenTheNetworkReturns() throws Exception {
        signIn();
        listen("com.pelsavio.tmmssuite.GetLicenseRequest.erro", "com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.erro");
        setNetwork(false);
        manager.startGetLicense(true);
        runUntil(() -> !service.jobStore.getAllMemoryJobForStatus("status_waitnetwork").isEmpty());
        assertTrue(backEnd.recorded("GetLicense").isEmpty());

        String onceJob = manager.startGetActivateCodeInfo(false, "AK-1");
        assertEquals(1001, value(awaitResult("com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.erro")));
        assertFalse(service.jobStore.hasJob(onceJob));

        setNetwork(true);
        service.onStartCommand(new Intent("com.pelsavio.job.recovery.network"), 0, 1);
        awaitResult("com.pelsavio.tmmssuite.GetLicenseRequest.erro");
        assertEquals(1, backEnd.recorded("GetLicense").size());
    }

    @Test
    public void anEleventhBackgroundCallOfOneJobInAnHourIsDropped() throws Exception {
        signIn();
        for (int i = 0; i < 10; i++) {
            ServiceUtil.markRequestExecuteTimes(context, "com.pelsavio.tmmssuite.start.GetLicenseRequest");
        }
        final String jobID = manager.startGetLicense(true);
        runUntil(() -> !service.jobStore.hasJob(jobID));

        assertFalse(service.jobStore.hasJob(jobID));
        assertTrue(backEnd.recorded("GetLicense").isEmpty());
    }

    @Test
    public void anActionWithoutAJobClassIsDropped() throws Exception {
        NetworkJobManager.JobArguments arguments = new NetworkJobManager.JobArguments();
        arguments.arguments = new Object[] { Boolean.TRUE, "job-x" };
        manager.runJob(arguments, "com.pelsavio.tmmssuite.start.NoSuchRequest", "job-x");
        runUntil(() -> !service.jobStore.hasJob("job-x"));

        assertFalse(service.jobStore.hasJob("job-x"));
    }

    @Test
    public void pushCommandIsFetchedRunAndAcknowledged() throws Exception {
        signIn();
        backEnd.queueCommand("tx-1", "LICENSE", "");
        Map<String, String> data = new HashMap<String, String>();
        data.put("transactionid", "tx-1");
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(new RemoteMessage("push", data));

        JSONObject ack = awaitRecorded("AcceptedCommand").get(0);
        assertEquals("tx-1", ack.getString("TransactionID"));
        assertEquals("LICENSE", ack.getString("Command"));
        awaitRecorded("GetLicense");
    }

    @Test
    public void pushTokenGoesToThePushServerAndIsStoredOnceItHasIt() throws Exception {
        signIn();
        manager.startRegisterToGCM(false);
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        runUntil(() -> !scheduler.getAllPendingJobs().isEmpty());
        RegistrationAgent.onHandleIntent(context);
        final String token = FirebaseInstanceId.getInstance().getToken();

        assertEquals(token, awaitRecorded("RegisterDestinationID").get(0).getString("DestinationID"));
        runUntil(() -> token.equals(service.prefHelper.gcmRegistrationID()));
        assertEquals(token, service.prefHelper.gcmRegistrationID());
        assertFalse(service.jobStore.hasJob("registration_id_job_UI"));
    }

    @Test
    public void trialStartIsRefusedAndLeavesTheDeviceSignedOut() throws Exception {
        listen("com.pelsavio.GetAuthKeyForDeviceTrialRequest.erro");
        manager.startFakeSignIn(false);

        assertEquals(Integer.valueOf(StandInBackEnd.NO_ACCOUNT),
                value(awaitResult("com.pelsavio.GetAuthKeyForDeviceTrialRequest.erro")));
        assertFalse(manager.isActivated());
    }

    @Test
    public void refusedSignInReadsAsWrongAccountOrPassword() throws Exception {
        listen("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
        manager.startCreateCredential(false, "user@example.com", "secret");

        assertEquals(95000505, value(awaitResult("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")));
    }

    @Test
    public void pmacCommandBringsThePopupToANotificationAndReportsItsView() throws Exception {
        signIn();
        String popup = new JSONObject().put("NOTIFICATION_BAR_TXT", "Your protection ends soon")
                .put("NOTIFICATION_EXPAND_MSG", "Renew now").put("NOTIFICATION_ACTION", "GOTOURL")
                .put("URL", "http://store.example/renew").put("FEEDBACK_URL_VIEW", backEnd.baseUrl() + "/PMAC/feedback?view=popup-1")
                .toString();
        String content = android.util.Base64.encodeToString(popup.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
        backEnd.queueCommand("tx-2", "PMAC", "");
        backEnd.queuePopup("tx-2", "popup-1", content);
        listen("com.pelsavio.tmmssuite.GetPopupByDeviceRequest.succ");
        IntentFilter filter = new IntentFilter("com.pelsavio.tmmssuite.GetPopupByDeviceRequest.succ");
        filter.addCategory(context.getPackageName());
        LocalBroadcastManager.getInstance(context).registerReceiver(new com.pelsavio.tmmssuite.service.pmac.PmacMessageReceiver(), filter);
        service.onStartCommand(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("transactionid", "tx-2"), 0, 1);

        assertEquals(content, value(awaitResult("com.pelsavio.tmmssuite.GetPopupByDeviceRequest.succ")));
        assertEquals("popup-1", service.prefHelper.lastPopupName());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(34952));
        assertEquals("view=popup-1", awaitRecorded("PmacFeedback").get(0).getString("query"));
    }

    @Test
    public void upgradeCommandShowsTheNoticeThePmacServerGives() throws Exception {
        signIn();
        String url = PmacUpgrade.genPmacURL(context, service.prefHelper.locale(), service.prefHelper.pid());
        backEnd.queueUpgradeNotice(url.substring((backEnd.baseUrl() + "/PMAC/upgrade/").length()),
                "A new version is ready", "http://store.example/app");
        backEnd.queueCommand("tx-3", "UPGRADE", "");
        service.onStartCommand(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("transactionid", "tx-3"), 0, 1);

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        runUntil(() -> shadowOf(nm).getNotification(Notification4PMAC.PMAC_NOTIFICATION_ID) != null);
        assertEquals("A new version is ready",
                shadowOf(nm).getNotification(Notification4PMAC.PMAC_NOTIFICATION_ID).tickerText.toString());
        assertEquals("UPGRADE", awaitRecorded("AcceptedCommand").get(0).getString("Command"));
    }

    private Intent syncBroadcast() {
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (intent.getAction().equals("com.pelsavio.tmms.syncInfo")) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void pushedPasswordSyncStoresTheBackEndsPasswordAndHandsItToTheAccountsOtherApps() throws Exception {
        signIn();
        manager.setAccount("user@example.com");
        backEnd.setPassword("account-1", "hash-2");
        backEnd.queueCommand("tx-4", "PASSWORD", "");
        service.onStartCommand(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("transactionid", "tx-4"), 0, 1);

        runUntil(() -> syncBroadcast() != null);
        InfoSyncMessage sent = (InfoSyncMessage) syncBroadcast().getSerializableExtra("sync_info");
        assertEquals("hash-2", service.prefHelper.hashedPassword());
        assertEquals(context.getPackageName(), sent.getPackageName());
        assertEquals("hash-2", sent.getHashedPassword());
        assertEquals("account-1", sent.getHashedAccount());
    }

    /** Registers a receiver for the sync action on the context, as an app without the sync permission would. */
    private List<Intent> listenForSyncWithoutPermission() {
        final List<Intent> got = new CopyOnWriteArrayList<Intent>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("com.pelsavio.tmms.syncInfo"));
        return got;
    }

    /** Waits until the job sent its sync broadcast and ended, then delivers what was posted. */
    private InfoSyncMessage awaitSync(final String jobID) throws Exception {
        runUntil(() -> syncBroadcast() != null && !service.jobStore.hasJob(jobID));
        shadowOf(Looper.getMainLooper()).idle();
        return (InfoSyncMessage) syncBroadcast().getSerializableExtra("sync_info");
    }

    @Test
    public void syncedPasswordReachesNoAppWithoutTheSyncPermission() throws Exception {
        signIn();
        manager.setAccount("user@example.com");
        List<Intent> got = listenForSyncWithoutPermission();
        backEnd.setPassword("account-1", "hash-2");

        InfoSyncMessage sent = awaitSync(manager.startSyncPasword(false));
        assertEquals("hash-2", sent.getHashedPassword());
        assertTrue(got.isEmpty());
    }

    @Test
    public void changedSuperKeyIsStoredAndReachesNoAppWithoutTheSyncPermission() throws Exception {
        signIn();
        manager.setAccount("user@example.com");
        List<Intent> got = listenForSyncWithoutPermission();
        backEnd.setPassword("account-1", "hash-1");

        InfoSyncMessage sent = awaitSync(manager.startChangeSuperKey(false));
        assertNotNull(sent.getSuperKey());
        assertEquals(sent.getSuperKey(), service.prefHelper.superKey());
        assertTrue(got.isEmpty());
    }

    private void sync(String packageName, String hashedPassword, String superKey, String account) {
        Serializable message = NetworkCommunicationService.infoSyncHelper.infoSyncFactory(packageName, hashedPassword, superKey, account);
        service.onStartCommand(new Intent("com.pelsavio.tmms.syncInfo").putExtra("sync_info", message), 0, 1);
    }

    @Test
    public void syncFromAnotherAppOfTheAccountIsStoredAndOwnOrOtherAccountsSyncsAreOmitted() throws Exception {
        signIn();
        sync("com.pelsavio.other", "hash-3", null, "account-1");
        runUntil(() -> "hash-3".equals(service.prefHelper.hashedPassword()));
        sync(context.getPackageName(), "hash-own", null, "account-1");
        sync("com.pelsavio.other", "hash-x", null, "account-2");
        sync("com.pelsavio.other", null, "key-3", "account-1");
        runUntil(() -> "key-3".equals(service.prefHelper.superKey()));

        assertEquals("key-3", service.prefHelper.superKey());
        assertEquals("hash-3", service.prefHelper.hashedPassword());
    }

    @Test
    public void drsReportIsSentWithTheTokenJustIssued() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        manager.startDRSGetToken();

        JSONObject report = awaitRecorded("DRSReport").get(0);
        assertEquals("1.1", report.getString("version"));
        assertNotNull(report.getString("hashed_recognition_device_id"));
    }

    @Test
    public void drsTokenAnswerWithoutATokenIsReportedAndEndsTheJob() throws Exception {
        backEnd.route("/drs/no-token", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes("UTF-8"));
            exchange.close();
        });
        ServiceConfig.HTTPS_DRS_TOKEN_URL = backEnd.baseUrl() + "/drs/no-token";
        listen("com.pelsavio.tmmssuite.DRSTokenRequest.erro");
        NetworkJobManager.JobArguments arguments = new NetworkJobManager.JobArguments();
        arguments.arguments = new Object[] { Boolean.FALSE, "job-d" };
        manager.runJob(arguments, "com.pelsavio.tmmssuite.start.DRSTokenRequest", "job-d");

        assertEquals(1009, value(awaitResult("com.pelsavio.tmmssuite.DRSTokenRequest.erro")));
        assertFalse(service.jobStore.hasJob("job-d"));
    }

    @Test
    public void baseUrlSettingPointsEveryServerAtItAndUnsetKeepsTheirOwnHosts() {
        pointAt("http://127.0.0.1:8642");
        for (String url : new String[] { ServiceConfig.HTTP_UNI_URL, ServiceConfig.HTTP_OMEGA_URL, ServiceConfig.HTTP_TMPN_URL,
                ServiceConfig.HTTP_TMMS_URL, ServiceConfig.PMAC_URL_FORMAT, ServiceConfig.PMAC_SERVER,
                ServiceConfig.HTTPS_DRS_TOKEN_URL, ServiceConfig.HTTPS_DRS_REPORT_URL }) {
            assertTrue(url, url.startsWith("http://127.0.0.1:8642/"));
        }
        pointAt("");
        assertTrue(ServiceConfig.HTTP_UNI_URL, ServiceConfig.HTTP_UNI_URL.startsWith("https://uniservice.vendor.example/"));
        assertTrue(ServiceConfig.PMAC_SERVER.startsWith("https://pmacservice.vendor.example/"));
    }
}
