/*
 * Keeps the test activity that creates it. That activity registers it for proxy-used and
 * VPN-switch actions in onCreate and unregisters it in onDestroy.
 */
package com.pelsavio.vpn.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * To receive error event while Yamato VPN running
 * 
 */
final class ErrorEventReceiver extends BroadcastReceiver {
    final YamatoTest yamatoTest;

    ErrorEventReceiver(final YamatoTest yamatoTest) {
        this.yamatoTest = yamatoTest;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
