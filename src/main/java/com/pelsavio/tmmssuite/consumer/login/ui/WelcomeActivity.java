/*
 * Runs the first-run welcome screen, where the user accepts the license and chooses whether to
 * help improve the product, and then routes on to the next screen. onCreate sets up the views and
 * fills the policy text with links that depend on the build. It then opens DataEulaCheckActivity
 * on top of this screen. The accept button and the learn-more dialog's join button both go through
 * acceptLicense into navigateNext. The dialog's skip button goes straight to navigateNext without
 * opting in. setupPolicyText fills the preferenceHelper and jobManager fields, so it must run
 * before any click or onResume reads them.
 */
package com.pelsavio.tmmssuite.consumer.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.billingsecurity.common.BillingAppHelper;
import com.pelsavio.optimizer.service.OptimizerService;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.MpaFeedbackManager;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.UrlProvider;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.Date;

public class WelcomeActivity extends TrackedActivity implements View.OnClickListener {
    Button acceptButton;
    TextView policyText;
    TextView closeButton;
    /**
     * Built on the first call to showLearnMoreDialog and reused after that, so its listeners and
     * button styling are set up only once.
     */
    AlertDialog2 learnMoreDialog;

    /**
     * Both helpers are assigned in setupPolicyText, not at declaration. Code that runs before
     * onCreate reaches that call would find them null.
     */
    private PreferenceHelper preferenceHelper;
    private NetworkJobManager jobManager;

    /**
     * Read back from the saved-state bundle. When it is above zero, setupPolicyText reopens the
     * learn-more dialog, so a recreated activity shows it again.
     */
    private int pageIndex = 0;

    /**
     * Opens a separate check screen on top of this one each time onCreate runs. This activity
     * keeps running underneath it.
     */
    private void openDataEulaCheckActivity() {
        Intent intent = new Intent(this, DataEulaCheckActivity.class);
        startActivity(intent);
    }

    private int getLayoutId() {
        return R.layout.activity_welcome_new;
    }

    private void initViews() {
        acceptButton = (Button) findViewById(R.id.btn_welcome_accept);
        policyText = (TextView) findViewById(R.id.welcome_policy);
        closeButton = (TextView) findViewById(R.id.welcome_close);
    }

    private void setListeners() {
        acceptButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Picks the policy string in three steps. A CESSP CN build gets a string with both the EULA
     * and privacy URLs. Any other CESSP build gets the EULA URL only. Every other build gets the
     * standard EULA link string.
     */
    private void setupPolicyText() {
        if (pageIndex > 0) {
            showLearnMoreDialog();
        }

        // These must be set before onResume, onClick or the dialog callbacks run, because all of
        // them dereference these fields.
        preferenceHelper = PreferenceHelper.getInstance(this);
        jobManager = NetworkJobManager.getInstance(getApplicationContext());
        if (AntiSpamEnv.isCessp()) {
            if (AntiSpamEnv.isCesspCnBuild()) {
                policyText.setText(Html.fromHtml(
                        getString(R.string.accept_eula_link4cessp_jp, UrlProvider.getEulaUrl(this), UrlProvider.getPrivacyUrl(this))
                ));
            } else {
                policyText.setText(Html.fromHtml(
                        getString(R.string.accept_eula_link4cessp, UrlProvider.getEulaUrl(this))
                ));
            }
        } else {
            policyText.setText(Html.fromHtml(getString(R.string.accept_eula_link, UrlProvider.getEulaUrl(this))));
        }
        // Html.fromHtml only turns anchors into link spans. Without this movement method the links
        // would show but would not respond to taps.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void showLearnMoreDialog() {
        if (learnMoreDialog == null) {
            final View contentView = View.inflate(this, R.layout.dialog_welcome_content, null);
            final TextView learnMore = (TextView) contentView.findViewById(R.id.welcome_learn_more);

            String privacyPolicyUrl = UrlProvider.getPrivacyUrl(this);
            // CN and CESSP CN builds link to the regional privacy URL. Every other build uses the
            // general privacy URL fetched just above.
            learnMore.setText(Html.fromHtml(getString(R.string.welcome_dialog_more, AntiSpamEnv.isCnBuild() || AntiSpamEnv.isCesspCnBuild() ? UrlProvider.getRegionalPrivacyUrl(this) : privacyPolicyUrl)));
            learnMore.setMovementMethod(LinkMovementMethod.getInstance());

            learnMoreDialog = new AlertDialog2.AlertDialogBuilder(this)
                    .setTitle(R.string.eula_fb_title)
                    .setView(contentView).setCancelable(true)
                    .setNegativeButton(R.string.eula_fb_skip, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Skipping records an opt-out of the improvement program, but it still
                            // advances through navigateNext like the join button does.
                            AppPrefs.setHelpImproveTmms(false);
                            navigateNext();
                            learnMoreDialog.dismiss();
                        }
                    })
                    .setPositiveButton(R.string.eula_fb_join, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Joining goes through acceptLicense, which turns on the opt-in and
                            // analytics before it navigates.
                            acceptLicense();
                            dialog.dismiss();
                        }
                    })
                    .create();
            learnMoreDialog.getButton(Dialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
            learnMoreDialog.getButton(Dialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.btn_sign_in);
        }
        learnMoreDialog.show();
    }

    /**
     * Shared by the accept button and the dialog's join button. It opts in, enables analytics
     * collection, starts the MPA feedback manager and then hands off to navigateNext.
     */
    private void acceptLicense() {
        AppPrefs.setHelpImproveTmms(true);
        AnalyticsTracker.getInstance(this).setAnalyticsCollectionEnabled(true);
        MpaFeedbackManager.startMpa(getApplicationContext());
        Logger.debug("mpa start, license popup OK");
        navigateNext();
    }


    /**
     * Marks the EULA as accepted the first time only, then opens the main entry and closes this
     * screen.
     */
    private void enterMainEntry() {
        Logger.debug("in WelcomeActivity, start sso check");
        if (!preferenceHelper.getEulaAccepted()) {
            preferenceHelper.setEulaAccepted(true);
            // Save the time only if none was stored yet
            if (AppPrefs.getEulaAcceptedTime() == -1) {
                AppPrefs.setEulaAcceptedTime((new Date()).getTime());
            }
        }
        Intent intent = new Intent(this, TmmsSuiteComMainEntry.class);
        // The main entry gets from_page 4 when a pending push id is stored, and 115 otherwise. For
        // example, an empty or absent push id sends 115.
        if (!TextUtils.isEmpty(AppPrefs.getPendingPushId())) {
            intent.putExtra("from_page", 4);
        } else {
            intent.putExtra("from_page", 115);
        }
        startActivity(intent);

        // Finishing removes the welcome screen from the back stack, so pressing back from the main
        // entry does not return here.
        finish();
    }

    /**
     * Chooses one of three routes. A CN non-beta build or any CESSP build opens
     * ActivatePremiumActivity, even when an email is prefilled. Otherwise a prefilled email or a
     * BBY job manager goes to enterMainEntry, and anything else goes to signInAndEnter. On the
     * ActivatePremiumActivity route this method does not finish the activity itself.
     */
    private void navigateNext() {
        if ((AntiSpamEnv.isCnBuild() && !AntiSpamEnv.isBetaBuild())
                || AntiSpamEnv.isCessp()) {
            Logger.debug("in WelcomeActivity, start ActivatePremiumActivity");
            Intent intent = new Intent();
            intent.setClass(this, ActivatePremiumActivity.class);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(jobManager.prefillEmail())
                || jobManager.isBBY())
            enterMainEntry();
        else
            signInAndEnter();

        // The billing-app check starts on a new background thread after every route, so it never
        // blocks the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingAppHelper.getInstance().checkBillingApps();
            }
        }).start();

    }

    /**
     * Works like enterMainEntry, but it also starts the fake sign-in on the first acceptance only.
     * It opens the main entry without a from_page extra.
     */
    private void signInAndEnter() {
        Logger.debug("in WelcomeActivity, start fake sign");
        if (!preferenceHelper.getEulaAccepted()) {
            preferenceHelper.setEulaAccepted(true);
            jobManager.startFakeSignIn(true);
            // Save the time only if none was stored yet
            if (AppPrefs.getEulaAcceptedTime() == -1) {
                AppPrefs.setEulaAcceptedTime((new Date()).getTime());
            }
        }

        Intent intent = new Intent(this, TmmsSuiteComMainEntry.class);
        startActivity(intent);

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_welcome_accept:
                // OptimizerService is started with the application context, not the activity,
                // before the license is accepted and this screen closes.
                final Context mCtx = getApplicationContext();
                Intent optIntent = new Intent(mCtx, OptimizerService.class);
                mCtx.startService(optIntent);

                acceptLicense();
                finish();

                break;
            case R.id.welcome_close:
                // Closing finishes the activity without accepting anything, so the EULA flag stays
                // unset.
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle hook passes this class's name to the Firebase Performance app-start trace
        // before calling super.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity");
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        Logger.debug("WelcomeActivity onCreate");

        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("PAGE_INDEX");
        }
        initViews();
        setListeners();
        setupPolicyText();

        // Runs after setupPolicyText, so the helper fields are already set when the check screen
        // comes back and onResume runs.
        openDataEulaCheckActivity();

        AppPrefs.setWelcomePageShown(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("WelcomeActivity onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back and search keys. The close button is the only way out
        // that skips acceptance.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity");
        super.onResume();
        Logger.debug("WelcomeActivity onResume");
        // Once any path has stored EULA acceptance, coming back to this activity closes it at
        // once.
        if (preferenceHelper.getEulaAccepted()) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves pageIndex under the same key that onCreate reads, so a restored instance can
        // reopen the learn-more dialog.
        bundle.putInt("PAGE_INDEX", pageIndex);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity");
        super.onStart();
    }
}
