package com.pelsavio.tmmssuite.consumer.scanner.healthcheck;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.tmmspersonal.tm.R;

/**
 * The dial of the health check result: a ring in the colour of the worst issue bit (4 poor,
 * 2 fair, 1 good, none excellent), swept in when animated.
 */
public class CircleProgressResult extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float sweep;

    public CircleProgressResult(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x22000000);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void showResult(int status, boolean animate) {
        int color;
        if ((status & 4) != 0) {
            color = R.color.health_check_poor;
        } else if ((status & 2) != 0) {
            color = R.color.status_orange;
        } else if ((status & 1) != 0) {
            color = R.color.health_check_good;
        } else {
            color = R.color.status_green;
        }
        ringPaint.setColor(getResources().getColor(color));
        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 360);
            animator.setDuration(600);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    sweep = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            sweep = 360;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth() / 2 + 1;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset, getWidth() - getPaddingRight() - inset,
                getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        canvas.drawArc(bounds, -90, sweep, false, ringPaint);
    }
}
