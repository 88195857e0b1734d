package com.pelsavio.vpn.test;

import android.widget.Toast;

class ModuleTestActivity$1 implements Runnable {
    final ModuleTestActivity activity;

    ModuleTestActivity$1(ModuleTestActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Duration 1 equals Toast.LENGTH_LONG. Shows the cached mVpnConnResult.
        Toast.makeText(activity, (new StringBuilder("IsVPNConnected:")).append(activity.mVpnConnResult).toString(), 1).show();
    }
}
