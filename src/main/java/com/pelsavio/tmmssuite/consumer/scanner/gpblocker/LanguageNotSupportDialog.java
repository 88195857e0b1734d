/*
 * Shows a title-less screen whose single button closes it, and records app-start trace timestamps
 * at create, start and resume. StartPreInstallActivity opens it when the device locale is not in
 * its supported list.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class LanguageNotSupportDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.gpblocker.LanguageNotSupportDialog");
        // The no-title feature has to be requested before setContentView, because window features
        // cannot be changed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_not_support);
        ActivityUtil.setupActivity(this);

        setupCloseButton();
    }
    private void setupCloseButton() {
        final Button close_btn = (Button) findViewById(R.id.dialog_btn_yes);
        close_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing only finishes the activity and sets no result for whoever started it.
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.gpblocker.LanguageNotSupportDialog");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.gpblocker.LanguageNotSupportDialog");
        super.onResume();
    }
}
