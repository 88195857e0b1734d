/*
 * Lets the user set a drawn pattern as the app-lock password in two rounds: draw it, then draw it
 * again to confirm. The PatternView completion listener sends each finished pattern to
 * onFirstPatternDrawn while password is empty, and to onConfirmPatternDrawn once password holds a
 * value, so that one field decides the phase. When a first pattern is too short or a confirmation
 * does not match, the view is disabled and shown in error. A background thread then waits one
 * second and posts a message to the handler, which clears the view and re-enables it on the main
 * thread. OK becomes usable only after a matching confirmation, and it saves type 1 and the
 * pattern through AppPrefs.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PatternView;

public class APPLockPatternActivity extends TrackedActivity implements
        View.OnClickListener {

    private PatternView patternView = null;
    private Button okButton = null;
    private Button cancelButton = null;
    private TextView descriptionView = null;

    /**
     * Holds the first accepted pattern. While it is null or empty, every completed pattern counts
     * as a first attempt. A failed confirmation does not clear it, so after one the user must
     * match it or cancel.
     */
    private String password = null;

    /**
     * Created during construction of the activity, so it posts to the main thread's looper. The
     * worker threads below send to it, which keeps every view change on the UI thread. Message 0
     * restores the first-round prompt and message 1 the confirm prompt. Both put the text back to
     * black and clear and re-enable the pattern view after an error; any other what value is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                descriptionView.setText(R.string.pattern_des_draw_first);
                descriptionView.setTextColor(getResources().getColor(
                        R.color.black));
                patternView.clearPattern();
                patternView.setEnabled(true);
                break;
            case 1:
                descriptionView.setText(R.string.pattern_des_draw_confirm);
                descriptionView.setTextColor(getResources().getColor(
                        R.color.black));
                patternView.clearPattern();
                patternView.setEnabled(true);
                break;
            }
        }
    };

    /**
     * Accepts a non-empty pattern string of at least four characters and stores it as the
     * candidate password. A three-character or empty string takes the error path, and password
     * stays unset.
     */
    private void onFirstPatternDrawn(String pattern) {
        if (!TextUtils.isEmpty(pattern) && pattern.length() >= 4) {
            password = pattern;

            descriptionView.setText(R.string.pattern_des_draw_confirm);
            patternView.clearPattern();
            // OK appears now but stays disabled until onConfirmPatternDrawn sees a match, so
            // onClick cannot save a pattern that has only been drawn once.
            okButton.setVisibility(View.VISIBLE);
            okButton.setEnabled(false);
        } else {
            // Disabling the view keeps the error pattern on screen and blocks new input until
            // message 0 resets it.
            patternView.setEnabled(false);
            patternView.showError();
            descriptionView
                    .setText(R.string.app_lock_password_error_short);
            descriptionView.setTextColor(getResources().getColor(
                    R.color.red));

            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);

            // The one-second sleep runs off the main thread so the UI stays responsive. Message 0
            // then resets to the first-round prompt, and because password is still unset the next
            // pattern is again a first attempt.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * A match against the stored first pattern unlocks OK and freezes the view so the confirmed
     * pattern cannot be redrawn before saving.
     */
    private void onConfirmPatternDrawn(String pattern) {
        if (!TextUtils.isEmpty(pattern) && pattern.equals(password)) {
            okButton.setEnabled(true);
            patternView.setEnabled(false);
            descriptionView.setText(R.string.pattern_set_success);
        } else {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(500);

            patternView.setEnabled(false);
            patternView.showError();
            descriptionView.setText(R.string.pattern_error_confirm);
            descriptionView.setTextColor(getResources().getColor(
                    R.color.red));
            // Sends message 1 rather than 0 because password is kept. After the reset, the next
            // pattern is still treated as a confirmation of the same first pattern.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * Returns true only for ORIENTATION_LANDSCAPE. Portrait and any other orientation value give
     * false.
     */
    public boolean isLandscape() {
        boolean isLandscape = false;
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        }
        return isLandscape;
    }

    /**
     * OK is visible only after a valid first pattern and enabled only after a match, so password
     * is set when the OK branch runs.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v.equals(okButton)) {
                // Type 1 is also the index of the pattern row in AppLockSettingActivity's list,
                // which is how that screen moves its check mark after this activity finishes.
                AppPrefs.setAppLockPasswordType(1);
                AppPrefs.setAppLockPasswordValue(password);
                // clear the stored app lock password timestamps
                this.getSharedPreferences(
                        "sharedPref_app_lock_password_timestamp", MODE_PRIVATE)
                        .edit()
                        .clear().commit();
                finish();
            } else if (v.equals(cancelButton)) {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Records the create time with Firebase Performance before the superclass runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.parentalControls.APPLockPatternActivity");
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_pattern);
        setContentView(R.layout.app_lock_set_password);

        okButton = (Button) findViewById(R.id.bt_ok);
        // Hidden until a valid first pattern is drawn.
        okButton.setVisibility(View.GONE);
        okButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(this);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        descriptionView.setText(R.string.pattern_des_draw_first);
        patternView = (PatternView) findViewById(R.id.pattern_view);
        // Every completed pattern passes through here, and the state of password chooses between
        // the first and confirm handlers.
        patternView.setOnCompleteListener(new PatternView.OnCompleteListener() {

            @Override
            public void onComplete(String pattern) {
                if (TextUtils.isEmpty(password)) {
                    onFirstPatternDrawn(pattern);

                } else {
                    onConfirmPatternDrawn(pattern);
                }
            }
        });
        // Asks the parent not to intercept this gesture, so a containing view cannot take over a
        // drag across the pattern grid. Returning false lets the PatternView still handle the
        // touch itself.
        patternView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        RelativeLayout.LayoutParams patternViewParams = (RelativeLayout.LayoutParams) patternView
                .getLayoutParams();
        // In portrait-only resources, moves the pattern view from the centre of the parent to
        // horizontally centred under the description, 12dp down. A rule value of 0 removes
        // CENTER_IN_PARENT, and -1 is RelativeLayout.TRUE.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            patternViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            patternViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            patternViewParams.addRule(RelativeLayout.BELOW,
                    R.id.tv_description);
            patternViewParams.setMargins(0,
                    ActivityUtil
                            .dpToPx(this, 12),
                    0, 0);
        }
        patternView.setLayoutParams(patternViewParams);

    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.parentalControls.APPLockPatternActivity");
        super.onResume();
        RelativeLayout root = (RelativeLayout) findViewById(R.id.layout_root);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int margin = 0;
        FrameLayout.LayoutParams rootLayoutParam = (FrameLayout.LayoutParams) root
                .getLayoutParams();
        int width = metric.widthPixels;
        float layoutWidth = 0f;
        if (isLandscape()) {
            layoutWidth = width * 0.547f;
            margin = (int) (width * (1 - 0.547)) / 2;
        } else {
            layoutWidth = width * 0.85f;
            margin = (int) (width * (1 - 0.85) / 2.0);
        }
        int minWidth = ActivityUtil
                .dpToPx(this, 246);
        // Widens the content to at least 246dp when the percentage is too narrow. Example:
        // portrait width 540px gives layoutWidth 459; if minWidth is 492px, the margin becomes
        // (540 − 492) / 2 = 24.
        if (minWidth > layoutWidth) {
            margin = (width - minWidth) / 2;
        }
        rootLayoutParam.setMargins(margin, 0, margin, 0);
        root.setLayoutParams(rootLayoutParam);

    }

    @Override
    public void onStart() {
        // Records the start time before the superclass runs.
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.parentalControls.APPLockPatternActivity");
        super.onStart();
    }
}
