/*
 * Draws a centered horizontal row of page dots. setIndicatorViewNum rebuilds the row, highlighting
 * the first dot and spacing the others by marginLeft, and setCurrentIndex then moves the
 * highlight.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsavio.tmmspersonal.tm.R;

import java.util.ArrayList;
import java.util.List;

public class ViewIndicator extends LinearLayout {
	private List<ImageView> indicatorViews = new ArrayList<ImageView>();

	/**
	 * Left margin in pixels before every dot except the first. It is fixed when the dots are
	 * built, so setMarginLeft must come before setIndicatorViewNum.
	 */
	private int marginLeft = 20;
	private int count;

	public ViewIndicator(Context context) {
		this(context, null);
	}

	public ViewIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	private void initLayout() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * An index outside 0..count-1 leaves all dots plain. Before setIndicatorViewNum, count is 0,
	 * so nothing happens.
	 */
	public void setCurrentIndex(int index) {
		for (int i = 0; i < count; i++) {
			if (i == index) {
				indicatorViews.get(i).setImageResource(R.drawable.img_paging_current);
			} else {
				indicatorViews.get(i).setImageResource(R.drawable.img_paging);
			}
		}
	}

	/**
	 * Old dots are removed first, so a second call replaces the row instead of adding to it. With
	 * num 3 it builds one current dot followed by two plain ones.
	 */
	public void setIndicatorViewNum(int num) {
		this.removeAllViews();
		this.indicatorViews.clear();
		this.count = num;
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(getContext());
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (i == 0) {
				imageView.setImageResource(R.drawable.img_paging_current);
			} else {
				layoutParams.leftMargin = marginLeft;
				imageView.setImageResource(R.drawable.img_paging);
			}
			indicatorViews.add(imageView);
			this.addView(imageView, layoutParams);
		}
	}

	public void setMarginLeft(int margin) {
		marginLeft = margin;
	}

}
