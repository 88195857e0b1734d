package com.pelsavio.tmmssuite.service.pmac;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.standin.StandInBackEnd;
import com.pelsavio.tmmssuite.service.JobStore;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.service.fcm.FcmService;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/** A PMAC popup pushed to the phone shows a notification; tapped, it opens its URL and reports the click. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PmacNotificationTapTest {
    private StandInBackEnd backEnd;

    @Before
    @After
    public void forgetTheJobs() throws Exception { // the app's singletons outlive a test's Application
        for (Class<?> c : new Class<?>[] {NetworkJobManager.class, JobStore.class, PreferenceHelper.class, LocalBroadcastManager.class}) {
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
        if (backEnd != null) {
            backEnd.stop();
        }
    }

    /** Runs the network jobs the app starts until done. */
    private static void runJobsUntil(Application app, Callable<Boolean> done) throws Exception {
        NetworkCommunicationService network = Robolectric.buildService(NetworkCommunicationService.class).create().get();
        for (long end = System.currentTimeMillis() + 10000; !done.call()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(NetworkCommunicationService.class.getName())) {
                    network.onStartCommand(started, 0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tappedRenewNotificationOpensItsUrlAndReportsTheClick() throws Exception {
        backEnd = StandInBackEnd.start(0);
        ReflectionHelpers.<Map<String, Boolean>>getStaticField(ShadowPackageManager.class, "systemFeatureList")
                .put(PackageManager.FEATURE_TELEPHONY, true);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ServiceConfig.SETTINGS_PREF, Context.MODE_PRIVATE).edit()
                .putString(ServiceConfig.BASE_URL_KEY, backEnd.baseUrl()).commit();
        ServiceConfig.initString(app);
        NetworkJobManager jobs = NetworkJobManager.getInstance(app); // signed in: the app takes pushes only then
        jobs.setLoginInfo("auth-1", "user@example.com", "");
        jobs.setFinishRegister(true);
        jobs.setLicenseInfo(new NetworkJobManager.LicenseInformation("0", "F",
                String.valueOf(System.currentTimeMillis() / 1000 + 86400), "Y"));
        String popup = new JSONObject().put("NOTIFICATION_BAR_TXT", "Renew your protection")
                .put("NOTIFICATION_ACTION", "RENEW").put("URL", "http://store.example/renew?id=1")
                .put("FEEDBACK_URL_CLICK", backEnd.baseUrl() + "/PMAC/feedback?click=1").toString();
        backEnd.queueCommand("tx-1", "PMAC", "");
        backEnd.queuePopup("tx-1", "renew", Base64.encodeToString(popup.getBytes("UTF-8"), Base64.NO_WRAP));
        Robolectric.buildService(FcmService.class).create().get()
                .onMessageReceived(new RemoteMessage("push", Collections.singletonMap("transactionid", "tx-1")));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runJobsUntil(app, () -> shadowOf(nm).getNotification(PmacMessage.NOTIFICATION_ID) != null);

        Notification shown = shadowOf(nm).getNotification(PmacMessage.NOTIFICATION_ID);
        Robolectric.buildActivity(TrackedLauncher.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://store.example/renew?id=1&SN=" + NetworkJobManager.getInstance(app).getLatestAK(),
                opened.getDataString());
        runJobsUntil(app, () -> !backEnd.recorded("PmacFeedback").isEmpty());
        assertEquals("click=1", backEnd.recorded("PmacFeedback").get(0).getString("query"));
    }
}
