/*
 * Wraps the views of a cleaning screen, found either in an Activity or in an inflated root view,
 * and drives their text and animations. Both constructors look up the same views and end with
 * reset(), which hides the cleaning body and whitens both bar backgrounds. startBoast fades the
 * image, pushes the icon up (optionally after a delay posted on the icon) and reveals the cleaning
 * body when the push ends. stopAnimations clears those animations and removes any pending delayed
 * start.
 */
package com.pelsavio.optimizer.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class BoastLayout {
    /**
     * Set only by the Activity constructor; the view-based constructor leaves it null.
     */
    private Activity activity;

    private View boastIcon = null;
    private View cleaningImage;

    private TextView pkgText = null;
    private TextView scanText = null;
    private View divider = null;

    /**
     * Used only to load animations in startBoast; the Activity constructor reuses the Activity
     * itself.
     */
    private Context context = null;
    private View rootView;
    private View cleaningBody;

    private View statusBar;
    private View navBar;

    private View cancelButton = null;

    /**
     * Found only by the view-based constructor, so it stays null when built from an Activity.
     */
    private View fakeActionBar;

    /**
     * Created only by startBoast with a positive delay and kept so stopAnimations can remove the
     * posted start.
     */
    private Runnable boastRunnable;

    public BoastLayout(Activity activity) {
        this.activity = activity;
        this.context = this.activity;

        this.cleaningBody = this.activity.findViewById(R.id.ly_cleaning_body);
        this.boastIcon = this.activity.findViewById(R.id.img_optimizer_boast_icon);
        this.cleaningImage = this.activity.findViewById(R.id.img_cleaning);
        this.divider = this.activity.findViewById(R.id.divider);

        this.scanText = (TextView) this.activity.findViewById(R.id.tv_scan);
        this.pkgText = (TextView) this.activity.findViewById(R.id.tv_pkg);

        this.cancelButton = this.activity.findViewById(R.id.btn_cancel);

        this.statusBar = this.activity.findViewById(R.id.status_bar);
        this.navBar = this.activity.findViewById(R.id.navi_bar);

        // reset() reads cleaningBody, statusBar and navBar, so it runs after the lookups and those
        // views must exist in the layout.
        reset();
    }

    public BoastLayout(Context c, View v) {
        this.context = c;
        this.rootView = v;

        this.cleaningBody = this.rootView.findViewById(R.id.ly_cleaning_body);
        this.boastIcon = this.rootView.findViewById(R.id.img_optimizer_boast_icon);
        this.cleaningImage = this.rootView.findViewById(R.id.img_cleaning);
        this.divider = this.rootView.findViewById(R.id.divider);

        this.scanText = (TextView) this.rootView.findViewById(R.id.tv_scan);
        this.pkgText = (TextView) this.rootView.findViewById(R.id.tv_pkg);

        this.cancelButton = this.rootView.findViewById(R.id.btn_cancel);

        this.statusBar = this.rootView.findViewById(R.id.status_bar);
        this.navBar = this.rootView.findViewById(R.id.navi_bar);

        // Hidden during cleaning; MemoryResultView shows it again for a result that isn't
        // memory-optimized.
        this.fakeActionBar = v.findViewById(R.id.fake_action_bar);
        this.fakeActionBar.setVisibility(View.INVISIBLE);

        reset();
    }

    /**
     * Returns the screen to its idle look; runs at construction and from BoastOverlay.finishBoast,
     * and only startBoast's push-up end callback makes the body visible again.
     */
    public void reset() {
        this.cleaningBody.setVisibility(View.GONE);
        statusBar.setBackgroundResource(R.color.white);
        navBar.setBackgroundResource(R.color.white);
    }

    public void setCancelListener(View.OnClickListener l) {
        cancelButton.setOnClickListener(l);
    }

    public void setPackageText(String s) {
        pkgText.setText(s);
    }

    /**
     * Hands the caller whatever ActivityUtil.setViewVisibility returns for the cancel button.
     */
    public boolean setCancelVisible(int visibility) {
        return ActivityUtil.setViewVisibility(cancelButton,visibility);
    }

    /**
     * Clears the animations on the four animated views and removes a still-pending delayed start
     * so the icon won't animate after a stop; boastRunnable is kept, so a repeat call just removes
     * nothing.
     */
    public void stopAnimations() {
        cleaningImage.setAnimation(null);
        boastIcon.setAnimation(null);
        scanText.setAnimation(null);
        divider.setAnimation(null);

        if (boastRunnable != null) {
            boastIcon.removeCallbacks(boastRunnable);
        }
    }

    public void setScanText(String s) {
        scanText.setText(s);
    }

    /**
     * When either ActivityUtil check holds the bar turns black, otherwise it keeps the white from
     * reset; visibility is applied in both cases and its result returned.
     */
    public boolean applyNavBarStyle(int visibility) {
        if(ActivityUtil.isSonyDevice()) {
            navBar.setBackgroundResource(R.color.black);
        }else if(ActivityUtil.needsBlackSystemBars()){
            navBar.setBackgroundResource(R.color.black);
        }
        return ActivityUtil.setViewVisibility(navBar,visibility);
    }

    public boolean applyStatusBarStyle(int visibility) {
        if(ActivityUtil.isSonyDevice()) {
            // Under the first device check the colour depends on API level: a dedicated colour
            // resource from API 24, black below it.
            statusBar.setBackgroundResource(Build.VERSION.SDK_INT >= 24 ? R.color.sony_status_bar : R.color.black);
        }else if(ActivityUtil.needsBlackSystemBars()) {
            statusBar.setBackgroundResource(R.color.black);
        }
        return ActivityUtil.setViewVisibility(statusBar, visibility);
    }

    public void setScanTextRes(int id) {
        scanText.setText(id);
    }

    /**
     * delay is in milliseconds as passed to postDelayed; the image fade always starts at once and
     * only the icon push waits.
     */
    public void startBoast(int delay) {
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.optimizer_boasting);
        cleaningImage.startAnimation(fadeIn);

        final Animation animPush = AnimationUtils.loadAnimation(context, R.anim.optimizer_boast_push_up);
        // Only the end callback does work: it reveals the cleaning body that reset hid, once the
        // push-up finishes.
        animPush.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cleaningBody.setVisibility(View.VISIBLE);
            }
        });

        // Zero or a negative delay starts the push immediately with the icon as it is;
        // BoastOverlay passes 0.
        if (delay <= 0) {
            boastIcon.startAnimation(animPush);
        } else {
            boastRunnable = new Runnable() {
                @Override
                public void run() {
                    boastIcon.setVisibility(View.VISIBLE);
                    boastIcon.startAnimation(animPush);
                }
            };

            // Hidden first so the icon isn't seen at rest during the wait; the runnable shows it
            // just before animating, and posting on the icon lets stopAnimations remove it from
            // that view's queue.
            boastIcon.setVisibility(View.INVISIBLE);
            boastIcon.postDelayed(boastRunnable, delay);
        }
    }
}
