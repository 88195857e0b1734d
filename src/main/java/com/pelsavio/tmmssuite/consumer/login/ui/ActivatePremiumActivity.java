/*
 * Offers the user a choice between activating a premium license with a code and continuing without
 * one. onCreate gets the job manager and preference helper, and closes the screen if no license
 * digest is available. bindViews then wires the texts and buttons, and the show*Desc methods swap
 * in description text for particular editions. A receiver registered at the end of onCreate
 * finishes this screen when a login or account-creation success broadcast arrives; onDestroy
 * unregisters it.
 */
package com.pelsavio.tmmssuite.consumer.login.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.TrackingIdHolder;
import com.pelsavio.tmmssuite.util.LicenseDigest;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.Date;

public class ActivatePremiumActivity extends TrackedActivity {

    private static final String logTag = LogTags.makeTag(ActivatePremiumActivity.class);

    /**
     * Both are set in onCreate before bindViews, whose click handlers use them.
     */
    private NetworkJobManager jobManager;
    private PreferenceHelper prefHelper;

    private TextView descText1;
    private TextView descText2;
    private TextView accountText;
    private TextView descText3;
    private Button activateButton;
    private Button skipButton;

    private boolean initialized = false;

    /**
     * Listens for both success actions, with this app's package name required as a category.
     * onCreate can return before this runs, so unregisterSuccessReceiver swallows the error raised
     * when the receiver was never registered.
     */
    private void registerSuccessReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.tmmssuite.consumer.createaccount.success");
        intent.addAction("com.tmmssuite.consumer.login.success");
        intent.addCategory(getPackageName());
        registerReceiver(successReceiver, intent);
    }

    private void unregisterSuccessReceiver() {
        try {
            unregisterReceiver(successReceiver);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver successReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions lead to the same result: this screen closes.
            String action = intent.getAction();
            if (action.equals("com.tmmssuite.consumer.login.success")) {
                finish();
            } else if (action.equals("com.tmmssuite.consumer.createaccount.success")) {
                finish();
            }
        }

    };

    private void bindViews() {
        descText1 = (TextView) findViewById(R.id.tv_activate_desc1);
        descText2 = (TextView) findViewById(R.id.tv_activate_desc2);
        accountText = (TextView) findViewById(R.id.tv_account);
        descText3 = (TextView) findViewById(R.id.tv_activate_desc3);
        activateButton = (Button) findViewById(R.id.btn_activate_now);
        skipButton = (Button) findViewById(R.id.btn_skip);
        
        // The word inserted into activate_desc3 is renew_activite for a full license and
        // buy_activite otherwise. When isCessp is true it becomes activate, and the skip button is
        // relabelled as well.
        String activationPrompt;
        if (LicenseManager.isFullLicense(jobManager)) {
            activationPrompt = getString(R.string.renew_activite);
        } else {
            activationPrompt = getString(R.string.buy_activite);
        }

        if (AntiSpamEnv.isCessp()) {
            activationPrompt = getString(R.string.activate);
            skipButton.setText(R.string.activate_later);
        }
    
        String subsTitleTemplate = getString(R.string.activate_desc3);
        String subsTitle = String.format(subsTitleTemplate, activationPrompt);
        descText3.setText(subsTitle);
    
        // Marks the EULA accepted and calls startFakeSignIn(true), then opens InputAKActivity with
        // from_page 107. This screen stays open underneath until the success receiver closes it.
        activateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackingIdHolder.startTracking(ActivatePremiumActivity.this, "fromActivatePrem");
                prefHelper.setEulaAccepted(true);
                jobManager.startFakeSignIn(true);
                Intent intent = new Intent(ActivatePremiumActivity.this, InputAKActivity.class);
                intent.putExtra("from_page", 107);
                startActivity(intent);
            }

        });

        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The EULA flag, the sign-in call and the first log-on time are handled only while
                // the EULA is not yet accepted. A stored -1 is replaced with the current time in
                // ms, and any other value is kept.
                if (!prefHelper.getEulaAccepted()) {
                    //Save EULA accept flag here
                    prefHelper.setEulaAccepted(true);
                    jobManager.startFakeSignIn(true);
                    if (-1 == AppPrefs.getFirstLogOnTime()) {
                        AppPrefs.setFirstLogOnTime(new Date().getTime());
                    }
                }
                // The login success action is broadcast before the main entry screen opens, so
                // registered receivers treat the skip as a completed login.
                sendBroadcast(new Intent("com.tmmssuite.consumer.login.success"));
                Intent intent = new Intent(ActivatePremiumActivity.this, TmmsSuiteComMainEntry.class);
                startActivity(intent);
                finish();
            }

        });
    }
    
    private void showTiBundleDesc() {
        descText2.setText(R.string.activate_desc2_for_ti);
    }
    
    private void showBbyDesc() {
        descText2.setText(R.string.activate_desc2_for_bby);
    }

    private void showCesspDesc() {
        descText3.setText(String.format(getString(R.string.activate_desc3_for_cessp), getString(R.string.activate)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.login.ui.ActivatePremiumActivity");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(AntiSpamEnv.isCessp() ? R.string.activate_premium_subs4cessp : R.string.activate_premium_subs);
        setContentView(R.layout.activate_premium);
        jobManager = NetworkJobManager.getInstance(this);
        prefHelper = PreferenceHelper.getInstance(this);
        String guid = LicenseDigest.getLicenseDigest(getApplicationContext());
        if (guid == null) {
            Logger.error(logTag, "can not get guid");
            finish();
            return;
        }
        bindViews();
        // BBY is checked first. Otherwise a non-empty prefilled email selects the Ti bundle text,
        // and an empty one keeps the default description.
        if (jobManager.isBBY()) {
            Logger.debug(logTag, "is BBY");
            showBbyDesc();
        } else if (!"".equals(jobManager.prefillEmail())) {
            Logger.debug(logTag, "is Ti bundle");
            showTiBundleDesc();
        }

        // Runs after bindViews, so it replaces the descText3 text set there whatever the BBY or
        // bundle result was.
        if (AntiSpamEnv.isCessp()) {
            showCesspDesc();
        }

        // Registered last, after the early return for a missing digest.
        registerSuccessReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSuccessReceiver();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.login.ui.ActivatePremiumActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.login.ui.ActivatePremiumActivity");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
