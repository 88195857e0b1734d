/*
 * Holds the test activity passed to its constructor, which is private, so only this class can
 * create an instance.
 */
package com.pelsavio.vpn.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RecevieVPNChangeRecv extends BroadcastReceiver {
    final YamatoTest yamatoTest;

    private RecevieVPNChangeRecv(final YamatoTest yamatoTest) {
        this.yamatoTest = yamatoTest;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
