/*
 * Shows one floating back-button bar across the bottom of the screen, over other windows. It
 * removes the bar when the button is tapped, when show is called a second time, or when the user
 * presses Home or opens Recents. The view, the WindowManager and the showing flag are static, so
 * at most one bar is tracked across all instances and hide works without an instance. The context
 * and the receiver registration belong to each instance. Dismissal on Home or Recents works only
 * after register, and unregister must use the same context.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;

/**
 * Floating back button shown over other windows while the feature demo runs.
 */
public class ContentShieldController {
    /**
     * Set before the view is added and cleared by hide. show checks it to decide whether to add or
     * remove the bar.
     */
    private static boolean showing = false;

    public static boolean isShowing() {
        return showing;
    }

    private static View backView = null;
    private static WindowManager windowManager = null;
    private Context context = null;
    private boolean registered = false;

    /**
     * Removes the bar if one is showing. If removeView throws because the view is not attached,
     * the error is printed and the flag is still cleared, so a later show can add a fresh view.
     */
    public static void hide() {
        Logger.info("FeatureDemoBackView", "hide " + showing);
        if (showing && backView != null) {
            try {
                Logger.info("FeatureDemoBackView", "hidePopupWindow");
                windowManager.removeView(backView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            showing = false;

        }
    }

    /**
     * Acts only on ACTION_CLOSE_SYSTEM_DIALOGS whose reason is homekey or recentapps. The
     * SCREEN_OFF action it is also registered for falls through with no effect, as do other
     * reasons and a missing reason.
     */
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        final String SYSTEM_DIALOG_REASON_RECENT_APP = "recentapps";
        final String SYSTEM_DIALOG_REASON_KEY = "reason";


        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                Logger.debug("FeatureDemoBackView", "system dialog:" + reason);
                if (reason == null) {
                    return;
                }
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)
                        || reason.equals(SYSTEM_DIALOG_REASON_RECENT_APP)) {
                    hide();
                }
            }
        }
    };


    /**
     * Starts as TYPE_SYSTEM_ALERT with keep-screen-on. From API 19 the flags are replaced, which
     * drops keep-screen-on, and the type depends on the version: an application overlay when
     * ActivityUtil reports O or later, TYPE_PHONE above 24, and TYPE_TOAST otherwise. Example: an
     * API 25 device that ActivityUtil does not report as O gets TYPE_PHONE.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.BOTTOM;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Not focusable and not touch-modal, so key input and touches outside the bar still reach
        // the windows below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        if (Build.VERSION.SDK_INT >= 19) {
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            if (ActivityUtil.isAndroidOOrLater()) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                if (Build.VERSION.SDK_INT > 24) {
                    params.type =
                            WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    params.type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            }
        }
        return params;
    }

    /**
     * Works as a toggle: a call while the bar is showing removes it and returns without adding it
     * again. Otherwise it inflates the layout with the activity's inflater and adds it through the
     * application context's WindowManager.
     */
    public void show(final Activity activity) {
        if (showing) {
            Logger.info("FeatureDemoBackView", "return bcause already shown");
            hide();
            return;
        }
        showing = true;
        Logger.info("FeatureDemoBackView", "showPopupWindow");
        context = activity.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        backView = inflater.inflate(R.layout.feature_demo_back_view, null);
        Button btnBack = (Button) backView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            // Removes the bar first, then opens FeatureDemoActivity and finishes the activity
            // captured when show was called.
            @Override public void onClick(View v) {
                ContentShieldController.hide();
                Intent intent = new Intent(activity, FeatureDemoActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        WindowManager.LayoutParams params = createLayoutParams();
        windowManager.addView(backView, params);
        Logger.info("FeatureDemoBackView", "add view");
    }

    /**
     * Each call registers the same receiver again on the given context. Pair it with unregister on
     * that same context.
     */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(closeDialogReceiver, filter);
        registered = true;
    }

    /**
     * Unregisters only after register has been called on this instance. The flag is cleared before
     * the call, so a failed unregister is not tried again.
     */
    public void unregister(Context context) {
        if (closeDialogReceiver == null) {
            return;
        }
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(closeDialogReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
