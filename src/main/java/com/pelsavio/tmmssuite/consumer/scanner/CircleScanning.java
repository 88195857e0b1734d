/*
 * Draws a 300-degree gauge arc with a 60-degree gap at the bottom and fills it clockwise from the
 * lower left with a sweep-gradient stroke according to a 0..100 progress value. onMeasure asks for
 * a square sized by a dimension resource. onSizeChanged centres a square arc rectangle in the
 * resulting size. onDraw rebuilds the gradient shader from the colour array on every frame.
 */
package com.pelsavio.tmmssuite.consumer.scanner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.tmmspersonal.tm.R;

public class CircleScanning extends View {
	public RectF arcBounds;

	public int strokeWidth;

	public Paint trackPaint;
	public Paint progressPaint;

	private int[] gradientColors;
	private SweepGradient shader;

	private int progress;

	public CircleScanning(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcBounds = new RectF();
		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		//paint track arc.
		canvas.drawArc(arcBounds, 120, 300, false, this.trackPaint);

		// Half the arc bounds' width and height are passed to the gradient as its centre.
		final float centerX = (this.arcBounds.right - this.arcBounds.left) / 2.0f;
		final float centerY = (this.arcBounds.bottom - this.arcBounds.top) / 2.0f;

		//paint progress.
		shader = new SweepGradient(centerX, centerY, this.gradientColors, null);
		progressPaint.setShader(shader);

		// Maps 0..100 onto the 300-degree sweep, so progress 50 gives 150 degrees.
		float progressAngle = (this.progress * 300.0f / 100.0f);
		canvas.drawArc(arcBounds, 120, progressAngle, false, this.progressPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getResources().getDimensionPixelSize(
				R.dimen.scan_circle_radius_width);

		setMeasuredDimension(resolveSize(w, widthMeasureSpec),
				resolveSize(w, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Zero sizes, and repeated calls with an unchanged size, leave the bounds as they are.
		if (w <= 0 || h <= 0 || w == oldw && h == oldh) {
			return;
		}

		final int paddingWidth = getResources().getDimensionPixelSize(
				R.dimen.scan_circle_padding_width);

		int paddingLeft = paddingWidth;
		int paddingRight = paddingWidth;
		int paddingBottom = paddingWidth;
		int paddingTop = paddingWidth;

		// The extra padding goes to the longer side so the bounds stay square. For w=200 and
		// h=100, each horizontal side gains 50 px.
		if (h < w) {
			paddingLeft = paddingWidth + (w - h) / 2;
			paddingRight = paddingWidth + (w - h) / 2;
		} else {
			paddingTop = paddingWidth + (h - w) / 2;
			paddingBottom = paddingWidth + (h - w) / 2;
		}

		arcBounds.set(paddingLeft + strokeWidth / 2, paddingTop + strokeWidth
				/ 2, w - paddingRight - strokeWidth / 2, h - paddingBottom
				- strokeWidth / 2);
	}

}
