package com.pelsavio.vpn.test;

import android.widget.Toast;

class ModuleTestActivity$5 implements Runnable {
    final ModuleTestActivity activity;

    ModuleTestActivity$5(ModuleTestActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Duration 1 is Toast.LENGTH_LONG; this runs before the delayed log collection.
        Toast.makeText(activity, "collecting debug log...", 1).show();
    }
}
