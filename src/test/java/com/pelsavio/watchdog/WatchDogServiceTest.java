package com.pelsavio.watchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The restart AppDataCleaner asks for: once the app's process has died, the watchdog opens the
 * given screen, and only once.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchDogServiceTest {

    @Test
    public void opensTheRequestedScreenOnceAfterTheSystemRestartsIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        WatchDogManager.startWatchDog(app, true, "com.example.Login");
        Intent request = shadowOf(app).getNextStartedService();
        WatchDogService service = Robolectric.buildService(WatchDogService.class, request).create().startCommand(0, 1).get();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The process died: the system restarts the sticky service without an intent.
        service.onStartCommand(null, 0, 2);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.Login", opened.getComponent().getClassName());

        service.onStartCommand(null, 0, 3);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
