package com.pelsavio.mpa.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelsavio.mpa.MpaController;
import com.pelsavio.mpa.MpaIntentServiceTest;
import com.pelsavio.mpa.battery.ProtoMessages.Bundle2;
import com.pelsavio.standin.FeedbackServer;
import com.pelsavio.standin.StandInBackEnd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class FeedbackManagerTest {

    @After
    public void tearDown() throws Exception {
        MpaIntentServiceTest.resetSingletons();
    }

    /** Queues one file and waits until its record is in the database. */
    private static void queue(Context context, FeedbackManager manager, FeedbackDatabase database, String text) throws Exception {
        File file = new File(context.getCacheDir(), "report.txt");
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        manager.addData(FeedbackApi.DataType.File, file.getPath(), MpaController.getInstance(context).getFeedbackInfo(), null);
        for (int i = 0; i < 100 && database.countRecords() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, database.countRecords());
    }

    /** Runs an upload as MpaIntentService's data_feedback does, off the main thread. */
    private static void upload(FeedbackManager manager) throws InterruptedException {
        Thread worker = new Thread(manager::runNow);
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(50);
        }
    }

    @Test
    public void uploadSendsQueuedDataAndKeepsItWhenTheServerFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInBackEnd backEnd = StandInBackEnd.start(0);
        FeedbackServer server = new FeedbackServer();
        backEnd.route(FeedbackServer.PATH, server);
        try {
            MpaIntentServiceTest.startMpa(context, backEnd.baseUrl().substring("http://".length()));
            FeedbackManager manager = FeedbackManager.initInstance(context);
            FeedbackDatabase database = new FeedbackDatabase(context);

            queue(context, manager, database, "first");
            upload(manager);
            assertEquals(1, server.uploads().size());
            FeedbackServer.Upload sent = server.uploads().get(0);
            assertEquals("spn-pid", sent.productId);
            assertEquals("9.5.1", sent.productVersion);
            Bundle2 bundle = Bundle2.getDefaultInstance().getParserForType().parseFrom(sent.body);
            ZipInputStream zip = new ZipInputStream(bundle.getData().newInput());
            assertEquals("report.txt", zip.getNextEntry().getName());
            assertEquals("first", new java.util.Scanner(zip).next());
            assertEquals(0, database.countRecords());

            server.setRefusing(true);
            queue(context, manager, database, "second");
            upload(manager);
            assertEquals(1, server.uploads().size());
            assertEquals(1, database.countRecords());
            assertTrue(database.queryAll().get(0).getRetryNum() > 0);

            server.setRefusing(false);
            upload(manager);
            assertEquals(2, server.uploads().size());
            assertEquals(0, database.countRecords());
        } finally {
            backEnd.stop();
        }
    }

    @Test
    public void theResultListenerHearsEachSentFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandInBackEnd backEnd = StandInBackEnd.start(0);
        backEnd.route(FeedbackServer.PATH, new FeedbackServer());
        try {
            MpaIntentServiceTest.startMpa(context, backEnd.baseUrl().substring("http://".length()));
            FeedbackManager manager = FeedbackManager.initInstance(context);
            final java.util.List<FeedbackApi.SendResult> results = new java.util.ArrayList<FeedbackApi.SendResult>();
            manager.setResultListener(results::add);

            queue(context, manager, new FeedbackDatabase(context), "first");
            upload(manager);
            assertEquals(1, results.size());
            assertTrue(results.get(0).success);
            assertEquals(FeedbackApi.DataType.File, results.get(0).dataType);
        } finally {
            backEnd.stop();
        }
    }

    @Test
    public void textWithoutTagSeparatorIsReportedEmptyAndTheNextTextIsStillQueued() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MpaIntentServiceTest.startMpa(context, "127.0.0.1:1");
        FeedbackManager manager = FeedbackManager.initInstance(context);
        FeedbackDatabase database = new FeedbackDatabase(context);
        final java.util.concurrent.BlockingQueue<FeedbackApi.AddResult> results =
                new java.util.concurrent.LinkedBlockingQueue<FeedbackApi.AddResult>();
        FeedbackApi.AddResultCallback callback = results::add;
        FeedbackApi.RequestOptions options = MpaController.getInstance(context).getFeedbackInfo();

        manager.addData(FeedbackApi.DataType.Text, "no tag", options, callback);
        FeedbackApi.AddResult first = results.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(first != null && !first.success);
        assertEquals(FeedbackApi.ErrorCode.EMPTY, first.errorCode);

        manager.addData(FeedbackApi.DataType.Text, "hi|bug", options, callback);
        FeedbackApi.AddResult second = results.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(second != null && second.success);
        assertEquals(1, database.countRecords());
    }
}
