/*
 * Draws a blurred black overlay at alpha 204 of 255 over the whole view. When setHoleRect has
 * supplied a rectangle, that area is cut out of the overlay, padded by 4dp on every side. The hole
 * takes effect on the next draw.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.tmmssuite.util.ActivityUtil;

public class BackgroundTransparencyView extends View {

    HintLockSettingActivity.HintHoleRect holeRect = null;
    private Paint paint = null;
    private Path path = null;

    public BackgroundTransparencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is 4dp and serves both as the blur radius and as the padding around each rectangle.
        // The outer rectangle extends past the view edges so the blurred border falls off-screen.
        int r = ActivityUtil.dpToPx(getContext(), 4);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(r,
                BlurMaskFilter.Blur.NORMAL);
        paint.setColor(Color.BLACK);
        paint.setAlpha(204);
        paint.setMaskFilter(blurMaskFilter);
        // path is reset, so each onDraw starts from an empty path.
        path.reset();
        path.addRect(-r, -r, canvas.getWidth() + r * 2, canvas.getHeight() + r
                * 2, Path.Direction.CW);
        if (holeRect != null) {
            // counter-clockwise rect cuts a hole into the dimmed overlay
            path.addRect(holeRect.left - r,
                    holeRect.top - r,
                    holeRect.left + holeRect.width + r,
                    holeRect.top + holeRect.height + r, Path.Direction.CCW);
        }

        // With the path's default non-zero winding fill, the clockwise outer and counter-clockwise
        // inner rectangles cancel inside the hole, so only the area around it is painted.
        canvas.drawPath(path, paint);
    }

    /**
     * Passing null removes the hole, so the next draw dims the whole view.
     */
    public void setHoleRect(HintLockSettingActivity.HintHoleRect rect) {
        this.holeRect = rect;
    }
}
