/*
 * Shows an indeterminate, non-cancelable wait dialog while a countdown runs, and finishes the host
 * activity if the countdown ends or Back is pressed. startWait starts the timer and then the
 * dialog. dismissAll removes both, and callers must call it when their work completes, or the
 * activity closes at the timeout.
 */
package com.pelsavio.tmmssuite;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.KeyEvent;

import com.pelsavio.tmmspersonal.tm.R;

public class ProgressWaiter {

    private Activity activity = null;
    private ProgressDialog progressDialog = null;
    private CountDownTimer timer = null;

    public ProgressWaiter(Activity act) {
        activity = act;
    }

    private void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Finishes the activity when the timeout elapses.
    private void startTimer(int timeout) {
        // Ticks every 500 ms but onTick does nothing, so only onFinish has an effect.
        CountDownTimer cdTimer = new CountDownTimer(timeout, 500) {
            public void onTick(long l) {

            }

            public void onFinish() {
                activity.finish();
            }
        };
        cdTimer.start();
        timer = cdTimer;
    }

    private void showProgress() {
        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getResources().getString(R.string.wait));
            progressDialog.setIndeterminate(true);
            // Because the dialog cannot be canceled, the key listener handles Back itself: it
            // dismisses everything and finishes the activity.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismissAll();
                        activity.finish();
                        return true;
                    }
                    return false;
                }
            });

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    dismissAll();
                    activity.finish();
                }
            });
            try {
                // Failures from show() are printed and ignored, and the timer keeps running.
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                // The reference is cleared only after a successful dismiss. A dismiss that throws
                // leaves it set.
                progressDialog = null;
            } catch (Exception e) {

            }
        }
    }

    public void dismissAll() {
        dismissProgress();
        cancelTimer();
    }

    public void startWait(int waitMilliSecond) {
        startTimer(waitMilliSecond);
        showProgress();
    }
}
