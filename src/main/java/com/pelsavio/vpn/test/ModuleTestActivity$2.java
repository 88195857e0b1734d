package com.pelsavio.vpn.test;

import android.widget.Toast;

class ModuleTestActivity$2 implements Runnable {
    final ModuleTestActivity activity;

    ModuleTestActivity$2(ModuleTestActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Duration 1 is Toast.LENGTH_LONG; this is posted on the UI thread.
        Toast.makeText(activity, "Can not established VPN !!!", 1).show();
    }
}
