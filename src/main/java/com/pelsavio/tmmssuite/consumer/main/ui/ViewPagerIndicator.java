/*
 * Stacks a full-size CustomViewPager with a ViewIndicator over its bottom center, both created in
 * the constructor. setPages hands the strings and the indicator to the pager, and startPaging and
 * stopPaging forward to the pager's startAutoScroll and stopAutoScroll.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.List;

public class ViewPagerIndicator extends FrameLayout {
	private CustomViewPager pager;
	private ViewIndicator indicator;

	/**
	 * Read only when addIndicator builds the indicator's layout params during construction.
	 */
	private int bottomMargin = 0;
	/**
	 * Applied to the indicator in setPages, so setLeftMargin must come before that call to take
	 * effect.
	 */
	private int leftMargin = 20;

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		addPager();
		addIndicator();
	}

	/**
	 * The pager is added first, so the indicator added after it is drawn on top of it.
	 */
	private void addPager() {
		pager = new CustomViewPager(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(pager, layoutParams);
	}

	private void addIndicator() {
		indicator = new ViewIndicator(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		layoutParams.bottomMargin = bottomMargin;
		addView(indicator, layoutParams);
	}

	public void startPaging() {
		pager.startAutoScroll();
	}

	public void setPages(List<String> urls) {
		pager.setTexts(urls);
		indicator.setMarginLeft(leftMargin);
		pager.setIndicator(indicator);
	}

	public void stopPaging() {
		pager.stopAutoScroll();
	}

	public void setBottomMargin(int bottom) {
		bottomMargin = bottom;
	}

	public void setLeftMargin(int left) {
		leftMargin = left;
	}
}
