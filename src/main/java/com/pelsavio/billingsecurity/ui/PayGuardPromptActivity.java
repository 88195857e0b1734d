/*
 * Shows a title-less promotional screen that loops a Lottie animation from the app's assets and
 * closes when the skip view is tapped. Callers open it through start(). Creating it clears the
 * first-use preference, and each lifecycle callback records its time with AppStartTrace before
 * calling the superclass.
 */
package com.pelsavio.billingsecurity.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class PayGuardPromptActivity extends BaseActivity {

    @BindView(R.id.animation_view_prompt)
    LottieAnimationView animationViewPrompt;

    @BindView(R.id.btn_skip)
    TextView btnSkip;

    private void playPromptAnimation() {
        // The images folder is set before the animation JSON so that images the JSON references
        // are loaded from that asset folder.
        animationViewPrompt.setImageAssetsFolder("anim/payguard_promption/");
        animationViewPrompt.setAnimation("payguard_promption.json");
        animationViewPrompt.loop(true);
        animationViewPrompt.playAnimation();
    }

    @OnClick
    public void onViewClicked() {
        finish();
    }

    public static void start(Activity target) {
        Intent i = new Intent(target, PayGuardPromptActivity.class);
        target.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.billingsecurity.ui.PayGuardPromptActivity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payguard_promotion);
        ButterKnife.bind(this);

        ActivityUtil.setupActivity(this);

        // This runs on every creation of the activity, including re-creation, before the user has
        // tapped skip.
        AppPrefs.setFirstUsePg(false);

        // Touches outside the window do not close it, which leaves the skip handler as this
        // class's only call to finish.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.billingsecurity.ui.PayGuardPromptActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.billingsecurity.ui.PayGuardPromptActivity");
        super.onResume();
        // Called from onResume, so the animation is set up and restarted each time the screen
        // returns to the foreground.
        playPromptAnimation();
    }

}
