/*
 * Shows a full-screen cleaning window over other apps through the WindowManager while apps are
 * being stopped, then turns it into a result screen. show() inflates one layout shared by a
 * BoastLayout and a MemoryResultView, builds window parameters per API level, adds a FrameLayout
 * holder to the window manager and starts the boast animation. updateProgress refreshes the scan
 * and package text, finishBoast hands the counts to MemoryResultView, and hide() tears it all
 * down. The shown flag, checked inside the synchronized show, hide and updateProgress, keeps the
 * window from being added twice and updates from landing after hiding.
 */
package com.pelsavio.optimizer.ui;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.base.ui.helper.StatusBarHelper;
import com.pelsavio.optimizer.mode.ModeManager;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.wtp.browseroper.ForceStopAccessibility;

public class BoastOverlay {

    private FrameLayout overlay = null;
    /**
     * Static, so it is shared by every instance and replaced by each show().
     */
    private static WindowManager windowManager = null;
    private Context context = null;
    private Activity activity = null;
    private BoastLayout boastLayout;
    private MemoryResultView resultView;
    /**
     * True from the moment show() passes its checks until hide() clears it.
     */
    private Boolean shown = false;
    /**
     * When set, the cancel button calls its cancel() instead of hiding the overlay itself.
     */
    private KillProcessThread listener;
    /**
     * Navigation-bar height in pixels read in buildView; buildLayoutParams uses it, so buildView
     * must run first.
     */
    private int navHeight = 0;

    /**
     * Above API 23 this needs usage access, WTPService accessibility and overlay permission
     * together; at 23 and below only the accessibility check counts. MemoryResultView uses it to
     * decide whether to offer hibernation.
     */
    public static boolean canShowOverlay(Context c) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            return PermissionUtil.hasUsageAccess(c) && WTPService.isAccessibilityEnabled() && PermissionUtil.canDrawOverlays(c);
        }else {
            return WTPService.isAccessibilityEnabled();
        }
    }

    /**
     * Needs show() to have stored activity and context first: BoastLayout gets the application
     * context, while MemoryResultView and the bar-height lookup get the Activity.
     */
    private View buildView(Context c) {
        View view = LayoutInflater.from(c).inflate(R.layout.optimizer_boast, null);

        boastLayout = new BoastLayout(context, view);
        // Initial text shown until the first updateProgress call.
        boastLayout.setScanTextRes(R.string.stopping_apps);
        resultView = new MemoryResultView(activity, view);

        navHeight = StatusBarHelper.getNavigationBarHeight(activity, ActivityUtil.hasNavigationBar(activity));

        // Status-bar styling applies from API 19; navigation-bar styling only above API 23 and
        // only when a bar of nonzero height was found.
        if (Build.VERSION.SDK_INT >= 19) {
            boastLayout.applyStatusBarStyle(View.VISIBLE);
        }

        if (Build.VERSION.SDK_INT > 23) {
            if (navHeight > 0)
                boastLayout.applyNavBarStyle(View.VISIBLE);
        }

        // With no listener there's no worker to cancel, so the click stops the accessibility
        // watcher and removes the overlay directly.
        boastLayout.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.error("BoastUtils", "click cancel");
                if (listener != null) {
                    listener.cancel();
                } else {
                    ForceStopAccessibility.stopWatching();
                    BoastOverlay.this.hide();
                }
                Logger.error("BoastUtils", "canceled");
            }
        });

        return view;
    }

    /**
     * Built in three layers where each later one overwrites type and flags: a base set, then
     * KitKat and up, then above API 23. There, with a navigation bar, the window is anchored to
     * the bottom and shifted by the bar height; e.g. a 1920 px display and a 144 px bar give y =
     * -144 and height 2064, or 2208 when needsExtraNavigationBarHeight holds.
     */
    private WindowManager.LayoutParams buildLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_DIM_BEHIND
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

            // Fully dims what lies behind on KitKat through API 23; above 23 this is reset to 0.
            layoutParams.dimAmount = 1.0f;
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        if (Build.VERSION.SDK_INT > 23) {
            layoutParams.dimAmount = 0.0f;
            if (ActivityUtil.useApplicationOverlay()) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }

            // Replaces the earlier flags outright, so FLAG_DIM_BEHIND and FLAG_NOT_TOUCH_MODAL no
            // longer apply above API 23.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            // Skipped on devices without a navigation bar, leaving the centred MATCH_PARENT size
            // from the base set.
            if (navHeight > 0) {
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.y = -navHeight;
                layoutParams.height = navHeight + activity.getResources().getDisplayMetrics().heightPixels;
                if(ActivityUtil.needsExtraNavigationBarHeight()) {
                    layoutParams.height += navHeight;
                }
            }
        }

        // Orientation follows what ActivityUtil reports for the Activity when shown.
        layoutParams.screenOrientation = ActivityUtil.getScreenOrientation(activity);

        return layoutParams;
    }

    /**
     * Acts only while shown with a holder present, so repeat calls do nothing. Animations and the
     * result handler stop before the window is removed; an exception from removal is printed and
     * the state is still cleared so a later show() starts fresh.
     */
    public synchronized void hide() {

        if (shown && overlay != null) {
            try {
                if (boastLayout != null) {
                    boastLayout.stopAnimations();
                }

                if(resultView != null) {
                    resultView.release();
                }

                windowManager.removeView(overlay);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // With boastLayout and resultView null, a later finishBoast skips the view work.
            shown = false;
            overlay = null;
            activity = null;
            context = null;
            boastLayout = null;
            resultView = null;
        }
    }

    /**
     * progress is a fraction scaled by 100 and clamped, so 1.37 shows as 100 and -0.2 as 0. For
     * 0.456 the text is the stopping_apps string, a space, then "45.6%"; %-4.1f pads on the right
     * to four characters, so 5.0 gives "5.0 %".
     */
    public synchronized void updateProgress(float progress, String name, boolean showEstimate) {
        if (shown) {
            float progressPercent = progress * 100.0f;

            if (progressPercent < 0)
                progressPercent = 0;

            if (progressPercent > 100)
                progressPercent = 100;

            // Without an estimate the text switches to the stopping_app resource with no number.
            if(showEstimate)
                boastLayout.setScanText(String.format("%s %-4.1f", activity.getResources().getString(R.string.stopping_apps), progressPercent) + "%");
            else
                boastLayout.setScanTextRes(R.string.stopping_app);

            // A null or empty name clears the package line instead of leaving the previous app's
            // name.
            if(TextUtils.isEmpty(name))
                boastLayout.setPackageText("");
            else
                boastLayout.setPackageText(name);
        }
    }

    /**
     * Called once stopping ends: stops animations and resets the layout, passes the kill count to
     * ModeManager's battery estimate, then lets MemoryResultView animate the result.
     */
    public synchronized void finishBoast(int killedNumber,long memoryFreed) {
        if(boastLayout != null) {
            boastLayout.stopAnimations();
            boastLayout.reset();
        }
        ModeManager.getInstance(activity).estimateBatteryInfo(killedNumber);
        if(resultView != null) {
            // Passing false makes MemoryResultView finish the Activity and show the fake action
            // bar, whose click leads back to the optimizer main entry.
            resultView.show(memoryFreed, killedNumber, false);
        }
    }

    /**
     * Returns quietly above API 23 when overlay permission is missing, leaving shown false; a
     * second call while shown only logs.
     */
    public synchronized void show(Activity activity) {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if(!PermissionUtil.canDrawOverlays(activity)){
                return;
            }
        }
        if (shown) {
            Logger.info("BoastUtils", "return cause already shown");
        } else {
            // activity and context must be stored before buildView and buildLayoutParams, which
            // read both.
            shown = true;
            this.activity = activity;
            this.context = activity.getApplicationContext();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            View view = buildView(activity);

            WindowManager.LayoutParams layoutParams = buildLayoutParams();
            // The inflated view goes into a plain FrameLayout holder, which is the view added to
            // and later removed from the window manager.
            this.overlay = new FrameLayout(activity);
            this.overlay.setAlpha(1.0f);
            windowManager.addView(this.overlay, layoutParams);

            overlay.addView(view);

            // Delay 0 starts the icon push at once.
            this.boastLayout.startBoast(0);
        }
    }

    /**
     * The cancel click reads this field when pressed, so it may be set before or after show().
     */
    public void setListener(KillProcessThread listener) {
        this.listener = listener;
    }
}
