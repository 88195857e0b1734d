/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager registers this view as the pager's
 * page-change listener, and populateTabs makes one TabView per page in tabContainer. Pager
 * callbacks reach onPageSelected, which moves the selection through setCurrentItem before the
 * outside pageChangeListener hears of them. Each TabView stores its measured width in tabWidths
 * under its index, and onMeasure sums these widths to add, drop or resize a filler tab with index
 * -1, so the row spans the full width when the real tabs are narrower. scrollToTab cancels any
 * pending ScrollToTabTask before posting a new one.
 */
package com.pelsavio.optimizer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.pagerindicator.PagerIndicator;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.HashMap;
import java.util.Map;

/**
 * Horizontally scrolling row of tabs bound to a ViewPager.
 */
public class OptimizerTabPageIndicator extends HorizontalScrollView implements PagerIndicator  {

	private static final String TAG = LogTags.makeTag(OptimizerTabPageIndicator.class);
	/** Title text used when no title is provided by the adapter. */
	private static final CharSequence emptyTitle = "";
	ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private final LinearLayout tabContainer;
	private int selectedIndex;
	/**
	 * -1 until the first onMeasure stores the measured width.
	 */
	private int viewportWidth = -1;
	/**
	 * Width requested for the filler tab, set in onMeasure just before addEmptyTab.
	 */
	private int lastTabWidth = 0;
	@SuppressLint("UseSparseArrays")
	Map tabWidths = new HashMap();
	/**
	 * Pending scroll, or null once it has run.
	 */
	Runnable tabScrollTask;
	/**
	 * Pixel limits for real tabs, read as dp from integer resources and converted in the
	 * constructor; a value of 0 or less turns that limit off in TabView.onMeasure.
	 */
	int maxTabWidth;
	int minTabWidth;
	TabReselectedListener tabReselectedListener;	

	public OptimizerTabPageIndicator(Context context) {
		this(context, null);
	}

	public OptimizerTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTabWidth = getContext().getResources().getInteger(R.integer.tab_max_with);
		minTabWidth = getContext().getResources().getInteger(R.integer.tab_min_with);
		Log.d(TAG, "get mMaxTabWidth: " + maxTabWidth + ", mMinTabWidth: " + minTabWidth);
		maxTabWidth = ActivityUtil.dpToPx(context, maxTabWidth);
		minTabWidth = ActivityUtil.dpToPx(context, minTabWidth);		
		Log.d(TAG, "used mMaxTabWidth: " + maxTabWidth + ", mMinTabWidth: " + minTabWidth);
		setHorizontalScrollBarEnabled(false);
		tabContainer = new LinearLayout(getContext());
		addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private final OnClickListener tabClickListener = new TabClickListener(this);

	private void addTab(CharSequence text, int index) {
		final TabView tabView = new TabView(this, getContext());
		tabView.index = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(tabClickListener);
		tabView.setText(text);
		// Zero width with weight 1 lets the LinearLayout share spare width among the tabs.
		tabContainer.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT, 1f));
	}
	
	/**
	 * The filler is appended after the page tabs, so its position equals the adapter's count.
	 * remove(-1) autoboxes to the same Integer key that TabView stored. Any exception is printed
	 * and otherwise ignored.
	 */
	private void removeCountTab() {
		try {
			tabContainer.removeViewAt(viewPager.getAdapter().getCount());
			tabWidths.remove(-1);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Non-focusable, unclickable and blank, so it only takes space; lastTabWidth must be set
	 * before this runs.
	 */
	private void addEmptyTab() {
		final TabView tabView = new TabView(this, getContext());
		tabView.index = -1;
		tabView.setFocusable(false);
		tabView.setClickable(false);
		tabView.setText(emptyTitle);
		tabContainer.addView(tabView, new LinearLayout.LayoutParams(lastTabWidth, ViewGroup.LayoutParams.FILL_PARENT, 1f));
	}
	
	/**
	 * Cancelling the previous task first means only the latest request scrolls; posting defers the
	 * scroll to a later turn of the view's message queue.
	 */
	private void scrollToTab(int tabIndex) {
		final View tabView = tabContainer.getChildAt(tabIndex);
		if (tabScrollTask != null) {
			removeCallbacks(tabScrollTask);
		}
		tabScrollTask = new ScrollToTabTask(this, tabView); 
		post(tabScrollTask);
	}
	
	public void populateTabs() {
		// Clearing tabWidths drops stale widths, the filler's included, before the new tabs
		// measure.
		tabContainer.removeAllViews();		
		tabWidths.clear();
		final PagerAdapter adapter = viewPager.getAdapter();
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = emptyTitle;
			}
			addTab(title, i);
		}
		// An index at or past count is pulled back to the last tab.
		if (selectedIndex >= count) {
			// With no pages this gives -1, and setCurrentItem then marks no tab.
			selectedIndex = count - 1;
		}
		setCurrentItem(selectedIndex);
		requestLayout();
	}

	@Override
	public void onPageSelected(int index) {
		// Selection is updated before the outside listener hears of the page.
		setCurrentItem(index);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(index);
		}
	}

	@Override
	public void onPageScrolled(int index, float offset, int position) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(index, offset, position);
		}
	}
	
	/**
	 * Shows the risk icon at the tab's right end or clears all its drawables; an index with no
	 * child is ignored.
	 */
	public void setTabRisk(int index, boolean risk) {
		TabView tabView = (TabView)tabContainer.getChildAt(index);
		if (tabView != null) {
			if(risk) {
				tabView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_status_medium_risk, 0);
			} else {
				tabView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} 
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-posts a scroll that onDetachedFromWindow cancelled before it ran.
		if (tabScrollTask != null) {
			post(tabScrollTask);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (tabScrollTask != null) {
			removeCallbacks(tabScrollTask);
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// fillViewport is turned off on every pass, so any gap is closed only by the filler tab
		// handled below.
		setFillViewport(false);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewportWidth = getMeasuredWidth();
		// The sum includes the filler's width when one is recorded; width holds that width, or 0
		// when there is no filler.
		int totalTabWidth = 0;	
		for (Object key : tabWidths.keySet()) {
			totalTabWidth += (Integer)tabWidths.get(key); 
		}		
		int width = tabWidths.containsKey(-1)? (Integer)tabWidths.get(-1): 0;
		// Narrower than the view: an existing filler is removed and the pass rerun through measure
		// so it can be sized afresh; with no filler, one is added to cover the gap. E.g. viewport
		// 720 and tabs 200+200+200 give lastTabWidth 720-600+0 = 120.
		if (totalTabWidth < viewportWidth) {
			if (width != 0) {
				removeCountTab();
				measure(widthMeasureSpec, heightMeasureSpec);
			} else {
				lastTabWidth = viewportWidth -  totalTabWidth + width;
				addEmptyTab();
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				requestLayout();
			}
		} else if (totalTabWidth > viewportWidth) {
			if (width != 0) {
				if ((totalTabWidth - width) > viewportWidth) {
					removeCountTab();
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					viewportWidth = getMeasuredWidth();
				} else if ((totalTabWidth - viewportWidth) < width) {
					removeCountTab();
					measure(widthMeasureSpec, heightMeasureSpec);
				}
			}			
		}		
	}
	
	/**
	 * Marks only the child at index as selected and scrolls to it; an index outside the row leaves
	 * every tab unselected and does not scroll.
	 */
	public void setCurrentItem(final int index) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		selectedIndex = index;
		viewPager.setCurrentItem(index);

		final int tabCount = tabContainer.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = tabContainer.getChildAt(i);
			final boolean isSelected = (i == index);
			child.setSelected(isSelected);
			if (isSelected) {
				scrollToTab(index);
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setOnTabReselectedListener(TabReselectedListener listener) {
		tabReselectedListener = listener;
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(null);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager = view;
		view.setOnPageChangeListener(this);
		populateTabs();
	}

	/** Told when the tab of the page already shown is tapped again. */
	public interface TabReselectedListener {
		void onTabReselected(int index);
	}

	/** Shows the tapped tab's page; tapping the page already shown tells the reselect listener. */
	static class TabClickListener implements OnClickListener {
		private final OptimizerTabPageIndicator indicator;

		TabClickListener(OptimizerTabPageIndicator indicator) {
			this.indicator = indicator;
		}

		@Override
		public void onClick(View view) {
			// oldIndex is read before the pager moves; the tab highlight then follows through
			// onPageSelected, which the pager calls on this indicator.
			int oldIndex = indicator.viewPager.getCurrentItem();
			int newIndex = ((TabView) view).index;
			indicator.viewPager.setCurrentItem(newIndex);
			if (oldIndex == newIndex && indicator.tabReselectedListener != null) {
				indicator.tabReselectedListener.onTabReselected(newIndex);
			}
		}
	}

	/** Scrolls the row so the tab stands in the middle, once it has been laid out. */
	static class ScrollToTabTask implements Runnable {
		private final OptimizerTabPageIndicator indicator;
		private final View tabView;

		ScrollToTabTask(OptimizerTabPageIndicator indicator, View tabView) {
			this.indicator = indicator;
			this.tabView = tabView;
		}

		@Override
		public void run() {
			// E.g. a row 720 wide and a tab at left 900 with width 200 scroll to 900 - (720-200)/2
			// = 640. Clearing the field stops onAttachedToWindow from posting this task again.
			indicator.smoothScrollTo(tabView.getLeft() - (indicator.getWidth() - tabView.getWidth()) / 2, 0);
			indicator.tabScrollTask = null;
		}
	}

	/** A tab: real tabs keep within [minTabWidth, maxTabWidth]; each records its width for onMeasure. */
	static class TabView extends TextView {
		private final OptimizerTabPageIndicator indicator;
		int index;

		TabView(OptimizerTabPageIndicator indicator, Context context) {
			super(context, null, R.attr.vpiTabPageIndicatorStyle);
			this.indicator = indicator;
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// A real tab first measures at its natural width and is measured again at exactly the
			// limit when it falls outside it, e.g. a natural 220 px with maxTabWidth 160 becomes
			// 160. The filler keeps whatever width it is given, and the final width is stored for
			// the indicator's onMeasure.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (index != -1) {
				if (indicator.maxTabWidth > 0 && getMeasuredWidth() > indicator.maxTabWidth) {
					super.onMeasure(MeasureSpec.makeMeasureSpec(indicator.maxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
				} else if (indicator.minTabWidth > 0 && getMeasuredWidth() < indicator.minTabWidth) {
					super.onMeasure(MeasureSpec.makeMeasureSpec(indicator.minTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
				}
			}
			indicator.tabWidths.put(index, getMeasuredWidth());
		}
	}
}
