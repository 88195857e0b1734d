package com.pelsavio.tmmssuite.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelsavio.standin.StandInBackEnd;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.settings.AntiTheftPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The install referrer the store broadcasts is kept and reported, through the manifest's receiver,
 * to the tracker's server.
 */
@RunWith(RobolectricTestRunner.class)
public class MdotMTrackerTest {

    @Test
    public void installReferrerIsKeptAndReportedToTheTrackerServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackEnd backEnd = StandInBackEnd.start(0);
        try {
            app.getSharedPreferences(ServiceConfig.SETTINGS_PREF, Context.MODE_PRIVATE).edit()
                    .putString(ServiceConfig.BASE_URL_KEY, backEnd.baseUrl()).commit();
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=shop"));
            shadowOf(Looper.getMainLooper()).idle();
            long end = System.currentTimeMillis() + 10000;
            while (backEnd.recorded("AdReceiver").isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }

            String query = backEnd.recorded("AdReceiver").get(0).getString("query");
            assertTrue(query, query.startsWith("referrer=utm_source%3Dshop&package=" + app.getPackageName() + "&"));
            assertEquals("utm_source=shop", AntiTheftPrefs.getReferrer());
        } finally {
            backEnd.stop();
        }
    }
}
