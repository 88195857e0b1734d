/*
 * Launcher splash screen that sends the user either to the EULA/welcome flow or straight into the
 * main UI. onCreate closes the activity at once when no license digest is available; otherwise
 * initSplash picks the route. It then either waits half a second or plays the mask animation,
 * whose progress callback triggers gotoNextPage once. gotoNextPage always finishes this activity
 * after starting WelcomeActivity or, through goToMainUI, the tracked launcher. On the main-UI path
 * it also updates the rate prompt state and may start MPA feedback. The lifecycle callbacks report
 * launch timings to the performance trace.
 */
package com.pelsavio.tmmssuite.consumer.login.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.MpaFeedbackManager;
import com.pelsavio.tmmssuite.consumer.TmmsSuiteConsumerApplication;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;
import com.pelsavio.tmmssuite.util.LicenseDigest;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.uicomponent.MaskAnimationLayer;

@SuppressLint("InflateParams")
public class LandingPage extends Activity {
    private static final String TAG = LogTags.makeTag(LandingPage.class);
    /**
     * Chooses the route. It is set in initSplash and read again when the delayed or animated
     * transition finally fires.
     */
    private boolean needShowEula = true;
    private MaskAnimationLayer maskLayer;
    /**
     * Guards the animation callback so the next page starts only once, because progress values
     * keep arriving after the threshold is passed.
     */
    private boolean nextPageOpened = false;

    private void initSplash() {
        setContentView(R.layout.activity_splash);

        // Without the extra, the EULA path is taken until the EULA has been accepted.
        needShowEula = getIntent().getBooleanExtra("need_show_eula", !PreferenceHelper.getInstance(this).getEulaAccepted());
        Logger.debug(TAG, "isShowEULA: " + needShowEula);

        maskLayer = (MaskAnimationLayer) findViewById(R.id.splash_mask);
        final ImageView footer = (ImageView) findViewById(R.id.splash_footer);

        // With the EULA pending or the animation skipped, both splash views are hidden and the
        // page switch is simply posted 500 ms later on the footer's handler.
        if (needShowEula || ActivityUtil.shouldSkipSplashAnimation(this)) {
            footer.setVisibility(View.GONE);
            maskLayer.setVisibility(View.GONE);
            footer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoNextPage(needShowEula);
                }
            }, 500);
        } else {
            maskLayer.startAnimation(new MaskAnimationLayer.AnimationListener() {
                @Override
                public void onAnimationProgress(float progress) {
                    // The visibility check makes this block run once: after the first pass the
                    // footer is visible, so later progress values above 0.6 skip it.
                    if (progress > 0.6f && footer.getVisibility() != View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(LandingPage.this, R.anim.splash_footer_dismiss);
                        footer.startAnimation(animation);
                        footer.setVisibility(View.VISIBLE);
                    }
                    // At progress 0.86 the next activity starts while the mask is still animating.
                    // nextPageOpened makes every later progress call ignore this branch.
                    if (progress > 0.86f && !nextPageOpened) {
                        gotoNextPage(needShowEula);
                        nextPageOpened = true;
                    }
                }

                @Override
                public void onAnimationEnd() {
                }
            }, 500);
        }
    }

    private void gotoNextPage(boolean isShowEULA) {
        if (isShowEULA) {
            startActivity(new Intent(this, WelcomeActivity.class));
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            Logger.debug(TAG, "gotoNextPage: show eula");
            finish();
        } else {
            // Any non-zero rate status is overwritten with 2 before entering the main UI; a status
            // of 0 is left unchanged.
            int needRate = AppPrefs.getRateShowStatus();
            if (needRate != 0) {
                Logger.debug(TAG, "gotoNextPage: rate");
                AppPrefs.setRateShowStatus(2);
            }

            // MPA feedback starts only when it is enabled and the EULA is recorded as accepted.
            // The non-EULA route can also be forced by the intent extra while the EULA is still
            // unaccepted.
            if (MpaFeedbackManager.mpaEnabled && PreferenceHelper.getInstance(this).getEulaAccepted()) {
                MpaFeedbackManager.startMpa(getApplicationContext());
                Logger.debug(TAG, "mpa start, eula has been accepted");
            }

            goToMainUI(false, true);
            finish();
        }
    }

    /**
     * Always broadcasts login success first; the sendBroadcast flag does not control that
     * broadcast but picks the target. True opens TrackedLauncher with Trigger 1, false opens
     * TmmsSuiteComMainEntry. The only call here passes false and true, so the tracked launcher
     * opens with FIND_SEAT_KEY false.
     */
    private void goToMainUI(boolean findSeat, boolean sendBroadcast) {
        Logger.debug(TAG, "goToMainUI");

        sendBroadcast(new Intent("com.tmmssuite.consumer.login.success"));

        Intent intent = null;
        if (sendBroadcast) {
            Logger.debug(TAG, "goToMainUI : TrackedLauncher");
            intent = new Intent(this, TrackedLauncher.class);
            intent.putExtra("Trigger", 1);
        } else {
            intent = new Intent(this, TmmsSuiteComMainEntry.class);
        }
        intent.putExtra("FIND_SEAT_KEY", findSeat);
        startActivity(intent);

        // Zero animation ids suppress the transition animation into the main UI.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(LandingPage.class.getName());
        // Requesting the window feature must come before any content is set; setContentView
        // happens later, in initSplash.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate");

        ActivityUtil.setupActivity(this);

        // Without a license digest the activity closes before initSplash runs, which leaves
        // maskLayer null for onDestroy.
        if (LicenseDigest.getLicenseDigest(this.getApplicationContext()) == null) {
            Logger.error(TAG, "can not get guid");
            finish();
            return;
        }

        initSplash();
    }

    @Override
    protected void onDestroy() {
        // The layer is missing when onCreate finished early
        if (maskLayer != null) {
            maskLayer.releaseBitmap();
        }
        Logger.debug(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(LandingPage.class.getName());
        Logger.debug(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(LandingPage.class.getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        Logger.debug(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Sets an application-wide static flag every time this window gains focus; losing
            // focus never resets it.
            TmmsSuiteConsumerApplication.isMainServiceReady = true;
        }
    }
}
