package com.pelsavio.vpn.test;

import android.os.Handler;
import android.os.Message;

class ModuleTestActivity$4 extends Handler {
    final ModuleTestActivity activity;

    ModuleTestActivity$4(ModuleTestActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        // The message code is read and dropped; no messages are handled.
        int what = msg.what;
    }
}
