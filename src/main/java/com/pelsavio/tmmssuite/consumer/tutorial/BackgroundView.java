/*
 * Paints a semi-transparent, blurred overlay over the whole view. The colour and alpha are static
 * fields, so setMaskColor and setMaskAlpha change every instance at its next draw.
 */
package com.pelsavio.tmmssuite.consumer.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

public class BackgroundView extends View {
	private static final String logTag = LogTags.makeTag(BackgroundView.class);
	private static int maskColor = Color.BLACK;
	private static int maskAlpha = 178; // 70%

	private Paint paint = null;
	private Path path = null;

	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		path = new Path();
	}

	public static void setMaskAlpha(int mAlpha) {
		maskAlpha = mAlpha;
	}

	public static void setMaskColor(int mColor) {
		maskColor = mColor;
	}

	@SuppressLint({ "NewApi", "DrawAllocation" })
	@Override
	protected void onDraw(Canvas canvas) {
		// The blur radius is 4 dp in pixels, for example 12 px at density 3.
		int blurStrength = ActivityUtil.dpToPx(getContext(), 4 /*dp*/);
		BlurMaskFilter blurMaskFilter = new BlurMaskFilter(blurStrength, BlurMaskFilter.Blur.NORMAL);

		paint.setColor(maskColor);
		paint.setAlpha(maskAlpha);
		paint.setMaskFilter(blurMaskFilter);

		path.reset();
		// The rectangle reaches past every edge by at least the blur radius. The soft blurred
		// border therefore falls outside the view, and the visible area is covered evenly.
		path.addRect(-blurStrength, 
				-blurStrength, 
				canvas.getWidth() + blurStrength * 2, 
				canvas.getHeight() + blurStrength * 2, 
				Path.Direction.CW);
		canvas.drawPath(path, paint);
	}
}
