/*
 * Draws a stroked, open arc whose length follows progress and whose gradient colours follow
 * maxProgress. updateProgress and setProgress store the values and send message 0 to a main-thread
 * handler. That handler picks a red, orange or green colour pair and requests a redraw, and onDraw
 * then builds a sweep gradient from the pair and draws the arc. onSizeChanged fits the arc bounds
 * into a centred square. release drops the handler, so later progress calls only store values
 * without redrawing.
 */
package com.pelsavio.optimizer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.tmmspersonal.tm.R;

public class CircleView extends View {

    private int progress = 0;
    private int maxProgress = 0;
    /**
     * Start and end colours of the sweep gradient; red until the first handled message replaces
     * them.
     */
    private int[] colors;
    private SweepGradient gradient;
    private Context context;

    public RectF arcBounds;
    public int strokeWidth;
    public Paint paint;

    /**
     * Runs on the thread that created the view; message 0 recolours and redraws, and other
     * messages are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int mainC_id = R.color.circle_color_green;
            int endC_id = R.color.circle_color_green_end;
            switch (msg.what) {
                case 0x0:
                    // Thresholds apply to maxProgress, not progress: 85 gives red, 70 orange and
                    // 40 green; a negative max keeps the green defaults set above.
                    if (maxProgress >= 80) {
                        mainC_id = R.color.circle_color_red;
                        endC_id = R.color.circle_color_red_end;
                    } else if (maxProgress >= 60) {
                        mainC_id = R.color.circle_color_orange;
                        endC_id = R.color.circle_color_orange_end;
                    } else if (maxProgress < 60 && maxProgress >= 0) {
                        mainC_id = R.color.circle_color_green;
                        endC_id = R.color.circle_color_green_end;
                    }

                    colors = new int[] {
                            context.getResources().getColor(mainC_id),
                            context.getResources().getColor(endC_id)
                    };

                    // Requests a redraw so that onDraw builds its gradient from the new colours.
                    postInvalidate();
                    break;

                default:
                    break;
            }
        }
    };

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        colors = new int[] {
                getResources().getColor(R.color.circle_color_red),
                getResources().getColor(R.color.circle_color_red_end)
        };

        arcBounds = new RectF();
        strokeWidth = getResources().getDimensionPixelSize(
                R.dimen.memory_circle_painting_width);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    /**
     * After this the handler is null, so updates store values but trigger neither recolouring nor
     * a redraw.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void updateProgress(int progress, int maxProgress) {
        this.progress = progress;
        this.maxProgress = maxProgress;
        if (handler != null) {
            handler.sendEmptyMessage(0x0);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The gradient centre is half the bounds' width and height, measured from the canvas
        // origin.
        float centerX = (arcBounds.right - arcBounds.left) / 2;
        float centerY = (arcBounds.bottom - arcBounds.top) / 2;
        // Rebuilt on every draw because the colours may have changed since the last frame.
        gradient = new SweepGradient(centerX, centerY, colors, null);

        paint.setShader(gradient);

        // Scaled against 100, not maxProgress: progress 100 sweeps 252 degrees and 50 sweeps 126.
        // Starting at 144 degrees clockwise from three o'clock, a full arc ends at 36 degrees,
        // leaving a 108-degree gap at the bottom.
        float sweepAngle = 252f * progress / 100f;
        canvas.drawArc(arcBounds, 144, sweepAngle, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the radius dimension on both axes unless the parent's measure spec limits or fixes
        // the size.
        int defaultSize = getResources()
                .getDimensionPixelSize(R.dimen.memory_circle_radius_width);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Bounds are recomputed only for a non-zero size that differs from the previous one.
        if (w > 0 && h > 0) {
            if (w != oldw || h != oldh) {
                int padding = getResources()
                        .getDimensionPixelSize(R.dimen.memory_circle_padding_width);
                int left;
                int top;
                // The shorter side sets the square and the longer side's excess is split evenly;
                // e.g. w 300, h 200, padding 10, stroke 20 gives offset 50, left 60, top 10 and
                // bounds 70,20 to 230,180, a 160-pixel square.
                if (h < w) {
                    int offset = (w - h) / 2;
                    left = offset + padding;
                    top = padding;
                } else {
                    left = padding;
                    int offset = (h - w) / 2;
                    top = padding + offset;
                }
                // Insetting by half the stroke width keeps the stroke's outer edge inside the
                // padding.
                arcBounds.set(left + strokeWidth / 2, top + strokeWidth / 2,
                        w - left - strokeWidth / 2, h - top - strokeWidth / 2);
            }
        }
    }

    /**
     * Uses the value as both progress and max, so the colour is chosen from the same number that
     * sets the arc length.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        maxProgress = progress;
        if (handler != null) {
            handler.sendEmptyMessage(0x0);
        }
    }
}
