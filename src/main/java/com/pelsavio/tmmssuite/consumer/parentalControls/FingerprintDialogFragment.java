/*
 * Shows a full-screen fingerprint unlock dialog for a locked app and reports the result to a
 * caller's Handler. The caller creates it with newInstance, calls configure to supply the Handler
 * and package name, shows it, and calls startListening, which puts a listener on the shared
 * FingerprintHelper singleton and starts authentication. A match sends message 4 and a lockout
 * error sends message 3. Each unmatched finger rewrites the texts, shakes the title and may
 * broadcast a request for a picture. stopListening stops the helper, while stopAndDismiss detaches
 * the listener and closes the dialog unless the saved-state flag set by the lifecycle callbacks
 * forbids it.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class FingerprintDialogFragment extends DialogFragment {

    /**
     * Receives message 4 after a match and message 3 after a lockout; like packageName it is a
     * plain field, not kept across fragment recreation, so configure must set it before
     * startListening.
     */
    private Handler handler;
    private Button cancelButton;
    private TextView titleText = null;
    private TextView hintText;

    /**
     * Fallback unlock method read from AppPrefs in setupViews: 0 account password, 1 pattern, 2
     * PIN code; any other value leaves the hint text unchanged in both showUnlockPrompt and
     * showFailure.
     */
    private int unlockType;
    private String title;
    private String packageName;
    /**
     * Counts unmatched fingers since the last match; lastFailureTime starts at 0, so the first
     * failure that reaches the threshold always passes the 10-second gap check in recordFailure.
     */
    private int failureCount;
    private long lastFailureTime;

    private boolean stateSaved = false;
    /**
     * Keyframes for the title shake, filled once by computeShakeOffsets from setupViews before any
     * failure can animate them.
     */
    private float[] shakeOffsets = new float[5];

    public FingerprintDialogFragment() {
    }

    /**
     * Creates the fragment with no arguments bundle, so configure must supply the Handler and
     * package name before it is shown; setupViews reads packageName.
     */
    public static FingerprintDialogFragment newInstance() {
        FingerprintDialogFragment dialogFragment = new FingerprintDialogFragment();
        return dialogFragment;
    }

    /**
     * Runs from onCreateView, so it relies on the dialog DialogFragment has already created; it
     * wires back and cancel, picks the title and shows the first prompt.
     */
    private void setupViews(View view) {
        computeShakeOffsets();

        String appLabel = PackageUtils.getAppLabel(packageName);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consumed = false;

                // Only the key-down half of a back press acts, so one press stops and dismisses
                // once; returning true keeps the dialog from handling back itself.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    stopAndDismiss();

                    stopListening();
                    consumed = true;
                }
                return consumed;
            }
        });

        cancelButton = (Button) view.findViewById(R.id.btn_cancel_fingerprint);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopListening();
                stopAndDismiss();
            }
        });

        titleText = (TextView) view.findViewById(R.id.tv_fingerprint_unlock_title);
        hintText = (TextView) view.findViewById(R.id.tv_fingerprint_unlock_hint);

        unlockType = AppPrefs.getAppLockPasswordType();
        // Three of the app's own package names map to fixed string resources; every other package
        // shows its label from PackageUtils.
        if (packageName != null && packageName.equals("com.pelsavio.tmms.self")) {
            title = getActivity().getResources().getString(com.pelsavio.trendvpn.R.string.app_name);
        } else if (packageName != null && packageName.equals("com.pelsavio.tmms.pc")) {
            title = getActivity().getResources().getString(R.string.parental_controls);
        } else if (packageName != null && packageName.equals("com.pelsavio.tmms.ldp")) {
            title = getActivity().getResources().getString(R.string.antitheft_title);
        } else {
            title = appLabel;
        }

        showUnlockPrompt();
    }

    /**
     * Both texts embed title, and the hint also names the fallback method chosen by unlockType, so
     * both fields must be set first, as setupViews does.
     */
    private void showUnlockPrompt() {
        cancelButton.setText(getActivity().getResources().getString(R.string.cancel_button));
        titleText.setText(String.format(
                getActivity().getResources().getString(R.string.fingerprint_unlock_title), title));

        switch (unlockType) {
            case 0:
                hintText.setText(String.format(
                        getActivity().getResources().getString(R.string.fingerprint_unlock_detail),
                        title, getActivity().getResources().getString(R.string.account_password)));
                break;
            case 1:
                hintText.setText(String.format(
                        getActivity().getResources().getString(R.string.fingerprint_unlock_detail),
                        title, getActivity().getResources().getString(R.string.pattern)));
                break;
            case 2:
                hintText.setText(String.format(
                        getActivity().getResources().getString(R.string.fingerprint_unlock_detail),
                        title, getActivity().getResources().getString(R.string.pincode)));
                break;
        }
    }

    /**
     * Runs for each unmatched finger: the cancel button becomes Close, title and hint switch to
     * retry wording, and the title shakes.
     */
    private void showFailure() {
        cancelButton.setText(getActivity().getResources().getString(R.string.close));
        titleText.setText(R.string.fingerprint_not_recognized);

        switch (unlockType) {
            case 0:
                hintText.setText(String.format(
                        getActivity().getResources().getString(R.string.fingerprint_try_again),
                        getActivity().getResources().getString(R.string.account_password)));
                break;
            case 1:
                hintText.setText(String.format(
                        getActivity().getResources().getString(R.string.fingerprint_try_again),
                        getActivity().getResources().getString(R.string.pattern)));
                break;
            case 2:
                hintText.setText(String.format(
                        getActivity().getResources().getString(R.string.fingerprint_try_again),
                        getActivity().getResources().getString(R.string.pincode)));
                break;
        }

        // translationX steps through the offsets and ends on 0, so the title comes back to its
        // laid-out position.
        ObjectAnimator.ofFloat(titleText, "translationX", shakeOffsets).start();
    }

    /**
     * Each pass shrinks the magnitude by a tenth times the index and flips the sign; if dpToPx
     * returns 10, the array becomes -10, 9, -7.2, 5.04, and the last slot is 0 so the shake comes
     * to rest.
     */
    private void computeShakeOffsets() {
        float x = ActivityUtil.dpToPx(null, 10.0f);
        for (int i = 0; i < (shakeOffsets.length - 1); i++) {
            x = x - x / 10.0f * i;
            x = -1 * x;

            shakeOffsets[i] = x;
        }
        shakeOffsets[shakeOffsets.length - 1] = 0;
    }

    /**
     * The threshold preference goes through Integer.parseInt, so it must hold a positive integer
     * string. A picture broadcast goes out only when the count is a multiple of the threshold,
     * over 10 seconds have passed since the last one, the switch preference is on and
     * SelfLockChecker does not mark the package protected; with threshold 3, failures 3, 6 and 9
     * qualify.
     */
    private void recordFailure() {
        failureCount += 1;

        int number_of_tries_threshold = Integer.parseInt(AppPrefs.getSnoopCameraIncorrectAttempts());
        Long current_time = System.currentTimeMillis();

        Logger.debug("unLockNum:" + failureCount);
        if (failureCount % number_of_tries_threshold == 0 &&
                (current_time - lastFailureTime) > 10000 &&
                AppPrefs.getSnoopCameraSwitchStatus() &&
                !SelfLockChecker.isProtectedPackage(packageName)) {

            Intent intent = new Intent();
            intent.setAction("UNLOCK_APP_FAILURE_TAKE_PICTURE");
            intent.putExtra("SnapReason", packageName);
            getContext().sendBroadcast(intent);

            // Only a sent broadcast moves the timestamp, so a skipped multiple does not restart
            // the 10-second window.
            lastFailureTime = current_time;
        }
    }

    /**
     * Plain setter with no lifecycle checks; call it before the view is created and before
     * startListening.
     */
    public void configure(final Handler handler, String packageName) {
        this.handler = handler;
        this.packageName = packageName;
    }

    /**
     * The helper's listener is cleared first so no later callback reaches this fragment even when
     * dismiss is skipped; dismiss commits a fragment transaction, which may not follow
     * onSaveInstanceState, hence the stateSaved, added and resumed checks.
     */
    public void stopAndDismiss() {
        FingerprintHelper.getInstance().setListener(null);

        if (!stateSaved) {
            if (isAdded() && isResumed()) {
                dismiss();
            }
        }
    }

    /**
     * Replaces whatever listener the singleton helper had with one bound to this fragment, then
     * starts authentication.
     */
    public void startListening() {
        FingerprintHelper helper = FingerprintHelper.getInstance();
        helper.setListener(new FingerprintHelper.FingerprintListener() {
            @Override
            public void onFingerprintError(int errorCode, CharSequence errMsg) {
                // A lockout closes the dialog and sends message 3 without stopping the helper;
                // code -1 stops and closes with no message; every other error code is ignored.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    stopAndDismiss();
                    handler.sendEmptyMessage(3);
                } else if (errorCode == -1) {
                    stopListening();
                    stopAndDismiss();
                }
            }

            @Override
            public void onFingerprintHelp(int errorCode, CharSequence helpString) {
            }

            @Override
            public void onFingerprintFailed() {
                // Failures that arrive while the fragment is not resumed are neither shown nor
                // counted.
                if (isAdded() && isResumed()) {
                    showFailure();
                    recordFailure();
                }
            }

            @Override
            public void onFingerprintSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                // A match clears the failure count before closing and sending message 4 to the
                // handler.
                failureCount = 0;
                stopAndDismiss();
                handler.sendEmptyMessage(4);
            }
        });
        helper.startAuthentication(false);
    }

    /**
     * Stops the helper's authentication but leaves its listener in place; stopAndDismiss is what
     * clears it.
     */
    public void stopListening() {
        FingerprintHelper helper = FingerprintHelper.getInstance();
        helper.stopAuthentication();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fingerprint_unlock_layout, container, false);
        setupViews(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks that dismiss() is no longer allowed until the fragment is started again.
        stateSaved = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared after the super call, so dismiss is allowed again once the fragment is started.
        stateSaved = false;

        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The window gets a transparent background and the display's full pixel size, dimAmount
        // 0.6 takes effect through FLAG_DIM_BEHIND, and assigning flags replaces every flag the
        // window had before.
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        params.width = displayMetrics.widthPixels;
        params.height = displayMetrics.heightPixels;
        // The window stays focusable so the key listener handles back while it is shown.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        params.windowAnimations = R.style.Fingerprint_Dialog;
        params.dimAmount = 0.6f;
        window.setAttributes(params);
    }
}
