/*
 * Draws a dark, blurred overlay with a transparent hole over one highlighted spot. drawBackground
 * only sets up the paint and puts a full-view clockwise rectangle in path. onDraw then adds the
 * hole counter-clockwise and draws once. Under the default winding fill the two directions cancel,
 * so the hole stays unpainted.
 */
package com.pelsavio.tmmssuite.consumer.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

public class TutorialBackgroundView extends View{
	private static final String logTag = LogTags.makeTag(TutorialBackgroundView.class);
	private int holeX = 0;
	private int holeY = 0;
	private int holeWidth = 0;
	private int holeHeight = 0;
	private int holeMarginToMenu = 0;
	private int holeRadius = 0;

	private Paint paint = null;
	private Path path = null;
	/**
	 * 0 cuts a circle and 1 a rounded rectangle sized by holeWidth and holeHeight; any other value
	 * cuts no hole.
	 */
	private int holeType = 0;

	public TutorialBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		path = new Path();
	}

	private void drawBackground(Canvas canvas) {
		int blurStrength = ActivityUtil.dpToPx(getContext(), 4 /*dp*/);
		BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blurStrength, BlurMaskFilter.Blur.NORMAL);
		int maskColor = Color.BLACK;
		int maskAlpha = 204;
		paint.setColor(maskColor);
		paint.setAlpha(maskAlpha);
		paint.setMaskFilter(blurMaskFilter);
		path.reset();
		path.addRect(-blurStrength,
				-blurStrength,
				canvas.getWidth() + blurStrength * 2,
				canvas.getHeight() + blurStrength * 2,
				Path.Direction.CW);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// draw background first
		drawBackground(canvas);

		int holeXTmp = holeX;
		int holeYTmp = holeY;
		Context context = getContext();
		// Zero means unset, and the hole then defaults 25 dp in from the right edge and 25 dp down
		// from the top. holeMarginToMenu is added in dp before conversion and moves the hole
		// further left.
		if (holeX == 0) {
			holeXTmp = canvas.getWidth() - ActivityUtil.dpToPx(context, 25 /*dp*/ + holeMarginToMenu);
		}
		if (holeY == 0) {
			holeYTmp = ActivityUtil.dpToPx(context, 25 /*dp*/ );
		}
		// with a hardware menu key there is no overflow icon at the default hole position
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
                || holeX > 0 || holeMarginToMenu > 0
                || !ViewConfiguration.get(getContext()).hasPermanentMenuKey()) {
            // When this block is skipped, the overlay is drawn with no hole.
            switch (holeType) {
                case 0: // circle
                {
                    // A zero radius falls back to 21 dp.
                    int radius = (holeRadius != 0) ? holeRadius : ActivityUtil.dpToPx(context, 21/*dp*/);
                    path.addCircle(holeXTmp, holeYTmp, radius, Path.Direction.CCW);
                    break;
                }
                case 1: // rounded rectangle
                    // The bounds are centred on the hole point. Integer halving drops odd pixels:
                    // a width of 41 spans 20 on each side.
                    path.addRoundRect(new RectF(holeXTmp-holeWidth/2, holeYTmp-holeHeight/2, holeXTmp+holeWidth/2, holeYTmp+holeHeight/2),holeRadius,holeRadius,Path.Direction.CCW);
                    break;
                default:
                    break;
            }
        }

		// The overlay and the hole are drawn by this one drawPath call.
		canvas.drawPath(path, paint);
	}
	
	public void setHoleMarginToMenu(int margin){
		holeMarginToMenu = margin;
	}

	public void setHoleType(int type){
		holeType = type;
	}

	public void setHoleX(int x) {
		holeX = x;
	}
}
