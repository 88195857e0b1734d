package com.pelsavio.mpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pelsavio.mpa.battery.BatteryProto.StateReport;
import com.pelsavio.mpa.battery.ProtoMessages.Bundle2;
import com.pelsavio.mpa.feedback.FeedbackApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class MpaIntentServiceTest {

    /** Starts MPA the way MpaFeedbackManager.startMpa does, with the feedback server at serverUrl. */
    public static MpaController startMpa(Context context, String serverUrl) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FeedbackApi.RequestOptions options = new FeedbackApi.RequestOptions();
        options.config = new FeedbackApi.AppConfig();
        options.config.appId = "product-code";
        options.config.appKey = "9.5.1";
        options.config.region = "spn-pid";
        options.config.environment = FeedbackApi.AppConfig.Environment2.PRODUCTION;
        options.clientInfo = new FeedbackApi.ClientInfo();
        options.clientInfo.clientId = "license-guid";
        options.endpoint = new FeedbackApi.Endpoint();
        options.endpoint.host = "platinum_004";
        options.endpoint.path = "platinum_003";
        FeedbackApi.ServiceConfig2 config = new FeedbackApi.ServiceConfig2();
        config.setCertPath("tmms900.cert");
        config.setDefaultUrl(serverUrl);
        MpaController controller = MpaController.getInstance(context);
        controller.setFeedbackInfo(options);
        controller.setSpnSetting(config);
        controller.start();
        return controller;
    }

    /** Drops MPA's singletons, which keep the context of the test that made them. */
    public static void resetSingletons() throws Exception {
        for (String name : new String[] {"PerfStore", "PerfCache", "database.DatabaseHelper", "MpaControllerImpl",
                "feedback.FeedbackManager", "datacollect.DataCollectorImpl", "datacollect.WifiMacAddressCollector"}) {
            Field field = Class.forName("com.pelsavio.mpa." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown() throws Exception {
        resetSingletons();
    }

    /** Waits until the feedback cache holds n queued files and returns them. */
    static File[] awaitQueued(Context context, int n) throws InterruptedException {
        File cache = new File(context.getExternalFilesDir(null), "mpa/cache");
        for (int i = 0; i < 100 && (cache.listFiles() == null || cache.listFiles().length != n); i++) {
            Thread.sleep(100);
        }
        assertEquals(n, cache.listFiles().length);
        return cache.listFiles();
    }

    @Test
    public void dataCollectWritesStateReportAndQueuesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        startMpa(context, "127.0.0.1:1");
        Intent intent = new Intent(context, MpaIntentService.class).setAction("data_collect");
        MpaIntentService service = Robolectric.buildIntentService(MpaIntentService.class, intent).create().get();
        // As on a device, the intent is handled off the main thread, which delivers the package-size callbacks.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(50);
        }

        File queued = awaitQueued(context, 1)[0];
        Bundle2 bundle;
        try (FileInputStream in = new FileInputStream(queued)) {
            bundle = Bundle2.getDefaultInstance().getParserForType().parseFrom(in);
        }
        ZipInputStream zip = new ZipInputStream(bundle.getData().newInput());
        assertEquals("last.proto", zip.getNextEntry().getName());
        StateReport report = StateReport.getDefaultInstance().getParserForType().parseFrom(zip);
        assertEquals("license-guid", report.getName());
        assertEquals("6", report.getVersion());
        assertTrue(report.getTimestamp() > 0);
        assertEquals("product-code", report.getAppInfo().getPackageName());
        assertEquals("9.5.1", report.getAppInfo().getVersionName());
        assertTrue(report.hasNetwork());
        // The queued copy replaces the collection file.
        File last = new File(FilePaths.getLastProtoPath(context));
        for (int i = 0; i < 50 && last.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(last.exists());
    }
}
