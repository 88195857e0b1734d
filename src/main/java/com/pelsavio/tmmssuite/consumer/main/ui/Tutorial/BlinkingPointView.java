/*
 * Draws a tap target made of a point, a ring and a finger image. While attached, the point keeps
 * fading between full and 40% opacity; on a tap it plays a hide-and-pulse animation before passing
 * the tap on. setOnClickListener stores the caller's listener and installs its own, so the caller
 * is called only from the end of the 500 ms hide animation, after the point and finger are made
 * invisible. The finger is offset once, on the first pre-draw, by half the ring's size.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.Tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelsavio.tmmspersonal.tm.R;

public class BlinkingPointView extends RelativeLayout {

    ImageView pointImage = null;
    ImageView circleImage = null;
    ImageView fingerImage = null;

    /**
     * The caller's listener, invoked from hideAnimation's end rather than directly by the tap.
     */
    OnClickListener clickListener = null;

    ScaleAnimation pulseScale;
    AlphaAnimation pulseFade;
    AnimationSet pulseSet;
    AlphaAnimation blinkAnimation;
    AlphaAnimation hideAnimation;

    public BlinkingPointView(Context context) {
        super(context);
        init();
    }

    public BlinkingPointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BlinkingPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The three child images come from the blinking_point layout, inflated with this view as
        // their parent.
        inflate(getContext(), R.layout.blinking_point, this);
        pointImage = (ImageView) findViewById(R.id.blink_point);
        circleImage = (ImageView) findViewById(R.id.blink_circle);
        fingerImage = (ImageView) findViewById(R.id.blink_finger);

        final ViewTreeObserver ob = circleImage.getViewTreeObserver();
        // Waits for layout so the ring's size is known, then sets the finger's left and top
        // margins to half the ring's width and height. The listener removes itself so this happens
        // once.
        ob.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                circleImage.getViewTreeObserver().removeOnPreDrawListener(this);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fingerImage.getLayoutParams();
                if (lp != null) {
                    lp.leftMargin = circleImage.getWidth()/2;
                    lp.topMargin = circleImage.getHeight()/2;
                    fingerImage.setLayoutParams(lp);
                    fingerImage.requestLayout();
                }
                return true;
            }
        });

        // animation set for point's pulse/flashing  effect
        pulseFade = new AlphaAnimation(1.0f, 0.0f);
        pulseFade.setDuration(500);

        // Scales from 0.6 to 2 times around the view's own centre (pivot 0.5, 0.5), while
        // pulseFade takes it from opaque to clear over the same time.
        pulseScale = new ScaleAnimation(0.6f,2.0f,0.6f,2.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Passing true makes both animations share the set's interpolator, and the set's 500 ms
        // duration applies to both.
        pulseSet = new AnimationSet(true);
        pulseSet.addAnimation(pulseFade);
        pulseSet.addAnimation(pulseScale);
        pulseSet.setDuration(500);

        // blinking point animation
        blinkAnimation = new AlphaAnimation(1.f,0.4f);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setDuration(500);

        hideAnimation = new AlphaAnimation(1,0);
        hideAnimation.setDuration(500);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This runs 500 ms after a tap. The caller's listener then receives this view.
                pointImage.setVisibility(View.INVISIBLE);
                fingerImage.setVisibility(View.INVISIBLE);
                clickListener.onClick(BlinkingPointView.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The blink starts on each attach and onDetachedFromWindow clears it, so reattaching
        // restarts it.
        pointImage.startAnimation(blinkAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clear animation
        pointImage.clearAnimation();
        circleImage.clearAnimation();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play pulse animation, then go to next
                circleImage.clearAnimation();
                pointImage.clearAnimation();
                pointImage.startAnimation(hideAnimation);
                circleImage.startAnimation(pulseSet);
            }
        });
    }
}
