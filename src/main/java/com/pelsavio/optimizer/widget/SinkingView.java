/*
 * Draws a circular level indicator over the layout's children while status is RUNNING. It clips to
 * a circle, tiles a wave bitmap whose top sits at a height set by percentage, centres the
 * percentage and label text, and strokes a ring with a short light gray arc at the top. Each
 * running frame shifts the wave by mWaveSpeed and, while keepAnimating is set, schedules the next
 * frame 200 ms later. The wave bitmap is decoded and scaled on the first running frame and reused
 * afterwards. The setters only store values, which take effect at the next draw.
 */
package com.pelsavio.optimizer.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.widget.FrameLayout;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class SinkingView extends FrameLayout {

    private float mWaveOffset = 0;
    private int mWaveSpeed;
    private Bitmap mWave;
    private Bitmap mBuffer;
    private Paint paint = new Paint();

    private int percentage;
    private String label;
    private int textColor;
    private int textSize;
    private int ringColor, ringWidth;

    private int mWaveCount;// 波浪的個數
    private boolean keepAnimating;// 控制動畫持續運行
    private SinkingStatus status; // 記錄Sinking View的狀態，停滯還是運行

    /**
     * 表示Sinking View的兩種狀態，RUNNING-運作中，NONE-停止運行
     */
    public enum SinkingStatus {
        RUNNING, NONE
    }

    protected SinkingView() {
        super(null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();

        Path path = new Path();

        // Saved so the circular clip is undone by the restore at the end.
        canvas.save();
        path.reset();
        // The circle is clipped, so drawing is limited to the circular area.

        // canvas clips from circle
        path.addCircle(width / 2, height / 2, width / 2, Path.Direction.CCW);
        canvas.clipPath(path);

        if (status == SinkingStatus.RUNNING) {
            // first time we create the wave bitmap
            if (mWave == null) {
                mBuffer = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.wave2);
                mWave = Bitmap.createScaledBitmap(mBuffer, getWidth(), getHeight(), false);
                mBuffer.recycle();
                mBuffer = null;
                // The wave is scaled to the view width, so the integer division gives 1, the
                // ceiling of 1.5 gives 2 and the count is 3. Tiles placed at minus one width, zero
                // and plus one width then cover the view while the offset runs from zero up to one
                // width.
                mWaveCount = (int) Math.ceil(getWidth() / mWave.getWidth() + 0.5) + 1;
            }
            for (int i = 0; i < mWaveCount; ++i) {
                // The wave top sits at (1 - percentage/100) of the height, e.g. percentage 30 puts
                // it 70 percent of the way down.
                canvas.drawBitmap(mWave, (i - 1) * mWave.getWidth() + mWaveOffset,
                        (1.0f - percentage / 100.0f) * getHeight(), null);
            }

            // set the text
            String text = percentage + label;

            // Cleared because the same paint still holds the ring's gradient shader from the
            // previous frame.
            paint.setShader(null);

            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setStyle(Paint.Style.FILL);
            // Centred horizontally by the measured text width; the baseline sits half a text size
            // below the middle.
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2,
                    getHeight() / 2 + textSize / 2, paint
                    );
            mWaveOffset += mWaveSpeed;
            // Wrapping at one bitmap width keeps the tiles continuous, since neighbouring tiles
            // are exactly one width apart.
            if (mWaveOffset >= mWave.getWidth())
                mWaveOffset = 0;

            // draw ring
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth);
            paint.setAntiAlias(true);
            paint.setColor(ringColor);
            // The radius is 2 pixels less than half the width, so the ring falls inside the
            // circular clip.
            canvas.drawCircle(width / 2, height / 2, width / 2 - 2, paint);

            // draw light gray colored section on the ring
            RectF arcBounds = new RectF();
            arcBounds.set(0, 0, width, height);

            float centerX = (arcBounds.right - arcBounds.left) / 2;
            float centerY = (arcBounds.bottom - arcBounds.top) / 2;

            int[] colors = new int[] {
                    getResources().getColor(R.color.light_gray),
                    getResources().getColor(R.color.light_gray)
            };
            SweepGradient gradient = new SweepGradient(centerX, centerY, colors, null);

            // One density-independent pixel wider than the ring under it.
            paint.setStrokeWidth(ringWidth + ActivityUtil.dpToPx(getContext(), 1.0f));
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setShader(gradient);

            // Sweeps 40 degrees, from 250 to 290, centred on 270 at the top of the circle; both
            // gradient colours are the same, so the arc is a single light gray.
            canvas.drawArc(arcBounds, 250, 40, false, paint);

            // Without keepAnimating, the wave moves one step only when some other call triggers a
            // redraw.
            if (keepAnimating) {
                postInvalidateDelayed(200);
            }
        }

        canvas.restore();
    }

    public void setStatus(SinkingStatus status) {
        this.status = status;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSizeInPixel(int sizeInPixel) {
        textSize = sizeInPixel;
    }

}
