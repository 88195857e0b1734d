/*
 * Draws a circular progress ring with two arcs, a secondary arc and a main arc laid over it. Both
 * sweep clockwise from twelve o'clock in proportion to values clamped to 0..maxProgress. The
 * constructor builds one ArcParams holding the bounds, the start angle and the three stroke
 * paints. onSizeChanged fits the bounds to the view and onDraw reads them on every frame.
 * onMeasure also records the view's background, which decides in onDraw whether the faint
 * full-circle track is painted.
 */
package com.pelsavio.tmmssuite.consumer.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.tmmspersonal.tm.R;

public class CircleProgress extends View {
    /**
     * Set from getBackground() on each measure pass. When it is non-null, onDraw skips the full
     * track circle so the background shows instead.
     */
    private Drawable backgroundDrawable;

    private int mainProgress;
    private int subProgress;
    private int maxProgress;

    private ArcParams arcParams;

    /** A ring of 0..100 starting at the top: a faint track, a grey sub arc and a green main arc. */
    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxProgress = 100;
        arcParams = new ArcParams();
        arcParams.owner = this;
        arcParams.bounds = new RectF();
        arcParams.startAngle = -90;
        // Converts 8 dp to pixels, e.g. 24 px at density 3. It must be set before the newPaint
        // calls below, because newPaint copies arcParams.strokeWidth into each paint.
        arcParams.strokeWidth = (int) (8 * getResources().getDisplayMetrics().density);
        arcParams.trackPaint = newPaint(0x22000000);
        arcParams.subPaint = newPaint(getResources().getColor(R.color.greyscale));
        arcParams.mainPaint = newPaint(getResources().getColor(R.color.status_green));
    }

    private Paint newPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(arcParams.strokeWidth);
        paint.setColor(color);
        return paint;
    }

    class ArcParams {
        public RectF bounds;
        public int startAngle;
        public boolean useCenter;

        CircleProgress owner;

        public Paint trackPaint;
        public int strokeWidth;
        public Paint subPaint;
        public Paint mainPaint;

        /**
         * Insets the arc rectangle by the padding, half the stroke and one extra pixel, so a
         * stroke drawn centred on the oval stays inside the view. For a 100 px view with no
         * padding and an 8 px stroke, the bounds run from 5 to 95 on each axis.
         */
        public void updateBounds(int w, int h) {
            int paddingLeft = owner.getPaddingLeft();
            int paddingRight = owner.getPaddingRight();
            int paddingTop = owner.getPaddingTop();
            int paddingBottom = owner.getPaddingBottom();

            bounds.set(paddingLeft + strokeWidth / 2 + 1, paddingTop
                    + strokeWidth / 2 + 1, w - paddingRight - strokeWidth / 2
                    - 1, h - paddingBottom - strokeWidth / 2 - 1);
        }
    }

    public synchronized int getMainProgress() {
        return mainProgress;
    }

    public synchronized int getSubProgress() {
        return subProgress;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (backgroundDrawable == null) {
            canvas.drawArc(this.arcParams.bounds, 0, 360,
                    this.arcParams.useCenter, this.arcParams.trackPaint);
        }

        // For subProgress 25 of 100 the sweep is 90 degrees, reaching three o'clock from the -90
        // start. The float cast keeps the fraction from truncating to zero.
        float subAngle = 360 * ((float) subProgress / maxProgress);
        canvas.drawArc(this.arcParams.bounds, this.arcParams.startAngle,
                subAngle, this.arcParams.useCenter, this.arcParams.subPaint);

        // Drawn after the sub arc, so the main arc covers it where they overlap.
        float mainAngle = 360 * ((float) mainProgress / maxProgress);
        canvas.drawArc(this.arcParams.bounds, this.arcParams.startAngle,
                mainAngle, this.arcParams.useCenter, this.arcParams.mainPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        backgroundDrawable = this.getBackground();
        if (backgroundDrawable != null) {
            w = backgroundDrawable.getMinimumWidth();
            h = backgroundDrawable.getMinimumHeight();
        }

        // Both dimensions are sized from the width.
        int width = resolveSize(w, widthMeasureSpec);
        int height = resolveSize(w, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.arcParams.updateBounds(w, h);
    }

    public synchronized void setMainProgress(int progress) {
        this.mainProgress = progress;

        // Values below zero are stored as 0 and values above maxProgress as maxProgress, so 130 is
        // stored as 100.
        if (this.mainProgress < 0)
            this.mainProgress = 0;

        if (this.mainProgress > this.maxProgress)
            this.mainProgress = this.maxProgress;

        this.invalidate();
    }

    public synchronized void setSubProgress(int progress) {
        this.subProgress = progress;

        if (this.subProgress < 0)
            this.subProgress = 0;

        if (this.subProgress > this.maxProgress)
            this.subProgress = this.maxProgress;

        this.invalidate();
    }

}
