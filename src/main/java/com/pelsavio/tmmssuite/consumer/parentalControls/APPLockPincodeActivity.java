/*
 * Lets the user set a four-character PIN as the app-lock password, typed twice. A TextWatcher on
 * the PINView acts whenever the text reaches exactly four characters. The first time, it stores
 * firstPin and, after 500 ms, switches the prompt to confirm and empties the field. Later times
 * compare the entry with firstPin. A match saves type 2 and the PIN through AppPrefs, shows a
 * toast and finishes. A mismatch vibrates and, after 500 ms, shows a red error and empties the
 * field, keeping firstPin. onResume sets the side margins and opens the keyboard a second later.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.PINView;

public class APPLockPincodeActivity extends TrackedActivity {

    private TextView descriptionView = null;
    private Button cancelButton = null;
    private PINView pinView = null;

    private Boolean passwordSet = false;
    /**
     * Null until the first four-character entry. It is never reset, so every later full entry is
     * checked as a confirmation.
     */
    private String firstPin = null;
    private Handler handler = null;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.parentalControls.APPLockPincodeActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lock_pincode);
        getSupportActionBar()
                .setTitle(R.string.title_pincode);

        passwordSet = false;
        // Created on the main thread in onCreate, so the delayed runnables below can change views
        // directly.
        handler = new Handler();
        descriptionView = (TextView) findViewById(R.id.tv_description);
        descriptionView.setText(R.string.pincode_des_draw_first);
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        pinView = (PINView) findViewById(R.id.et_password);

        pinView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String inputPin = pinView.getText().toString();
                // Only an exact length of four acts; shorter text is ignored. The setText("")
                // calls in the runnables trigger this watcher again with empty text, and that call
                // falls through this check without effect.
                if (!TextUtils.isEmpty(inputPin) && inputPin.length() == 4) {
                    if (TextUtils.isEmpty(firstPin)) {
                        firstPin = inputPin;
                        // Delay before changing view
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                descriptionView
                                        .setText(R.string.pincode_des_draw_confirm);
                                pinView.setText("");
                            }
                        }, 500);
                    } else {
                        if (inputPin.equals(firstPin)) {
                            // Type 2 is also the index of the PIN row in AppLockSettingActivity's
                            // list, which moves that screen's check mark on return.
                            AppPrefs.setAppLockPasswordType(2);
                            AppPrefs.setAppLockPasswordValue(firstPin);
                            Toast.makeText(APPLockPincodeActivity.this,
                                    getString(R.string.pc_pin_create_success_toast), Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(500);

                            // Delay Before Changing View
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    descriptionView
                                            .setText(R.string.pins_error_do_not_match);
                                    descriptionView
                                            .setTextColor(getResources()
                                                    .getColor(R.color.red));
                                    pinView.setText("");
                                }
                            }, 500);

                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Runs before an edit to a field that holds four characters, which covers the
                // clearing after each round, and sets the field's own text colour back to black.
                String changedText = pinView.getText().toString();
                if (!TextUtils.isEmpty(changedText)
                        && changedText.length() == 4) {
                    pinView.setTextColor(getResources()
                            .getColor(R.color.black));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.parentalControls.APPLockPincodeActivity");
        super.onResume();
        RelativeLayout root = (RelativeLayout) findViewById(R.id.layout_root);
        DisplayMetrics metric = getResources().getDisplayMetrics();
        int margin = 0;
        RelativeLayout.LayoutParams rootLayoutParam = (RelativeLayout.LayoutParams) root
                .getLayoutParams();
        int width = metric.widthPixels;
        // Uses the same percentage margins as the pattern screen, without the minimum-width
        // adjustment. Here the root's params are RelativeLayout.LayoutParams.
        if (isLandscape()) {
            margin = (int) (width * (1 - 0.547)) / 2;
        } else {
            margin = (int) (width * (1 - 0.85) / 2.0);
        }
        rootLayoutParam.setMargins(margin, 0, margin, 0);
        root.setLayoutParams(rootLayoutParam);

        // One second after resume, makes the PIN field focusable, focuses it and asks the input
        // method to show the soft keyboard, so typing can start without tapping the field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pinView.setFocusable(true);
                pinView.setFocusableInTouchMode(true);
                pinView.requestFocus();

                InputMethodManager imm = (InputMethodManager) pinView.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(pinView, 0);

            }
        }, 1000);

    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.parentalControls.APPLockPincodeActivity");
        super.onStart();
    }

}
