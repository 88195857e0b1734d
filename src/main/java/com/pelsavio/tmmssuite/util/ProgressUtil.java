package com.pelsavio.tmmssuite.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.pelsavio.tmmspersonal.tm.R;

/**
 * The one "please wait" dialog a screen shows while a request runs.
 */
public class ProgressUtil {

    private static ProgressDialog dialog;

    public static void show(Activity activity) {
        show(activity, false);
    }

    public static synchronized void show(Activity activity, boolean cancelable) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.wait));
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static synchronized void dismiss() {
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // the activity's window is already gone
            }
            dialog = null;
        }
    }
}
