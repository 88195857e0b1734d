/*
 * Shows a bottom-anchored system overlay for a package and walks it through a scan.
 * showPopupWindow inflates the layout and starts a spinner; when the spinner ends,
 * MarsScanHelper.queryGooglePlayInfo is called. A non-null result goes through refreshPopupLayout
 * and setUpView to showScanResult, which plays a dismiss animation and then shows a red, yellow,
 * green or error state. All state is static, so there is one popup at a time, and the window
 * manager, current view, scanning views and last package are shared between calls. A receiver,
 * registered separately, hides the popup on home, recent apps or screen off.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.MarsScanHelper;
import com.pelsavio.tmmssuite.antimalware.model.ThreatLabel;
import com.pelsavio.tmmssuite.antimalware.scan.ScanResult2;
import com.pelsavio.tmmssuite.consumer.scanner.ScannerPrefs;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class PreInstallPopup {

    /**
     * True from the start of showPopupWindow until hidePopup removes the view. A second show hides
     * the current popup first, so at most one overlay is attached.
     */
    public static Boolean shown = false;
    /**
     * Root of the inflated overlay, which is kept for removal. refreshPopupLayout reassigns it,
     * but setUpView returns the same view object it was given.
     */
    private static View popupView = null;
    /**
     * scanningBody and scanningIcon are looked up only when setUpView runs with null info.
     * showScanResult animates scanningBody, so the scanning pass must have run first on the same
     * view.
     */
    private static View scanningBody;
    private static View scanningIcon;
    /**
     * Both come from the application context in showPopupWindow, so they are not tied to the
     * caller's lifetime.
     */
    private static WindowManager windowManager = null;
    private static Context appContext = null;
    private static Activity hostActivity = null;
    /**
     * Set by registerScreenReceiver and cleared on the first unregister, so later unregister calls
     * skip the system call.
     */
    private static Boolean receiverRegistered = false;
    /**
     * Package from the latest showPopupWindow call. The green auto-dismiss timer checks it so that
     * a timer from an earlier package does not close a newer popup.
     */
    private static String lastPackage;

    private static final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        final String reasonKey = "reason";
        final String homeKey = "homekey";
        final String recentAppsKey = "recentapps";

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // For ACTION_CLOSE_SYSTEM_DIALOGS, only the home and recent-apps reasons close the
            // popup. Other system dialogs, or a missing reason, leave it up.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                Logger.debug("WindowUtils", "system dialog:" + reason);
                if (reason != null && (reason.equals(homeKey) || reason.equals(recentAppsKey))) {
                    PreInstallPopup.hidePopup();
                    PreInstallPopup.unregisterScreenReceiver(context);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // Screen off always hides the popup and drops the receiver registration.
                PreInstallPopup.hidePopup();
                PreInstallPopup.unregisterScreenReceiver(context);
            }
        }
    };
    private static int retryMode = 2;

    /**
     * Removes the overlay only when shown is true. shown is cleared only when popupView exists, so
     * a call before any view was built leaves it true. IllegalArgumentException from removeView on
     * a view that is no longer attached is swallowed, so hides from the receiver, close icon, back
     * key and timer can overlap.
     */
    public static void hidePopup() {
        Logger.info("WindowUtils", "hide " + shown);
        if (shown) {
            if (popupView != null) {
                try {
                    Logger.info("WindowUtils", "hidePopupWindow");
                    windowManager.removeView(popupView);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                shown = false;
            }
        }
    }

    /**
     * Makes the scanning body visible and plays the spinner on scanningIcon. The Play lookup runs
     * inside onAnimationEnd, so no result can appear before the animation finishes, and the query
     * runs on the thread that delivers animation callbacks.
     */
    public static void runScanSpinner(final Context context, final String packageName,
            final String type, final View v, final LayoutParams popupView_params) {
        scanningBody.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(PreInstallPopup.appContext,
                R.anim.scan_blocker_spinner);

        anim.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                Logger.debug("WindowUtils", "onAnimationEnd!");
                ScanResult2 appInfo = MarsScanHelper.queryGooglePlayInfo(
                        packageName, type);

                // A found result is stored as lastPermitPackage in ScannerPrefs before the view is
                // rebuilt with it. A null result just hides the popup and shows no message.
                if (appInfo != null) {
                    ScannerPrefs spref = ScannerPrefs.getInstance();
                    spref.put(ScannerPrefs.lastPermitPackage, appInfo.packageName);
                    refreshPopupLayout(context, appInfo, packageName, type,
                            popupView_params, v);
                    Logger.info("WindowUtils", "appInfo:" + appInfo.toString());
                } else {
                    PreInstallPopup.hidePopup();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger.debug("WindowUtils", "onAnimationEnd!");
            }

            @Override
            public void onAnimationStart(Animation animation) {
                Logger.debug("WindowUtils", "onAnimationStart!");
            }
        });
        scanningIcon.startAnimation(anim);
    }

    /**
     * Applies the scan result to the existing view and re-sends the layout params. If the popup
     * was hidden meanwhile, updateViewLayout throws IllegalArgumentException, which is logged and
     * ignored.
     */
    public static void refreshPopupLayout(final Context context,
            ScanResult2 info, String packageName, String type,
            LayoutParams popupView_params, View v) {
        popupView = setUpView(context, info, packageName, type, v,
                popupView_params);
        try {
            windowManager.updateViewLayout(popupView, popupView_params);
        } catch (IllegalArgumentException e) {
            Logger.info("WindowUtils", "View not attached to window manager");
            e.printStackTrace();
        }
    }

    private static View setUpView(final Context context, ScanResult2 info,
            String packageName, String type, View v,
            LayoutParams popupView_params) {
        Logger.info("WindowUtils", "setUp view");
        
        // Null info means the scanning phase, so the spinner views are looked up and the spinner
        // starts. Non-null info goes to the result display.
        if (info == null) {

            scanningIcon = v.findViewById(R.id.img_scanning_icon);
            scanningBody = v.findViewById(R.id.ll_scanning_body);
            runScanSpinner(context, packageName, type, v, popupView_params);
        } else {
            showScanResult(context, info, packageName, v);
        }
        return v;
    }

    /**
     * Plays a dismiss animation on scanningBody first. All result wiring happens in
     * onAnimationEnd, on views found under v.
     */
    public static void showScanResult(final Context context,
            ScanResult2 scanResult, final String packageName, final View v) {

        Animation anim = AnimationUtils.loadAnimation(PreInstallPopup.appContext,
                R.anim.scan_blocker_dismiss);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                scanningBody.setVisibility(View.GONE);

                final RelativeLayout headerLayout = (RelativeLayout) v
                        .findViewById(R.id.rl_pre_install_header);
                final RelativeLayout bodyLayout = (RelativeLayout) v
                        .findViewById(R.id.rl_pre_install_body);
                final RelativeLayout interruptLayout = (RelativeLayout) v
                        .findViewById(R.id.rl_scan_interrupt);
                final ImageView closeIcon = (ImageView) v
                        .findViewById(R.id.iv_close);
                final ImageView resultIcon = (ImageView) v
                        .findViewById(R.id.iv_pre_install_result_icon);
                final TextView appText = (TextView) v
                        .findViewById(R.id.tv_app_name);
                final TextView resultText = (TextView) v
                        .findViewById(R.id.tv_app_status);
                closeIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The close icon hides the popup and also unregisters the receiver. The
                        // back key below hides it but leaves the receiver registered.
                        PreInstallPopup.hidePopup();
                        PreInstallPopup.unregisterScreenReceiver(context);
                        Logger.debug("WindowUtils", "on click!");
                    }
                });

                v.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent evt) {
                        boolean bRet = false;

                        switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            PreInstallPopup.hidePopup();
                            Logger.debug("WindowUtils", "press back!");
                            bRet = true;
                            break;
                        }

                        return bRet;
                    }
                });

                headerLayout.setVisibility(View.VISIBLE);
                bodyLayout.setVisibility(View.VISIBLE);
                interruptLayout.setVisibility(View.GONE);

                // Only the yellow test below compares against this protection level; the red test
                // ignores it.
                int level = AppPrefs.getScanProtectLevel();

                // Red is chosen when there is any malware name or a security risk of 3 or more,
                // whatever the level. In the code shown, this is the only branch that logs to
                // analytics.
                if (!TextUtils.isEmpty(scanResult.malwareName)
                        || scanResult.rating.securityRisk >= 3) {
                    AnalyticsTracker.getInstance(context)
                            .logSecurityScanResult(
                                    "preinstall_scan",
                                    ThreatLabel
                                            .getThreatName(scanResult),
                                    scanResult.packageName, scanResult.appName);
                    headerLayout
                            .setBackgroundResource(R.drawable.preinstall_scan_result_red_header);
                    resultIcon.setImageDrawable(context.getResources()
                            .getDrawable(
                                    R.drawable.ico_preinstall_result_red));
                    String displayText = context.getString(
                            R.string.pre_install_dangerous, packageName);
                    // Each result string holds two lines split at a newline. The first line goes
                    // to the name field and the trimmed second to the status; a string without a
                    // newline would throw at index 1.
                    String appNameParts[] = displayText.split("\\n");
                    appText.setText(appNameParts[0]);
                    resultText.setText(appNameParts[1].trim());
                } else {

                    // Yellow is chosen when security risk is at or above level, or when privacy
                    // risk is above level if level is 2 and at or above it for other levels.
                    // Example: at level 2, privacy risk 2 is not yellow but 3 is; at level 3,
                    // privacy risk 3 is yellow.
                    if ((scanResult.rating.securityRisk >= level)
                            || (level == 2 && scanResult.rating.privacyRisk > level)
                            || (level != 2 && scanResult.rating.privacyRisk >= level)) {
                        headerLayout
                                .setBackgroundResource(R.drawable.preinstall_scan_result_yellow_header);
                        resultIcon
                                .setImageDrawable(context.getResources()
                                        .getDrawable(
                                                R.drawable.ico_preinstall_result_yellow));

                        String displayText = context.getString(
                                R.string.pre_install_unsafe, packageName);
                        String appNameParts[] = displayText.split("\\n");
                        appText.setText(appNameParts[0]);
                        resultText.setText(appNameParts[1].trim());
                    } else {
                        // With no risk flagged, the response code decides. 0 swaps to the
                        // interrupt panel with the unknown-error text and leaves the popup up, 404
                        // hides it, and any other code shows green.
                        if (scanResult.rating.responseCode == 0) {
                            headerLayout.setVisibility(View.GONE);
                            bodyLayout.setVisibility(View.GONE);
                            interruptLayout.setVisibility(View.VISIBLE);
                            TextView title_tv = (TextView) v
                                    .findViewById(R.id.tv_scan_interrupt_title);
                            TextView desc_tv = (TextView) v
                                    .findViewById(R.id.tv_scan_interrupt_desc);

                            String displayText = context
                                    .getString(R.string.pre_install_unknown_error);
                            String appNameParts[] = displayText.split("\\n");
                            title_tv.setText(appNameParts[0]);
                            desc_tv.setText(appNameParts[1].trim());

                        } else if (scanResult.rating.responseCode == 404) {

                            headerLayout.setVisibility(View.GONE);
                            bodyLayout.setVisibility(View.GONE);
                            PreInstallPopup.hidePopup();
                        } else {

                            headerLayout
                                    .setBackgroundResource(R.drawable.preinstall_scan_result_green_header);
                            resultIcon
                                    .setImageDrawable(context.getResources()
                                            .getDrawable(
                                                    R.drawable.ico_preinstall_result_green));

                            String displayText = context.getString(
                                    R.string.pre_install_safe, packageName);
                            String appNameParts[] = displayText.split("\\n");
                            appText.setText(appNameParts[0]);
                            resultText.setText(appNameParts[1].trim());

                            // Green closes itself after 3000 ms, but only if lastPackage is empty
                            // or still equals this package. This keeps the timer from closing a
                            // popup opened for another package in the meantime.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug("WindowUtils", "dismiss good:"
                                            + packageName + ";" + lastPackage);

                                    if (TextUtils.isEmpty(lastPackage)
                                            || (!TextUtils.isEmpty(lastPackage) && packageName
                                                    .equals(lastPackage)))
                                        PreInstallPopup.hidePopup();
                                }
                            }, 3000);

                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                
            }
        });
        // Starting this animation is what triggers all the result handling above.
        scanningBody.startAnimation(anim);
    }

    /**
     * Replaces any visible popup, takes the window manager from the application context, and
     * inflates the layout without a parent. setUpView with null info starts the spinner before
     * addView attaches the view. The receiver is not registered here; callers do that through
     * registerScreenReceiver.
     */
    public static void showPopupWindow(final Context context,
            final String packageName, final String type) {
        if (PreInstallPopup.shown) {
            Logger.info("WindowUtils", "return cause already shown");
            PreInstallPopup.hidePopup();
        }
        PreInstallPopup.shown = true;
        Logger.info("WindowUtils", "showPopupWindow");

        PreInstallPopup.appContext = context.getApplicationContext();
        PreInstallPopup.windowManager = (WindowManager) PreInstallPopup.appContext
                .getSystemService("window");

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.googleplay_popupwindow,
                null);

        final LayoutParams popupView_params = createLayoutParams();

        PreInstallPopup.popupView = PreInstallPopup.setUpView(context, null,
                packageName, type, view, popupView_params);
        PreInstallPopup.windowManager.addView(PreInstallPopup.popupView,
                popupView_params);
        // Recorded after the view is added, for the green auto-dismiss check.
        lastPackage = packageName;
        Logger.info("WindowUtils", "add view");
    }

    /**
     * Created when the class loads and bound to that thread's looper; it runs the delayed green
     * dismiss.
     */
    private static Handler handler = new Handler();

    /**
     * Each call registers the receiver again and sets the flag, and nothing here checks for an
     * existing registration.
     */
    public static void registerScreenReceiver(Context context) {
        // Hide the popup when system dialogs are closed or the screen is
        // turned off
        IntentFilter filter;
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, filter);
        receiverRegistered = true;

    }

    /**
     * Clears the flag before unregistering, so a failed unregister still counts as done.
     * IllegalArgumentException for a receiver this context does not hold is ignored.
     */
    public static void unregisterScreenReceiver(Context context) {

        if (screenReceiver != null) {
            if (receiverRegistered) {
                receiverRegistered = false;
                try {
                    context.unregisterReceiver(screenReceiver);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a full-width, content-height, translucent window at the bottom that takes no focus.
     * FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows beneath.
     */
    private static LayoutParams createLayoutParams() {
        LayoutParams popupView_params = new LayoutParams();
        popupView_params.height = LayoutParams.WRAP_CONTENT;
        popupView_params.width = LayoutParams.MATCH_PARENT;
        popupView_params.format = PixelFormat.TRANSLUCENT;
        popupView_params.gravity = Gravity.BOTTOM;
        popupView_params.type = LayoutParams.TYPE_SYSTEM_ALERT;
        popupView_params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_KEEP_SCREEN_ON;

        // From API 19 the keep-screen-on flag is dropped and the window type depends on version.
        // Android O or later, as ActivityUtil reports it, gets an application overlay, above 24
        // gets TYPE_PHONE, and 19 to 24 gets TYPE_TOAST; below 19 the system-alert type set above
        // stays.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            popupView_params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                    | LayoutParams.FLAG_NOT_TOUCH_MODAL;

            popupView_params.height = LayoutParams.WRAP_CONTENT;
            if (ActivityUtil.isAndroidOOrLater()) {
                popupView_params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                if (android.os.Build.VERSION.SDK_INT > 24) {
                    popupView_params.type = LayoutParams.TYPE_PHONE;
                } else {
                    popupView_params.type = LayoutParams.TYPE_TOAST;
                }
            }

        }

        return popupView_params;
    }

}
