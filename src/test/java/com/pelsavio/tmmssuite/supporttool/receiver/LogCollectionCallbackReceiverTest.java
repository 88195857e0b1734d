package com.pelsavio.tmmssuite.supporttool.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The support tool's round trip: the app's log requests reach the BackendService, and the
 * service's results reach the screen waiting for them.
 */
@RunWith(RobolectricTestRunner.class)
public class LogCollectionCallbackReceiverTest {

    @After
    public void clearHandler() {
        LogCollectionCallbackReceiver.setCallbackHandler(null);
    }

    @Test
    public void logRequestsStartTheBackendServiceWithTheirExtras() {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = new Intent("com.pelsavio.tmmssuite.supporttool.TMMS_LOG_COLLECT_TASK").putExtra("tCode", "General");
        shadowOf(app).clearStartedServices();
        new LogCollectionCallbackReceiver().onReceive(app, request);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.pelsavio.tmmssuite.supporttool.service.BackendService", started.getComponent().getClassName());
        assertEquals("com.pelsavio.tmmssuite.supporttool.TMMS_LOG_COLLECT_TASK", started.getAction());
        assertEquals("General", started.getStringExtra("tCode"));
    }

    @Test
    public void uploadResultReachesTheWaitingScreenWithItsToken() {
        final List<Message> received = new ArrayList<Message>();
        LogCollectionCallbackReceiver.setCallbackHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(Message.obtain(msg));
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("CALLBACK_BUNDLE_TOKEN_KEY", "T-42");
        bundle.putInt("CALLBACK_BUNDLE_WHAT_KEY", 36865);
        Intent result = new Intent("com.pelsavio.tmmssuite.supporttool.NOTIFY_UPLOAD_TO_CTIS_SUCCESSFUL")
                .putExtra("CALLBACK_BUNDLE_KEY", bundle);
        new LogCollectionCallbackReceiver().onReceive(RuntimeEnvironment.getApplication(), result);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(36865, received.get(0).what);
        assertEquals("T-42", received.get(0).getData().getString("CALLBACK_BUNDLE_TOKEN_KEY"));
    }
}
