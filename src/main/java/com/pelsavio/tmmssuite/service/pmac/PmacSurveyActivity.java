/*
 * Shows the survey prompt screen with a Lottie animation and a delayed fade-in of the body, then
 * lets the user skip, take or postpone the survey. Opening it marks the survey activity as shown
 * and cancels the survey notification. It closes itself when no survey is stored. Skip clears the
 * survey through PmacSurvey.reset, take opens the survey page built by PmacSurvey.getUrl, and
 * later only closes the screen, so the stored survey remains.
 */
package com.pelsavio.tmmssuite.service.pmac;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.CommonWebView;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class PmacSurveyActivity extends BaseActivity {

    private static final String LOG_TAG = "PmacSurveyActivity";
    private View mBody;

    private LottieAnimationView mAnimationView;

    private void initView() {
        // The body starts invisible and appears only when its fade animation starts.
        mBody = findViewById(R.id.ly_survey_body);
        mBody.setVisibility(View.INVISIBLE);
        mAnimationView = (LottieAnimationView) findViewById(R.id.animation_view);
        mAnimationView.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator arg0) {
                Logger.verbose(LOG_TAG, "LottieAnimationView cancel");
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                Logger.verbose(LOG_TAG, "LottieAnimationView end");
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
                Logger.verbose(LOG_TAG, "LottieAnimationView repeat");
            }

            @Override
            public void onAnimationStart(Animator arg0) {
                Logger.verbose(LOG_TAG, "LottieAnimationView start");
            }
        });
        // The fade is scheduled here, during onCreate.
        showBodyAnimation();
    }

    public static void show(final Activity activity) {
        activity.startActivity(new Intent(activity, PmacSurveyActivity.class));
        activity.overridePendingTransition(R.anim.survey_small_big_normal, -1);
    }

    // Fades the survey body in, starting one second from now.
    private void showBodyAnimation() {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                Logger.verbose(LOG_TAG, "body AnimationEnd");
                // Also set at the end, so the body stays visible after the animation.
                mBody.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationStart(Animation a) {
                Logger.verbose(LOG_TAG, "body AnimationStart");
                mBody.setVisibility(View.VISIBLE);
            }
        });
        anim.setInterpolator(new LinearInterpolator());
        mBody.setAnimation(anim);

        // Delays the fade by one second; with the 1300 ms duration, the body is fully opaque about
        // 2.3 s after this call.
        long startTime = AnimationUtils.currentAnimationTimeMillis() + 1000;
        anim.setStartTime(startTime);
    }

    private void showSurveyAnimation() {
        mAnimationView.setImageAssetsFolder("anim/survey/");
        mAnimationView.setAnimation("survey.json");
        mAnimationView.loop(false);
        // Playback begins 200 ms after the asset is set, and loop(false) makes it play once.
        mAnimationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimationView.playAnimation();
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the skip, take and later buttons; it is not an override.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip: {
                // Removes the stored survey, so it is not offered again.
                PmacSurvey.reset(this);
                finish();
            }
            break;
            case R.id.btn_take: {
                // The page URL carries the license digest and, where available, the account, as
                // built by getUrl.
                startActivity(CommonWebView.createIntent(this, PmacSurvey.getUrl(this)));
                finish();
            }
            break;
            case R.id.btn_later: {
                // Leaves the survey stored, so it can be offered again later.
                finish();
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.service.pmac.PmacSurveyActivity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        ActivityUtil.setupActivity(this);
        initView();
        showSurveyAnimation();
        // Recording the activity as shown makes checkToShow with isActivity false stop returning
        // true.
        PmacSurvey.setActivityShown();
        PmacSurvey.clearNotification(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.service.pmac.PmacSurveyActivity");
        super.onResume();
        // Checked on every resume, so the screen closes whenever the survey has been reset or was
        // never loaded.
        if (!PmacSurvey.hasSurvey()) {
            Logger.warn(LOG_TAG, "no survey found");
            finish();
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.service.pmac.PmacSurveyActivity");
        super.onStart();
    }

}
