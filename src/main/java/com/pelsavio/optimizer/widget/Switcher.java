/*
 * Slide switch whose single knob ImageView is shifted right by currentPos pixels inside this
 * layout. Dragging moves the knob through setCurrentPos, which clamps the offset and requests
 * layout, and onLayout places the knob there. On release setEnable snaps the knob to the nearer
 * end, and the listener is told only when the on/off state really changed.
 */
package com.pelsavio.optimizer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsavio.tmmspersonal.tm.R;

public class Switcher extends LinearLayout {
	private ImageView knob = null;
	/**
	 * Knob's left offset in pixels, kept between 0 and trackWidth - knobWidth.
	 */
	private int currentPos = 0;
	private int knobWidth;
	private int trackWidth;
	private OnSwitchListener listener = null;

	/**
	 * On/off state of the switch, separate from the View enabled flag; it also picks the knob
	 * drawable.
	 */
	private boolean enabled = true;
	private int onBackgroundRes = -1;
	private int offBackgroundRes = -1;
	private boolean canChange = true;

	public interface OnSwitchListener {
		void onSwitchChanged(Switcher switcher, boolean enabled);
	}

	public Switcher(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Switcher);
		// Attributes are read by index 0 to 3; index 3 gives the track background and is read
		// twice.
		enabled = typedArray.getBoolean(0, true);
		onBackgroundRes = typedArray.getResourceId(1, R.drawable.btn_switch_l_on);
		offBackgroundRes = typedArray.getResourceId(2, R.drawable.btn_switch_l_off);
		int backgroundRes = typedArray.getResourceId(3, R.drawable.bg_common_switch);
		setBackgroundResource(typedArray.getResourceId(3, R.drawable.bg_common_switch));
		typedArray.recycle();

		knob = new ImageView(context);
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layParams.gravity = Gravity.LEFT;
		// First estimates taken from the bitmap widths; onLayout replaces both with measured
		// widths.
		knobWidth = BitmapFactory.decodeResource(getResources(), onBackgroundRes).getWidth();
		trackWidth = BitmapFactory.decodeResource(getResources(), backgroundRes).getWidth();
		updateKnobBackground();
		this.addView(knob, layParams);
		setOrientation(LinearLayout.VERTICAL);
		this.setClickable(true);
	}

	private void updateKnobBackground() {
		if (enabled) {
			knob.setBackgroundResource(onBackgroundRes);
		} else {
			knob.setBackgroundResource(offBackgroundRes);
		}
	}

	/**
	 * Clamps pos to the travel range: track 120 and knob 50 give 0..70, so 90 becomes 70 and -5
	 * becomes 0.
	 */
	private void setCurrentPos(float pos) {
		if (pos <= 0)
			currentPos = 0;
		else if (pos >= (trackWidth - knobWidth))
			currentPos = (trackWidth - knobWidth);
		else
			currentPos = (int) pos;
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layParams.gravity = Gravity.LEFT;
		layParams.setMargins(currentPos, 0, 0, 0);
		knob.setLayoutParams(layParams);
		requestLayout();
	}

	public void setOnSwitchListener(OnSwitchListener l) {
		listener = l;

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		trackWidth = (getMeasuredWidth());
		knobWidth = (knob.getMeasuredWidth());
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Places each child at currentPos with the knob's measured size, ignoring the bounds
			// passed in.
			child.layout(currentPos, 0, currentPos + knobWidth, knob.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// No break here: a press falls through to ACTION_MOVE, so the knob jumps under the
			// finger.
			getParent().requestDisallowInterceptTouchEvent(true);
		case MotionEvent.ACTION_MOVE:
			if (!canChange)
				return false;
			setCurrentPos(event.getX());
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			boolean preState = enabled;
			// Snaps by knob center against view center: width 120, knob 50, offset 40 gives 65 >=
			// 60, so on.
			if (currentPos + ((double) knob.getWidth()) / 2 >= ((double) getWidth()) / 2) {
				setEnable(true);
			} else {
				setEnable(false);
			}

			if (listener != null && preState != enabled) {
				listener.onSwitchChanged(this, enabled);
			}
			break;
		}

		return true;
	}

	public void setCanChange(boolean canChange) {
		this.canChange = canChange;
	}

	/**
	 * Sets state, drawable and end position without calling the listener and without checking
	 * canChange.
	 */
	public void setEnable(boolean enable) {
		this.enabled = enable;
		updateKnobBackground();

		if (!this.enabled) {
			currentPos = 0;
		} else {
			currentPos = (trackWidth - knobWidth);
		}

		setCurrentPos(currentPos);
		invalidate();
	}

}
