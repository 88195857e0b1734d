package com.pelsavio.tmmssuite.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * From Android 8 MainService registers the app's manifest receivers for implicit broadcasts at run
 * time: they must get those broadcasts until MainService lets them go.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverRegistrarTest {
    static int received = 0;

    public static class NetworkProbe extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            received++;
        }
    }

    public static class Unbuildable extends BroadcastReceiver {
        private Unbuildable(int unused) {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private static class Result implements ReceiverRegistrar.Listener {
        List<BroadcastReceiver> receivers;
        Throwable error;

        public void onError(Throwable ex) {
            error = ex;
        }

        public void onRegistered(List<BroadcastReceiver> receivers) {
            this.receivers = receivers;
        }
    }

    private static void declare(Application app, Class<?> receiver) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = receiver.getName();
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(info);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(app, receiver),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void declaredReceiversGetImplicitBroadcastsUntilUnregistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        declare(app, NetworkProbe.class);
        Result result = new Result();
        ReceiverRegistrar.register(app, result, null);
        assertNull(result.error);
        int probes = 0;
        for (BroadcastReceiver receiver : result.receivers) {
            probes += receiver instanceof NetworkProbe ? 1 : 0;
        }
        assertEquals(1, probes);

        received = 0;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received);

        ReceiverRegistrar.unregister(app, result.receivers);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received);
    }

    @Test
    public void aReceiverThatCannotBeMadeReportsTheErrorAndLeavesNoneRegistered() {
        Application app = RuntimeEnvironment.getApplication();
        declare(app, NetworkProbe.class);
        declare(app, Unbuildable.class);
        int registeredBefore = shadowOf(app).getRegisteredReceivers().size();
        Result result = new Result();
        ReceiverRegistrar.register(app, result, null);
        assertTrue(result.error != null);
        assertNull(result.receivers);
        assertEquals(registeredBefore, shadowOf(app).getRegisteredReceivers().size());
    }
}
