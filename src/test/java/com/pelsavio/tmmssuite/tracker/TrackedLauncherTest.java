package com.pelsavio.tmmssuite.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.antispam.CallBlockNotifier;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Waits for the ring. Every notification opens TrackedLauncher: it must hand on to the main screen
 * with the notification's extras and close.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackedLauncherTest {

    @Test
    public void handsTheNotificationOnToTheMainScreen() {
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), TrackedLauncher.class)
                .putExtra("Trigger", 7).putExtra("showtype", 2);
        Activity launcher = Robolectric.buildActivity(TrackedLauncher.class, fromNotification).setup().get();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TmmsSuiteComMainEntry.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("Trigger", 0));
        assertEquals(2, next.getIntExtra("showtype", 0));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void theCallBlockNoticeOpensTheMainScreenAsItsLaunchSource() {
        Context app = RuntimeEnvironment.getApplication();
        CallBlockNotifier.showNotAvailableNotice(app);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20002);
        Activity launcher = Robolectric.buildActivity(TrackedLauncher.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TmmsSuiteComMainEntry.class.getName(), next.getComponent().getClassName());
        assertEquals("from_call_block_unavailable", next.getStringExtra("is_source"));
    }
}
