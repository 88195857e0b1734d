/*
 * Shows a full-screen overlay asking for a fingerprint to unlock a target package, driving the
 * reader through the shared FingerprintHelper singleton. init must come first: it builds the
 * window parameters, inflates the layout and picks the title. show adds the window and starts
 * authentication, while hide removes it and detaches the listener, optionally stopping
 * authentication. Success and lockout reach the caller as empty Handler messages. Failed matches
 * change the texts, shake the title and may broadcast a picture request.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class FingerprintUnlockView {
    private Context context;
    private Handler handler;
    private String targetPackage;
    /**
     * Read from AppPrefs; 0, 1 and 2 select account-password, pattern and PIN wording, and any
     * other value leaves the hint text unchanged.
     */
    private int unlockType;
    private String title;

    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout rootLayout = null;
    private LinearLayout fingerprintView = null;

    private Button cancelButton = null;
    private TextView titleView = null;
    private TextView hintView = null;
    /**
     * Guards show and hide so the window is added or removed at most once per cycle.
     */
    private boolean viewShown = false;
    /**
     * Failed attempts since the last success; only onFingerprintSucceeded resets it to 0.
     */
    private int failCount;
    /**
     * Time of the last picture broadcast, used to keep broadcasts more than 10 seconds apart.
     */
    private long lastSnapTime;

    /**
     * Keyframes for the title shake; the last frame is 0 so the title ends where it started.
     */
    private float[] shakeOffsets = new float[5];

    public void init(Context context, Handler handler, String targetPackage) {
        this.context = context;
        this.handler = handler;
        this.targetPackage = targetPackage;
        initView();
    }

    private void initView() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        computeShakeOffsets();

        String appTitle = PackageUtils.getAppLabel(targetPackage);
        unlockType = AppPrefs.getAppLockPasswordType();

        layoutParams = new WindowManager.LayoutParams();
        // Uses the application-overlay type from Android O on and the system-alert type below it.
        layoutParams.type = ActivityUtil.isAndroidOOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0.6f;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.windowAnimations = R.style.Fingerprint_Dialog;

        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT));

        fingerprintView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fingerprint_unlock_layout, rootLayout, true);
        fingerprintView.setFocusableInTouchMode(true);
        // Back on key-down hides the window and stops authentication; returning false leaves the
        // event unconsumed.
        fingerprintView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    hide(false);
                }
                return false;
            }
        });

        cancelButton = (Button) fingerprintView.findViewById(R.id.btn_cancel_fingerprint);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(false);
            }
        });

        titleView = (TextView) fingerprintView.findViewById(R.id.tv_fingerprint_unlock_title);
        hintView = (TextView) fingerprintView.findViewById(R.id.tv_fingerprint_unlock_hint);

        // Three internal package names get fixed feature titles; any other package uses its app
        // label.
        if (targetPackage != null && targetPackage.equals("com.pelsavio.tmms.self")) {
            title = context.getResources().getString(com.pelsavio.trendvpn.R.string.app_name);
        } else if (targetPackage != null && targetPackage.equals("com.pelsavio.tmms.pc")) {
            title = context.getResources().getString(R.string.parental_controls);
        } else if (targetPackage != null && targetPackage.equals("com.pelsavio.tmms.ldp")) {
            title = context.getResources().getString(R.string.antitheft_title);
        } else {
            title = appTitle;
        }

        updateTexts();

    }

    /**
     * The hint format receives both the title and the name of the current password type.
     */
    private void updateTexts() {
        cancelButton.setText(context.getResources().getString(R.string.cancel_button));
        titleView.setText(String.format(context.getResources().getString(R.string.fingerprint_unlock_title), title));
        switch (unlockType) {
            case 0:
                hintView.setText(String.format(context.getResources().getString(R.string.fingerprint_unlock_detail), title, context.getResources().getString(R.string.account_password)));
                break;
            case 1:
                hintView.setText(String.format(context.getResources().getString(R.string.fingerprint_unlock_detail), title, context.getResources().getString(R.string.pattern)));
                break;
            case 2:
                hintView.setText(String.format(context.getResources().getString(R.string.fingerprint_unlock_detail), title, context.getResources().getString(R.string.pincode)));
                break;
            default:
                break;
        }
    }

    /**
     * Switches cancel to close and shows a not-recognized title with a hint naming the password
     * type, then shakes the title through shakeOffsets.
     */
    private void showNotRecognized() {
        cancelButton.setText(context.getResources().getString(R.string.close));
        titleView.setText(R.string.fingerprint_not_recognized);
        switch (unlockType) {
            case 0:
                hintView.setText(String.format(context.getResources().getString(R.string.fingerprint_try_again), context.getResources().getString(R.string.account_password)));
                break;
            case 1:
                hintView.setText(String.format(context.getResources().getString(R.string.fingerprint_try_again), context.getResources().getString(R.string.pattern)));
                break;
            case 2:
                hintView.setText(String.format(context.getResources().getString(R.string.fingerprint_try_again), context.getResources().getString(R.string.pincode)));
                break;
            default:
                break;
        }

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(titleView, "translationX", shakeOffsets);
        objectAnimator.start();
    }

    /**
     * Each step shrinks the offset by a further tenth and flips its sign. Example: with 10 dp
     * equal to 20 px, the frames are -20, 18, -14.4, 10.08 and then 0.
     */
    private void computeShakeOffsets() {
        float offset = ActivityUtil.dpToPx(null, 10f);
        for (int i = 0; i < shakeOffsets.length - 1; i++) {
            offset = offset - (offset / 10f * i);
            offset = offset * -1;
            shakeOffsets[i] = offset;
        }
        shakeOffsets[shakeOffsets.length - 1] = 0f;
    }

    /**
     * A broadcast is sent only when the count is a multiple of the configured threshold, more than
     * 10 s have passed, the switch is on and the target is not protected. Example: threshold 3
     * reports on the 3rd and 6th failures. The threshold string must parse to a nonzero integer;
     * otherwise parseInt or the modulo throws.
     */
    private void reportFailedUnlock() {
        failCount ++;

        int thresholdCount = Integer.parseInt(AppPrefs.getSnoopCameraIncorrectAttempts());
        Long nowTime = System.currentTimeMillis();
        Logger.debug("unLockNum:" + failCount);

        // Need check if the package is protected inside
        boolean shouldReport = failCount % thresholdCount == 0
                && nowTime - lastSnapTime > 10000
                && AppPrefs.getSnoopCameraSwitchStatus()
                && !SelfLockChecker.isProtectedPackage(targetPackage);

        if (shouldReport) {
            Intent intent=new Intent();
            intent.setAction("UNLOCK_APP_FAILURE_TAKE_PICTURE");
            intent.putExtra("SnapReason", targetPackage);
            context.sendBroadcast(intent);
            lastSnapTime = nowTime;
        }
    }

    /**
     * Does nothing before init or while already shown. The texts are refreshed each time, so an
     * earlier not-recognized message is replaced.
     */
    public synchronized void show() {
        if (windowManager == null
                || rootLayout == null
                || layoutParams == null
                || viewShown) {
            return;
        }
        try {
            viewShown = true;
            windowManager.addView(rootLayout, layoutParams);
            updateTexts();
            startListening();
        } catch (Exception e) {
            Logger.error("AppLockScreenAddView show fingerprint error e=" + e);
            e.printStackTrace();
        }
    }

    /**
     * With keepListening true, only the window and the helper's listener are removed and
     * authentication keeps running; with false it is stopped too.
     */
    public synchronized void hide(Boolean keepListening) {
        if (!viewShown) {
            return;
        }
        try {
            viewShown = false;
            windowManager.removeView(rootLayout);
            FingerprintHelper.getInstance().setListener(null);
            if (keepListening == false) {
                stopListening();
            }
        } catch (Exception e) {
            Logger.error("AppLockScreenAddView tryRemoveFingerprintView error ");
            e.printStackTrace();
        }
    }

    /**
     * Replaces any listener on the shared helper, so only the latest view gets results. Success
     * sends message 4 and clears failCount, error 7 sends message 3, error -1 stops authentication
     * and hides the view, and help messages are ignored.
     */
    public void startListening() {
        FingerprintHelper helper = FingerprintHelper.getInstance();
        helper.setListener(new FingerprintHelper.FingerprintListener() {
            @Override
            public void onFingerprintFailed() {
                showNotRecognized();
                reportFailedUnlock();
            }

            @Override
            public void onFingerprintHelp(int helpMsgId, CharSequence helpString) {
            }

            @Override
            public void onFingerprintError(int errMsgId, CharSequence errString) {
                /* FINGERPRINT_ERROR_LOCKOUT:
                 * The fingerprint hardware
                 * is in a lockout state due to too many attempts. Try again later.
                 */
                if (errMsgId == 7) {
                    handler.sendEmptyMessage(3);
                } else if (errMsgId == -1) {
                    stopListening();
                    hide(false);
                }
            }

            @Override
            public void onFingerprintSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                handler.sendEmptyMessage(4);
                failCount = 0;
            }
        });

        helper.startAuthentication(true);
    }

    public void stopListening() {
        FingerprintHelper.getInstance().stopAuthentication();
    }
}
