package com.pelsavio.vpn.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class TmVpnWatchdogServiceTest {

    @Test
    public void watchdogHearsTheVpnStateFromThisAppOnly() {
        TmVpnWatchdogService service = Robolectric.buildService(TmVpnWatchdogService.class).create().get();

        int watchdogReceivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(service.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof TmVpnWatchdogService.WaitEchoReceiver) {
                watchdogReceivers++;
                assertEquals(Context.RECEIVER_NOT_EXPORTED, wrapper.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
        assertEquals(1, watchdogReceivers);

        // The app's own state broadcast still reaches it.
        service.sendBroadcast(new Intent("com.pelsavio.vpn.watchdog.GLOBAL")
                .putExtra("KEY_VPN_GLOBAL_STATE", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isVPNAlive);
    }
}
