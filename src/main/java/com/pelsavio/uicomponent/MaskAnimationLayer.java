/*
 * Plays a one-shot animation by drawing a mask bitmap, scaled from layout attributes, at an offset
 * that grows with each frame. startAnimation arms a run and requests a draw. Each onDraw paints
 * the current frame, schedules the next one paced by frameDelay and reports progress to the
 * listener. After the last frame the bitmap is recycled and onAnimationEnd fires, and a later
 * start decodes the bitmap again. onMeasure has to run before drawing, because it sets the scaled
 * draw size.
 */
package com.pelsavio.uicomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.tmmspersonal.tm.R;

/**
 * Custom view which animates a mask image by sliding it across the view
 * at the configured frame rate (60 frames per second by default).
 */

public class MaskAnimationLayer extends View {

    private int resourceId;
    //animation duration, default time is 1.1 sec
    private float durationScale = 1.1f;
    private int framesPerSecond = 60;
    /**
     * These are fractions of the bitmap's width and height that should exactly fill the view;
     * onMeasure scales the whole bitmap to achieve that.
     */
    private float widthRatio;
    private float heightRatio;
    /**
     * These are fractions of the draw size that the image has shifted by at the final frame; the
     * shift grows linearly with currentFrame.
     */
    private float offsetXRatio;
    private float offsetYRatio;


    private Paint paint;
    private Bitmap bitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private float scaleX;
    private float scaleY;
    private int viewWidth;
    private int viewHeight;

    //real image size after scaling
    private int drawWidth;
    private int drawHeight;

    //total frames during whole animation
    private int frameCount;
    //frame delay between every frame
    private long frameDelay;

    private transient int currentFrame = 0;
    /**
     * This starts at construction time, and onDraw resets it after each frame to measure the gap
     * before the next one.
     */
    private long lastFrameTime = System.currentTimeMillis();
    private transient boolean running = false;
    private transient AnimationListener listener;

    public interface AnimationListener {
        void onAnimationEnd();

        void onAnimationProgress(float progress);
    }

    /**
     * This constructor reads no attributes, so no mask image is loaded.
     */
    public MaskAnimationLayer(Context context) {
        super(context);
    }

    public MaskAnimationLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public MaskAnimationLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MaskLayer, 0, 0);

        resourceId = a.getResourceId(0, 0);
        durationScale = a.getFloat(5, durationScale);
        framesPerSecond = a.getInteger(6, framesPerSecond);
        widthRatio = a.getFloat(1, 0);
        heightRatio = a.getFloat(2, 0);
        offsetXRatio = a.getFloat(3, 0);
        offsetYRatio = a.getFloat(4, 0);
        a.recycle();

        // All five values must be non-zero, so a zero offset ratio is rejected as well.
        if (resourceId == 0 || heightRatio == 0 || widthRatio == 0 || offsetXRatio == 0 || offsetYRatio == 0) {
            throw new IllegalArgumentException(a.getPositionDescription()
                    + "MaskAnimationLayer: The content attribute is required and must refer to a mask image.");
        }

        bitmap = BitmapFactory.decodeResource(this.getResources(), resourceId);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        // With the defaults, 1.1 * 60 gives 66 frames, and 1100 / 66 truncates to a delay of 16
        // ms.
        frameCount = (int) (durationScale * framesPerSecond);
        frameDelay = (long) (durationScale * 1000f / frameCount);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void releaseBitmap() {
        synchronized (this) {
            synchronized (this) {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        }
    }

    /**
     * While a run is active, a call changes nothing, not even the listener. A delayMillis of 0 or
     * less draws on the next pass.
     */
    public void startAnimation(AnimationListener listener, long delayMillis) {
        synchronized (this) {
            if (!running) {
                this.listener = listener;
                this.running = true;
                this.currentFrame = 0;
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(this.getResources(), resourceId);
                    bitmapWidth = bitmap.getWidth();
                    bitmapHeight = bitmap.getHeight();
                }
                if (delayMillis <= 0) {
                    postInvalidate();
                } else {
                    postInvalidateDelayed(delayMillis);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (this) {
            if (bitmap == null) {
                return;
            }
            // For example, frame 33 of 66 with a drawWidth of 300 and an offsetXRatio of 0.2
            // shifts the image 30 px to the left.
            int diffOffsetX = (int) (drawWidth * offsetXRatio * ((float) currentFrame / frameCount));
            int diffOffsetY = (int) (drawHeight * offsetYRatio * ((float) currentFrame / frameCount));
            RectF rectF = new RectF(-diffOffsetX, -diffOffsetY, drawWidth - diffOffsetX, drawHeight - diffOffsetY);
            try {
                canvas.drawBitmap(bitmap, null, rectF, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        synchronized (this) {
            // A draw that arrives with no run active frees the bitmap, so nothing shows until the
            // next start.
            if (!running) {
                releaseBitmap();
                return;
            }
            currentFrame++;
            if (currentFrame < frameCount) {
                long now = System.currentTimeMillis();
                // If the full delay has passed, the next frame is requested at once; otherwise it
                // is posted for the remainder, e.g. 6 ms after a 10 ms gap with a 16 ms delay.
                if (now - lastFrameTime >= frameDelay) {
                    invalidate();
                } else {
                    //time passed between previous frame to current frame is too short
                    //let's postpone current frame show
                    postInvalidateDelayed(frameDelay - (now - lastFrameTime));
                }

                if (listener != null) {
                    listener.onAnimationProgress((float) currentFrame / frameCount);
                }

                lastFrameTime = System.currentTimeMillis();
            } else {
                //animation completed
                this.currentFrame = 0;
                this.running = false;
                // The bitmap is recycled before the listener runs, so onAnimationEnd can start a
                // new run, which then decodes the bitmap again.
                releaseBitmap();

                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int realWidth = (int) (bitmapWidth * widthRatio);
        int realHeight = (int) (bitmapHeight * heightRatio);
        // For example, a 200 px wide bitmap with a widthRatio of 0.5 in a 400 px view gives a
        // scaleX of 4 and a drawWidth of 800.
        scaleX = (float) viewWidth / (float) realWidth;
        scaleY = (float) viewHeight / (float) realHeight;
        drawWidth = (int) (scaleX * bitmapWidth);
        drawHeight = (int) (scaleY * bitmapHeight);
    }
}
