/*
 * Asks the user to add a Google account. Whenever the activity resumes and an account exists, it
 * moves on to LostDeviceProtectionActivity and closes itself.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.GoogleAccountHelper;

public class SetupGoogleAccountActivity extends TrackedActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.SetupGoogleAccountActivity");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.antitheft_title);
        setContentView(R.layout.setup_google_account);

        TextView btnSwitch = (TextView) findViewById(R.id.btn_setup_google_account);
        btnSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens the system add-account settings screen; the account check runs again in
                // onResume when the user comes back.
                intent.setAction("android.settings.ADD_ACCOUNT_SETTINGS");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.SetupGoogleAccountActivity");
        super.onResume();
        // Also runs on first display, so a user who already has an account skips this screen
        // straight away.
        if (GoogleAccountHelper.hasGoogleAccount(this)) {
            Intent intent = new Intent();
            intent.setClass(this, LostDeviceProtectionActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.SetupGoogleAccountActivity");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
