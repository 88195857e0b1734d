/*
 * Shows the third-party license page bundled in the app assets in a WebView that scrolls both
 * ways, with the matching title in the action bar.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class ThirdPartyLicenseActivity extends TrackedActivity {

    /**
     * The android_asset file URL reads from the APK's assets folder, so no network is needed.
     */
    private final String licenseUrl = "file:///android_asset/3plinfo.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // As in the other hooks, the time is recorded with AppStartTrace before the super call.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.main.ui.ThirdPartyLicenseActivity");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_party_license);
        getSupportActionBar().setTitle(R.string.preference_3rd_party_license_title);
        WebView wbLicense = (WebView) findViewById(R.id.wv_license);
        wbLicense.setVerticalScrollBarEnabled(true);
        wbLicense.setHorizontalScrollBarEnabled(true);
        wbLicense.loadUrl(licenseUrl);
    }

    @Override
    protected void onResume() {

        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.main.ui.ThirdPartyLicenseActivity");

        super.onResume();
    }

    @Override
    protected void onStart() {

        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.main.ui.ThirdPartyLicenseActivity");

        super.onStart();
    }
}
