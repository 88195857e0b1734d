/*
 * Draws a partial ring whose length and color follow an integer progress value. onMeasure asks for
 * a fixed size from a dimension resource, and onSizeChanged fits a square arc box, centered and
 * inset by padding and half the stroke, into whatever size is granted. setProgress stores the
 * value and sends message 0 to the handler, which picks the paint color and calls postInvalidate.
 * onDraw then sweeps the arc clockwise from 110 degrees.
 */
package com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.tmmspersonal.tm.R;

public class CircleView extends View {
	private Context context;
	public Paint paint;
	public RectF arcBounds;
	public int strokeWidth;
	private int[] colors;
	
	/**
	 * Shared by onDraw (arc length) and the handler (color); thresholds go up to 360, and any
	 * value above 360 keeps the default green.
	 */
	private int progress = 0;
	
	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		colors = new int[2];
		colors[0] = this.getResources().getColor(R.color.health_check_poor);
		colors[1] = this.getResources().getColor(R.color.health_check_poor);

		arcBounds = new RectF();

		strokeWidth = getResources().getDimensionPixelSize(R.dimen.device_scan_permission_painting_width);

		// Paint tools
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The float literal keeps the division from truncating: progress 360 gives 318 degrees,
		// and progress 180 gives 159.
		float sweepAngle = 318.0f * progress / 360.0f;
		canvas.drawArc(arcBounds, 110, sweepAngle , false, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int radiusWidth = getResources().getDimensionPixelSize(R.dimen.device_scan_permission_radius_width);

		// resolveSize returns the requested pixel size unless the parent's spec is EXACTLY or a
		// smaller AT_MOST bound, so the view can be given a non-square area.
		setMeasuredDimension(resolveSize(radiusWidth, widthMeasureSpec), resolveSize(radiusWidth, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int left;
		int top;
		// Sizes of zero are skipped. For w=200, h=100 the box is inset (w-h)/2=50 extra on each
		// side horizontally, giving a square whose side is h minus twice the padding and one
		// stroke width, so the stroke never clips.
		if (w > 0 && h > 0) {
			if (w != oldw || h != oldh) {
				int padding = getResources().getDimensionPixelSize(R.dimen.memory_circle_padding_width);
				if (h < w) {
					left = padding + (w - h) / 2;
					top = padding;
				} else {
					left = padding;
					top = padding + (h - w) / 2;
				}

				// init arc bounds
				arcBounds.set(strokeWidth / 2 + left, strokeWidth / 2 + top, w - left - strokeWidth / 2, h - top
						- strokeWidth / 2);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int statusId = R.color.status_green;
				// Checked in ascending order: 0..120 is red, 121..270 is orange, 271..360 is
				// green.
				if (progress <= 120) {
					// high
					statusId = R.color.status_red;
				} else if (progress <= 270) {
					// medium
					statusId = R.color.status_orange;
				} else if (progress <= 360) {
					// low
					statusId = R.color.status_green;
				}
				paint.setColor(getResources().getColor(statusId));
				postInvalidate();
				break;
			}
			
		}
	};

	public void setProgress(int progress) {
		this.progress = progress;
		handler.sendEmptyMessage(0);
	}
}
