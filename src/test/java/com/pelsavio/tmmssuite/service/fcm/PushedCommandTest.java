package com.pelsavio.tmmssuite.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.standin.StandInBackEnd;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.JobStore;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.service.pmac.PmacMessage;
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

/** Commands pushed to a signed-in phone, through the app as it starts: a lost-device LOCATE, a PMAC popup. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushedCommandTest {
    private StandInBackEnd backEnd;
    private Application app;

    @Before
    @After
    public void forgetTheAccount() throws Exception { // the app's singletons outlive a test's Application
        for (Class<?> c : new Class<?>[] {NetworkJobManager.class, JobStore.class, PreferenceHelper.class, LocalBroadcastManager.class}) {
            ReflectionHelpers.setStaticField(c, "mInstance", null);
        }
        if (backEnd != null) {
            backEnd.stop();
        }
    }

    /** A phone with telephony (the app listens for commands only there), the app signed in and licensed. */
    private NetworkJobManager signedIn() throws Exception {
        backEnd = StandInBackEnd.start(0);
        ReflectionHelpers.<Map<String, Boolean>>getStaticField(ShadowPackageManager.class, "systemFeatureList")
                .put(PackageManager.FEATURE_TELEPHONY, true);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ServiceConfig.SETTINGS_PREF, Context.MODE_PRIVATE).edit()
                .putString(ServiceConfig.BASE_URL_KEY, backEnd.baseUrl()).commit();
        ServiceConfig.initString(app);
        NetworkJobManager jobs = NetworkJobManager.getInstance(app);
        jobs.setLoginInfo("auth-1", "user@example.com", "");
        jobs.setFinishRegister(true);
        jobs.setLicenseInfo(new NetworkJobManager.LicenseInformation("0", "F",
                String.valueOf(System.currentTimeMillis() / 1000 + 86400), "Y"));
        return jobs;
    }

    private void push(String command) throws Exception {
        backEnd.queueCommand("tx-1", command, "");
        Robolectric.buildService(FcmService.class).create().get()
                .onMessageReceived(new RemoteMessage("push", Collections.singletonMap("transactionid", "tx-1")));
    }

    /** Runs the network jobs the app starts, and each round's extra work, until done. */
    private void runJobsUntil(Callable<Boolean> done, Runnable eachRound) throws Exception {
        NetworkCommunicationService network = Robolectric.buildService(NetworkCommunicationService.class).create().get();
        for (long end = System.currentTimeMillis() + 10000; !done.call()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (started.getComponent().getClassName().equals(NetworkCommunicationService.class.getName())) {
                    network.onStartCommand(started, 0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            eachRound.run();
        }
    }

    @Test
    public void aPushedLocateSendsThePhonesLocation() throws Exception {
        signedIn().setAccount("user@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppPrefs.init(app);
        AppPrefs.setLocate(true);

        push("LOCATE");
        runJobsUntil(() -> !backEnd.recorded("UpdateLocation").isEmpty(), () -> {
            if (!shadowOf(location).getLocationUpdateListeners().isEmpty()) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(25.033);
                fix.setLongitude(121.5654);
                fix.setAccuracy(10);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(location).simulateLocation(fix);
            }
        });

        JSONObject sent = backEnd.recorded("UpdateLocation").get(0).getJSONObject("Location");
        assertEquals("25.033", sent.getString("Latitude"));
        assertEquals("121.5654", sent.getString("Longitude"));
        assertEquals("LOCATE", backEnd.recorded("AcceptedCommand").get(0).getString("Command"));
    }

    @Test
    public void tappedRenewNotificationOpensItsUrlAndReportsTheClick() throws Exception {
        signedIn();
        String popup = new JSONObject().put("NOTIFICATION_BAR_TXT", "Renew your protection")
                .put("NOTIFICATION_ACTION", "RENEW").put("URL", "http://store.example/renew?id=1")
                .put("FEEDBACK_URL_CLICK", backEnd.baseUrl() + "/PMAC/feedback?click=1").toString();
        backEnd.queuePopup("tx-1", "renew", Base64.encodeToString(popup.getBytes("UTF-8"), Base64.NO_WRAP));
        push("PMAC");
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runJobsUntil(() -> shadowOf(nm).getNotification(PmacMessage.NOTIFICATION_ID) != null, () -> { });

        Notification shown = shadowOf(nm).getNotification(PmacMessage.NOTIFICATION_ID);
        Robolectric.buildActivity(TrackedLauncher.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://store.example/renew?id=1&SN=" + NetworkJobManager.getInstance(app).getLatestAK(),
                opened.getDataString());
        runJobsUntil(() -> !backEnd.recorded("PmacFeedback").isEmpty(), () -> { });
        assertEquals("click=1", backEnd.recorded("PmacFeedback").get(0).getString("query"));
    }
}
