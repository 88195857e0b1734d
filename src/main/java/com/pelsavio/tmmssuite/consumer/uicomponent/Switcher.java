/*
 * Draws a two-state switch: the layout's background is the track (the on or off drawable), and its
 * only child, an ImageView, is the knob, placed horizontally by thumbOffset. The constructor sizes
 * knob and track from their decoded bitmaps. onLayout later replaces both widths with measured
 * ones and places every child at thumbOffset. A tap toggles: ACTION_DOWN shows the hold image, and
 * ACTION_UP calls setChecked, which resets the knob image and snaps it to one end, then notifies
 * the listener. Moves are ignored, so the knob never follows the finger.
 */
package com.pelsavio.tmmssuite.consumer.uicomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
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
	private int normalResId = -1, holdResId = -1, trackResId = -1, bgOnResId = -1, bgOffResId = -1;
	private OnToggleListener listener = null;
	private int thumbOffset = 0, thumbWidth, trackWidth;
	private boolean checked = true;
	private boolean enabled = true;
	private boolean pressed = false;

	public Switcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.Switcher);
		// Attributes are read by index 0 to 3 in styleable order: checked state, normal knob, held
		// knob and on track; the off track always uses its default drawable.
		checked = typedArray.getBoolean(0, false);
		normalResId = typedArray.getResourceId(1, R.drawable.btn_switch_normal);
		holdResId = typedArray.getResourceId(2, R.drawable.btn_switch_hold);
		bgOnResId = typedArray.getResourceId(3, R.drawable.btn_switch_bg_on);
		bgOffResId = R.drawable.btn_switch_bg_off;
		typedArray.recycle();

		knob = new ImageView(context);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.LEFT;
		Bitmap tmpBmp = BitmapFactory.decodeResource(getResources(),
				normalResId);
		// Widths come from decoded bitmaps because nothing is measured yet; they let a checked
		// switch start with the knob at the right end, e.g. a track of 100 and a knob of 40 give
		// an offset of 60.
		thumbWidth = tmpBmp.getWidth();
		tmpBmp = BitmapFactory.decodeResource(getResources(), bgOnResId);
		trackWidth = tmpBmp.getWidth();
		if (checked) {
			thumbOffset = trackWidth - thumbWidth;
		}
		setBackgroundResource(checked ? bgOnResId : bgOffResId);
		knob.setBackgroundResource(normalResId);
		addView(knob, lparams);
		setOrientation(LinearLayout.VERTICAL);
		setClickable(true);
	}

	/**
	 * Clamps x into the knob's travel and applies it as the left margin; with a track of 100 and a
	 * knob of 40, x = 75 becomes 60 and x = -5 becomes 0.
	 */
	private void setCurrentPos(float x) {
		if (x <= 0) {
			x = thumbOffset = 0;
		} else if (x >= trackWidth - thumbWidth) {
			thumbOffset = trackWidth - thumbWidth;
		} else {
			thumbOffset = (int) x;
		}
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.LEFT;
		lparams.setMargins(thumbOffset, 0, 0, 0);
		knob.setLayoutParams(lparams);
		requestLayout();
	}

	private void setHold(boolean hold) {
		knob.setBackgroundResource(hold ? holdResId : normalResId);
		invalidate();
	}

	public void setOnToggleListener(OnToggleListener l) {
		listener = l;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Returns 0 until the knob has been laid out.
	 */
	public int getControllerWidth() {
		return knob == null ? 0 : knob.getWidth();
	}

	public interface OnToggleListener {
		public void onToggle(View v, boolean on);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Takes widths from measurement, overriding the bitmap widths from the constructor, and
		// lays each child at thumbOffset with the knob's measured size.
		trackWidth = getMeasuredWidth();
		thumbWidth = knob.getMeasuredWidth();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.layout(thumbOffset, 0, thumbOffset + thumbWidth,
					knob.getMeasuredHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		this.getParent();
		// While disabled the switch returns false, so the touch is not consumed.
		if (!enabled) {
			result = false;
			return result;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressed = false;
			setHold(true);
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// Toggles on release; setChecked also restores the normal knob image that ACTION_DOWN
			// replaced with the hold image.
			setChecked(!checked);
			if (listener != null) {
				listener.onToggle(this, checked);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setHold(false);
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Disabling shows the off track without changing checked; enabling again leaves the background
	 * as it is until the next setChecked.
	 */
	public void setCanChange(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			setBackgroundResource(bgOffResId);
		}
		invalidate();
	}
	
	/**
	 * When disabled, the look follows checked: the held knob on the on track, or the normal knob
	 * on the off track; enabling changes nothing visible.
	 */
	public void setChangeStatus(boolean enabled) {
		this.enabled = enabled;
		if(!enabled) {
			if(checked) {
				knob.setBackgroundResource(holdResId);
				setBackgroundResource(bgOnResId);
			} else {
				knob.setBackgroundResource(normalResId);
				setBackgroundResource(bgOffResId);
			}
		}
		invalidate();
	}

	/**
	 * Moves the knob to the left end when off and to trackWidth - thumbWidth when on; the listener
	 * is not called here, only from touch.
	 */
	public void setChecked(boolean on) {
		checked = on;
		setBackgroundResource(on ? bgOnResId : bgOffResId);
		knob.setBackgroundResource(normalResId);
		if (!on) {
			setCurrentPos(thumbOffset = 0);
		} else {
			setCurrentPos(thumbOffset = trackWidth - thumbWidth);
		}
		invalidate();
	}
}
