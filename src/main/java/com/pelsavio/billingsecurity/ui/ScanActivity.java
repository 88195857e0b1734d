/*
 * Plays a scan animation screen driven by the launching intent's action: SCAN_START runs splash,
 * then spinner, then dismiss, and SCAN_FINALIZE jumps straight to dismiss. Actions arrive through
 * onCreate and again through onNewIntent, and the dismiss animation finishes the activity when it
 * ends. While the activity is started it sets BillingMonitor.alertShown to true; onStop resets it,
 * notifies the static handler if one is set, and finishes, so the screen does not stay in the
 * background. The back key is consumed throughout.
 */
package com.pelsavio.billingsecurity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.billingsecurity.monitor.BillingMonitor;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.BaseFragmentActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class ScanActivity extends BaseFragmentActivity {

    private static Handler handler;

    /**
     * Looked up in onCreate, so the animation methods depend on onCreate having run first.
     */
    private View spinnerView;
    private View splashView;
    private View bodyView;

    /**
     * Chains three animations through end callbacks: splash ends, then the spinner starts, and
     * when the spinner ends the dismiss animation starts.
     */
    private void playSplashAnimation() {
        Animation splashAnim = AnimationUtils.loadAnimation(this, R.anim.scan_blocker_splash);
        splashAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Swaps splash for body before starting the spinner, so the spinner animates inside a
            // visible body.
            public void onAnimationEnd(Animation animation) {
                splashView.setVisibility(View.GONE);
                bodyView.setVisibility(View.VISIBLE);
                Animation spinnerAnim = AnimationUtils.loadAnimation(ScanActivity.this, R.anim.scan_blocker_spinner);
                spinnerAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation anim) {
                    }

                    public void onAnimationRepeat(Animation anim) {
                    }

                    public void onAnimationEnd(Animation anim) {
                        playDismissAnimation();
                    }
                });
                spinnerView.startAnimation(spinnerAnim);
            }
        });

        // Made visible before the animation starts, so the splash shows for its full run.
        splashView.setVisibility(View.VISIBLE);
        splashView.startAnimation(splashAnim);
    }

    /**
     * Animates bodyView out; when it ends both views are hidden and the activity finishes, whether
     * it was reached from the spinner or from SCAN_FINALIZE.
     */
    private void playDismissAnimation() {
        Animation dismissAnim =
                AnimationUtils.loadAnimation(this, R.anim.scan_blocker_dismiss);
        dismissAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // when view hides, hide parent either
                splashView.setVisibility(View.GONE);
                bodyView.setVisibility(View.GONE);
                finish();
            }
        });

        bodyView.startAnimation(dismissAnim);
    }

    /**
     * A null intent or an empty action is logged and ignored; any other unknown action is ignored
     * with no log.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            Logger.error("[ERROR] intent null");
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            Logger.error("[ERROR] intent action null");
            return;
        }

        if (action.equals("com.pelsavio.tmmssuite.action.SCAN_START")) {
            playSplashAnimation();
        } else if (action
                .equals("com.pelsavio.tmmssuite.action.SCAN_FINALIZE")) {
            playDismissAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each AppStartTrace call records the time of one lifecycle step for Firebase Performance,
        // tagged with this activity's class name.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.billingsecurity.ui.ScanActivity");
        // Title removal is requested before setContentView, which Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billingsecurity_scanning);
        ActivityUtil.setupActivity(this);

        spinnerView = findViewById(R.id.iv_spinner);
        splashView = findViewById(R.id.iv_splash);
        bodyView = findViewById(R.id.ll_body);

        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows the back key, so the user cannot leave in the middle of the
        // animation chain.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.billingsecurity.ui.ScanActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.billingsecurity.ui.ScanActivity");
        // Set before super.onStart and cleared in onStop, so the flag is true only while the
        // activity is started.
        BillingMonitor.alertShown = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        BillingMonitor.alertShown = false;

        if (handler != null) {
            handler.sendEmptyMessage(2);
        }

        super.onStop();
        // Finishing on stop means the activity never resumes from the background and always starts
        // fresh.
        finish();
    }
}
