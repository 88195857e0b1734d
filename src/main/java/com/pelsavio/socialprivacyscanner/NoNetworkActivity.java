/*
 * Shows an offline screen that watches connectivity changes while in the foreground. Once an
 * active, connected network appears, it announces this with an app broadcast and closes itself.
 * The receiver is registered in onResume and removed in onPause, so it only reacts while the
 * screen is resumed. A button opens the system Wi-Fi settings, and Back opens the main entry
 * screen before finishing.
 */
package com.pelsavio.socialprivacyscanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

public class NoNetworkActivity extends BaseActivity {
    /**
     * Checks the active network itself on every connectivity-change broadcast rather than reading
     * the intent's extras. A null active network, or one not yet connected, leaves the screen
     * open.
     */
    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null && activeInfo.isConnected()) {
                Logger.info("network is back");
                // Listeners for this custom action learn that the network is back. finish() then
                // closes the screen, which also runs onPause and removes this receiver.
                Intent broadcast = new Intent("com.pelsavio.network.action.connectivity");
                sendBroadcast(broadcast);
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Starts the main entry screen before the default Back handling finishes this activity, so
        // the user lands on the main screen.
        startActivity(new Intent(this, TmmsSuiteComMainEntry.class));
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.socialprivacyscanner.NoNetworkActivity");
        // Feature 1 is Window.FEATURE_NO_TITLE. Window features must be requested before any
        // content is set, so this comes before super.onCreate and setContentView.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
        findViewById(R.id.go_to_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // Opens the system Wi-Fi settings screen; this activity stays underneath and keeps
                // listening once it is resumed again.
                startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
    }

    @Override
    public void onPause() {
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(this.mConnReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.socialprivacyscanner.NoNetworkActivity");
        registerReceiver(this.mConnReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.socialprivacyscanner.NoNetworkActivity");
        super.onStart();
    }
}
