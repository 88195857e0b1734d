package com.pelsavio.tmmssuite.consumer.antitheft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.pelsavio.standin.StandInBackEnd;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.JobStore;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.NetworkCommunicationService;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.service.fcm.FcmService;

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

/** A lost-device command pushed to a signed-in phone with Locate device on, through the app as it starts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LostDeviceCommandTest {
    private StandInBackEnd backEnd;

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

    @Test
    public void aPushedLocateSendsThePhonesLocation() throws Exception {
        backEnd = StandInBackEnd.start(0);
        // a phone with telephony, before the app starts (the app listens for commands only there)
        ReflectionHelpers.<Map<String, Boolean>>getStaticField(ShadowPackageManager.class, "systemFeatureList")
                .put(PackageManager.FEATURE_TELEPHONY, true);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ServiceConfig.SETTINGS_PREF, Context.MODE_PRIVATE).edit()
                .putString(ServiceConfig.BASE_URL_KEY, backEnd.baseUrl()).commit();
        ServiceConfig.initString(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NetworkJobManager jobs = NetworkJobManager.getInstance(app);
        jobs.setLoginInfo("auth-1", "user@example.com", "");
        jobs.setAccount("user@example.com");
        jobs.setFinishRegister(true);
        jobs.setLicenseInfo(new NetworkJobManager.LicenseInformation("0", "F",
                String.valueOf(System.currentTimeMillis() / 1000 + 86400), "Y"));
        AppPrefs.init(app);
        AppPrefs.setLocate(true);

        backEnd.queueCommand("tx-1", "LOCATE", "");
        Robolectric.buildService(FcmService.class).create().get()
                .onMessageReceived(new RemoteMessage("push", Collections.singletonMap("transactionid", "tx-1")));
        NetworkCommunicationService network = Robolectric.buildService(NetworkCommunicationService.class).create().get();
        for (long end = System.currentTimeMillis() + 10000; backEnd.recorded("UpdateLocation").isEmpty()
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) { // the network jobs the app starts
                if (started.getComponent().getClassName().equals(NetworkCommunicationService.class.getName())) {
                    network.onStartCommand(started, 0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (!shadowOf(location).getLocationUpdateListeners().isEmpty()) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(25.033);
                fix.setLongitude(121.5654);
                fix.setAccuracy(10);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(location).simulateLocation(fix);
            }
        }

        JSONObject sent = backEnd.recorded("UpdateLocation").get(0).getJSONObject("Location");
        assertEquals("25.033", sent.getString("Latitude"));
        assertEquals("121.5654", sent.getString("Longitude"));
        assertEquals("LOCATE", backEnd.recorded("AcceptedCommand").get(0).getString("Command"));
    }
}
