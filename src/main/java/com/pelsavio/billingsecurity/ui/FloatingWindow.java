/*
 * Full-screen overlay view added directly to the WindowManager rather than hosted by an activity.
 * show adds the view and starts a chain of animations: splash, then the body with a spinner, then
 * a dismiss animation whose end calls hide to remove the view. BillingMonitor.alertShown is set
 * once the view is added and cleared by hide. hide also messages the static handler set through
 * setHandler, so one handler serves every instance.
 */
package com.pelsavio.billingsecurity.ui;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.pelsavio.billingsecurity.monitor.BillingMonitor;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class FloatingWindow extends LinearLayout implements View.OnClickListener, View.OnKeyListener {
    /**
     * Shared by all instances; when null, hide skips the notification.
     */
    private static Handler handler;
    private Context context;
    private final WindowManager windowManager;
    private View spinnerView;
    private View splashView;
    private View bodyView;

    public FloatingWindow(Context context) {
        super(context);
        this.context = context;
        inflate(this.context, R.layout.activity_billingsecurity_scanning, this);
        setOrientation(1);
        setGravity(17);
        this.windowManager = (WindowManager) this.context.getSystemService("window");
        // Focusable so the key listener registered next can receive events; onKey returns false,
        // so no key is consumed.
        setFocusableInTouchMode(true);
        setFocusable(true);
        setOnKeyListener(this);
        this.spinnerView = findViewById(R.id.iv_spinner);
        this.splashView = findViewById(R.id.iv_splash);
        this.bodyView = findViewById(R.id.ll_body);
    }

    /**
     * Android O and later reject the older system-alert type for apps, hence the version check;
     * either type needs the draw-over-other-apps permission, or addView throws.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // 2038 is TYPE_APPLICATION_OVERLAY, 2003 is TYPE_SYSTEM_ALERT
        if (ActivityUtil.isAndroidOOrLater()) {
            params.type = 2038;
        } else {
            params.type = 2003;
        }
        params.format = -3;
        params.width = -1;
        params.height = -1;
        return params;
    }

    /**
     * Each stage starts the next from its onAnimationEnd, so hide is reached only if all three
     * animations end. Between the first and second stage the splash view is hidden and the body
     * shown.
     */
    private void playSplashAnimation() {
        Animation splashAnimation = AnimationUtils.loadAnimation(this.context, R.anim.scan_blocker_splash);
        splashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FloatingWindow.this.splashView.setVisibility(8);
                FloatingWindow.this.bodyView.setVisibility(0);
                Animation spinnerAnimation = AnimationUtils.loadAnimation(FloatingWindow.this.context, R.anim.scan_blocker_spinner);
                spinnerAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        FloatingWindow.this.playDismissAnimation();
                    }
                });
                FloatingWindow.this.spinnerView.startAnimation(spinnerAnimation);
            }
        });
        // Made visible before starting, since the splash view is gone again once its animation
        // ends.
        this.splashView.setVisibility(0);
        this.splashView.startAnimation(splashAnimation);
    }

    private void playDismissAnimation() {
        Animation dismissAnimation = AnimationUtils.loadAnimation(this.context, R.anim.scan_blocker_dismiss);
        dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FloatingWindow.this.hide();
            }
        });
        this.bodyView.startAnimation(dismissAnimation);
    }

    public static void setHandler(Handler scanHandler) {
        handler = scanHandler;
    }

    /**
     * If addView throws, for example without overlay permission or when this view is already
     * attached, the error is logged and alertShown stays unset. The flag is set only after the
     * view is added and the splash has started.
     */
    public void show() {
        try {
            this.windowManager.addView(this, createLayoutParams());
            playSplashAnimation();
        } catch (Exception e) {
            Logger.error("can not add view");
            return;
        }
        BillingMonitor.alertShown = true;
    }

    /**
     * Message 2 is sent only when alertShown changes from true to false, so repeated calls send it
     * at most once. removeView is tried in every case, and its failure on a view that is not
     * attached is only logged.
     */
    public void hide() {
        if (BillingMonitor.alertShown) {
            BillingMonitor.alertShown = false;
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }
        try {
            this.windowManager.removeView(this);
        } catch (Exception e) {
            Logger.error("can not remove view");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
