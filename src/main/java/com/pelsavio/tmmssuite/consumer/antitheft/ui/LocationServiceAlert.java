/*
 * Shows an untitled alert saying location is disabled. "Later" just closes it. "OK" opens the
 * system location settings through GpsLocationChecker and then closes. In onCreate, the window
 * feature is requested before super and before initViews sets the content view, and the window
 * setup from ActivityUtil is applied after the content exists.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antitheft.location.GpsLocationChecker;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class LocationServiceAlert extends BaseActivity {
    Button laterButton = null;
    Button okButton = null;

    TextView messageView = null;
    ImageView iconView = null;

    /**
     * Sets the content view itself, so onCreate must call it after requestWindowFeature.
     */
    private void initViews() {
        setContentView(R.layout.location_service_alert);
        messageView = (TextView) findViewById(R.id.tv_location_service);
        messageView.setText(R.string.ldp_location_disable_alert);
        laterButton = (Button) findViewById(R.id.btn_location_service_later);
        laterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okButton = (Button) findViewById(R.id.btn_location_service_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GpsLocationChecker.openLocationSettings();
                finish();
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.LocationServiceAlert");
        // requestWindowFeature must run before any content view is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initViews();
        // Applied after initViews so the window already has its content.
        ActivityUtil.setupWindow(this);
    }

    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.LocationServiceAlert");
        super.onResume();
    }

    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.LocationServiceAlert");
        super.onStart();
    }

}
