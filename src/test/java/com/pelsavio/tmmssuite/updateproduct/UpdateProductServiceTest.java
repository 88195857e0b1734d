package com.pelsavio.tmmssuite.updateproduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelsavio.standin.StandInBackEnd;
import com.pelsavio.tmmssuite.core.app.Contract;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.update.UpdateConfig;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

/** Product update from the stand-in update server, from the app's start through the daily check. */
@RunWith(RobolectricTestRunner.class)
public class UpdateProductServiceTest {

    private static Notification await(ShadowNotificationManager notifications, int id) throws InterruptedException {
        for (int i = 0; i < 200 && notifications.getNotification(id) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return notifications.getNotification(id);
    }

    private static Application initialisedApp() {
        Application app = RuntimeEnvironment.getApplication();
        // UpdateConfig's engine folder is fixed by the first app in this JVM: deploy into this one's too
        ActionRunner.putValue(UpdateConfig.auPath, ActivityUtil.getAppDataPath(app) + "Library");
        ActionRunner.runActions(((Contract) app).getActions("ACTION_APP_INIT"));
        return app;
    }

    @Test
    public void sameVersionStaysSilentAndANewerOneIsDownloadedAndOfferedForInstall() throws Exception {
        Application app = initialisedApp();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        StandInBackEnd backEnd = StandInBackEnd.start(0);
        try {
            app.getSharedPreferences(ServiceConfig.SETTINGS_PREF, 0).edit().putString(ServiceConfig.BASE_URL_KEY, backEnd.baseUrl()).commit();
            final Boolean[] updatable = new Boolean[1];
            ProductUpdateManager.getInstance().checkUpdatable(u -> updatable[0] = u);
            for (int i = 0; i < 200 && updatable[0] == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(updatable[0]);

            backEnd.offerProduct("10.3.2040");
            UpdateProductService.checkProductUpdate(app);
            Notification offer = await(notifications, com.pelsavio.tmmspersonal.tm.R.string.product_update_title);
            Intent start = shadowOf(offer.contentIntent).getSavedIntent();
            Robolectric.buildService(UpdateProductService.class, start).create().startCommand(0, 1);

            Notification install = await(notifications, ProductUpdateNotifier.RESULT_NOTIFICATION_ID);
            Intent open = shadowOf(install.contentIntent).getSavedIntent();
            assertEquals(InstallProductActivity.class.getName(), open.getComponent().getClassName());
            File apk = new File(open.getStringExtra("apk_path"));
            assertTrue(apk.isFile());
            assertEquals("package 10.3.2040", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        } finally {
            backEnd.stop();
        }
    }

    @Test
    public void aSecondStartLeavesTheRunningDownloadGoing() throws Exception {
        Application app = initialisedApp();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        StandInBackEnd backEnd = StandInBackEnd.start(0);
        ServiceController<UpdateProductService> service = Robolectric.buildService(UpdateProductService.class).create();
        try {
            app.getSharedPreferences(ServiceConfig.SETTINGS_PREF, 0).edit().putString(ServiceConfig.BASE_URL_KEY, backEnd.baseUrl()).commit();
            backEnd.offerProduct("10.3.2040");
            service.startCommand(0, 1).startCommand(0, 2);
            assertFalse(shadowOf(service.get()).isStoppedBySelf());
            assertNotNull(await(notifications, ProductUpdateNotifier.RESULT_NOTIFICATION_ID));
        } finally {
            service.destroy();
            backEnd.stop();
        }
    }
}
