/*
 * Shows a fixed security-items layout with up navigation enabled in the action bar. Each lifecycle
 * callback first reports its time to Firebase Performance's AppStartTrace under this class's full
 * name, then calls through to the superclass.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.os.Bundle;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class WifiSecurityItemsActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The timestamp is recorded before super.onCreate so it marks the start of the callback
        // rather than the end of the superclass's work.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiSecurityItemsActivity");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.wifi_security_items);
        getSupportActionBar().setTitle(R.string.wifi_scan_items_title);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiSecurityItemsActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiSecurityItemsActivity");
        super.onResume();
    }

}
