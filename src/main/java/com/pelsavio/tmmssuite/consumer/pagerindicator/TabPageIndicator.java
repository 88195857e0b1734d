/*
 * Horizontally scrolling tab strip bound to a ViewPager. It builds one text tab per adapter page,
 * keeps the selected tab in step with the pager in both directions, and passes pager events on to
 * an optional listener. setViewPager must run before populateTabs or setCurrentItem, which
 * otherwise fail on the null pager. During measuring, each tab records its width in the shared
 * tabWidths map under its index. The strip's onMeasure then sums that map to decide whether to add
 * or remove a non-clickable filler tab (index -1) that pads the tabs out to the viewport width.
 * Selecting a tab posts a runnable that smoothly scrolls it to the centre.
 */
package com.pelsavio.tmmssuite.consumer.pagerindicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.AutoAjustSizeTextView;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.HashMap;
import java.util.Map;

public class TabPageIndicator extends HorizontalScrollView implements PagerIndicator{

	private static final String tag = LogTags.makeTag(TabPageIndicator.class);
	
	/**
	 * 空视图标题显示用
	 */
	private final static CharSequence emptyTitle = "";

	/**
	 * Width bounds in pixels, read from resources as dp and converted in the constructor; a value
	 * of zero or less turns that bound off.
	 */
	private int maxTabWidth;
	private int minTabWidth;
	/**
	 * 占位视图的宽
	 */
	private int fillerWidth = 0;
	/**
	 * Tab本身的宽度，包含占位视图
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Integer> tabWidths = new HashMap<Integer, Integer>();
	
	/**
	 * 视口的宽度
	 */
	private int viewportWidth = -1;

	/**
	 * Tab内容的外围布局
	 */
	private final LinearLayout tabContainer;
	/**
	 * {@link TabPageIndicator}绑定的{@link ViewPager}
	 */
	private ViewPager viewPager;

	/**
	 * 处理Tab切换事件，更新{@link ViewPager}当前可见内容
	 */
	private final OnClickListener tabClickListener = new OnClickListener() {

		// The current item is read before switching so that a click on the already selected tab
		// can be recognised and reported to the reselected listener.
		@Override public void onClick(View tabView) {
			TabView tab = (TabView) tabView;
			int oldSelected = viewPager.getCurrentItem();
			int newSelected = tab.getTabIndex();
			viewPager.setCurrentItem(newSelected);
			if (oldSelected == newSelected && reselectedListener != null) {
				reselectedListener.onTabReselected(newSelected);
			}
		}
	};

	/**
	 * Pending centring scroll, kept so that a newer request or detaching from the window can
	 * cancel it and attaching can post it again; it clears itself once it has run.
	 */
	private Runnable scrollRunnable;

	private OnTabReselectedListener reselectedListener;
	private ViewPager.OnPageChangeListener pageChangeListener;
	/**
	 * {@link ViewPager}当前可显示的占位符
	 */
	private int selectedIndex;

	public TabPageIndicator(Context context) { this(context, null); }

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTabWidth = getContext().getResources().getInteger(R.integer.tab_max_with);
        minTabWidth = getContext().getResources().getInteger(R.integer.tab_min_with);
        Logger.debug(tag, "get mMaxTabWidth: " + maxTabWidth + ", mMinTabWidth: " + minTabWidth);
        maxTabWidth = ActivityUtil.dpToPx(context, (float) maxTabWidth);
        minTabWidth = ActivityUtil.dpToPx(context, (float) minTabWidth);
        Logger.debug(tag, "used mMaxTabWidth: " + maxTabWidth + ", mMinTabWidth: " + minTabWidth);
    	
		setHorizontalScrollBarEnabled(false);

		tabContainer = new LinearLayout(getContext());
		// The only child of the scroll view; all tabs, including the filler, are its children in
		// index order.
		addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 滚动视图到指定位置
	 * 
	 * @param position 指定位置
	 */
	private void scrollToChild(final int position) {
		final View child = tabContainer.getChildAt(position);
		if (scrollRunnable != null) { removeCallbacks(scrollRunnable); }

		scrollRunnable = new Runnable() {
            @Override public void run() {
				// Positions are read when the runnable runs, not when it is posted. Example: a
				// child at left 400 and width 100 in a 300-wide strip scrolls to 400 - (300 - 100)
				// / 2 = 300, which centres the tab.
				int scrollPosition = child.getLeft() - (getWidth() - child.getWidth()) / 2;
				smoothScrollTo(scrollPosition, 0);
				scrollRunnable = null;
			}
		}; post(scrollRunnable);
	}

    /**
     *  添加tab
     *  
     * @param text 待显示的文字
     * @param position 占位的位置
     */
    private void addTab(CharSequence text, int position) {
        TabView tabView = new TabView(getContext());
        // The index is what the click listener passes to the pager, and it is also the key under
        // which the tab stores its width.
        tabView.tabIndex = position;
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setText(text);
        tabContainer.addView(tabView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
    }
    
	private void removeFillerTab() {
		try {
			// The filler is expected after all page tabs, at the index equal to the adapter's page
			// count. A failure here is only printed, and the recorded filler width then stays in
			// the map.
			tabContainer.removeViewAt(viewPager.getAdapter().getCount());
			tabWidths.remove(-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addFillerTab() {
		TabView tab = new TabView(getContext());
		// Index -1 exempts the filler from the min/max width clamp and stores its width under key
		// -1, which is how onMeasure detects the filler.
		tab.tabIndex = -1;
		tab.setFocusable(false);
		tab.setClickable(false);
		tab.setText(emptyTitle);
		// Uses the fillerWidth field that onMeasure sets just before calling this.
		tabContainer.addView(tab, new LinearLayout.LayoutParams(fillerWidth, LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 *  初始化占位项的显示标题、创建占位项显示View
	 */
	public void populateTabs() {
		// Views and recorded widths are both cleared, so stale tabs, including any filler, do not
		// count toward the next measure.
		tabContainer.removeAllViews();
		tabWidths.clear();
		PagerAdapter adapter = viewPager.getAdapter();
		int N = adapter.getCount();
		for (int i = 0; i < N; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) title = emptyTitle;
			addTab(title, i);
		}
		// Clamps a saved selection that lies past the new page count; with zero pages it becomes
		// -1.
		if (selectedIndex >= N) selectedIndex = N - 1;
		setCurrentItem(selectedIndex);
		requestLayout();
	}

	/**
	 * 设置图标
	 * 
	 * @param position 指定的占位索引
	 * @param resId 图标Id
	 */
	public void setTabIcon(int position, int resId){
		// Positions out of range are ignored; the icon is drawn above the text.
		if(position >= 0 && position < tabContainer.getChildCount()){
			((TabView)tabContainer.getChildAt(position)).setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);			
		}
	}
	
	/**
	 *  @see android.widget.HorizontalScrollView
	 */
	@Override public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Posts again a scroll that onDetachedFromWindow cancelled, so the tab is still centred
		// after reattaching.
		if (scrollRunnable != null) { post(scrollRunnable); }
	}

	/**
	 *  @see android.widget.HorizontalScrollView
	 */
	@Override public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (scrollRunnable != null) { removeCallbacks(scrollRunnable); }
	}

	/**
	 * 动态计算TabView中各TabItem占据的宽度由占位符来填充剩余部分
	 * 
	 *  @see android.widget.HorizontalScrollView
	 */
	@Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fill-viewport is kept off so that the strip's width comes from the tabs and the filler
		// rather than from stretching.
		setFillViewport(false);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewportWidth = getMeasuredWidth();

		// The sum includes the filler's width if one is present, since that width is stored under
		// key -1.
		int tabTotalWidth = 0;
		for(int i : tabWidths.keySet()){
			tabTotalWidth += tabWidths.get(i);
		}
		// This local shadows the field: it holds the filler's last measured width, or 0 when there
		// is no filler.
		int fillerWidth = tabWidths.containsKey(-1) ? tabWidths.get(-1) : 0;
		// Tabs narrower than the viewport: an existing filler is removed and the strip is measured
		// again, and with no filler the gap goes to a new one. Example: tabs of 120 and 150 in a
		// 400-wide viewport with no filler get a filler of 400 - 270 + 0 = 130.
		if (tabTotalWidth < viewportWidth) {
			if (fillerWidth != 0) {
				// 移除占位符
				removeFillerTab();
				// 重新计算Tab所占位置的大小
				onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				// 将剩余部分给予占位View
				this.fillerWidth = (viewportWidth - tabTotalWidth + fillerWidth);
				// 添加占位View
				addFillerTab();
				// 重新计算后通知Layout使其更新视图
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				// 请求layout，跟布局needs to be re-layout
				requestLayout();
			}
		}else if(tabTotalWidth > viewportWidth && fillerWidth != 0){
			//超出界面，移除占位
			if(tabTotalWidth - fillerWidth > viewportWidth){
				// The tabs alone are wider than the viewport, so the filler only adds scrolling;
				// it is dropped and the strip measured once more.
				removeFillerTab();
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				viewportWidth = getMeasuredWidth();
			}else{
				// An overflow smaller than the filler means the filler is too wide for the current
				// tabs; it is removed, and the recursive pass can add one sized to the new gap.
				if((tabTotalWidth - viewportWidth) < fillerWidth){
					removeFillerTab();
					onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		}
	}

	/**
	 *  滑动状态改变时，由自身接收后分发给{@link ViewPager.OnPageChangeListener}
	 *  
	 *  @see android.support.v4.view.ViewPager.OnPageChangeListener
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		// The pager's own listener slot is taken by this indicator, so the external listener
		// receives events only through these forwards.
		if (pageChangeListener != null) { pageChangeListener.onPageScrollStateChanged(arg0); }
	}

	/**
	 *  @see #onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (pageChangeListener != null) { pageChangeListener.onPageScrolled(arg0, arg1, arg2); }
	}

	/**
	 *  页面被选中后更新Tab并转接分发
	 *  
	 *  @see #onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageSelected(int arg0) {
		// The tab highlight is updated before forwarding, so swiping the pager also moves the
		// selected tab.
		setCurrentItem(arg0);
		if (pageChangeListener != null) { pageChangeListener.onPageSelected(arg0); }
	}

	/**
	 * 设置指定的{@link ViewPager}可显示位置
	 * 
	 * @param item 指定的位置
	 */
	public void setCurrentItem(int item) {
		// Throws until setViewPager has run.
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		} else {
			selectedIndex = item;
			viewPager.setCurrentItem(item);

			int tabCount = tabContainer.getChildCount();
			for (int i = 0; i < tabCount; i++) {
				View child = tabContainer.getChildAt(i);
				boolean isSelected = (i == item);
				child.setSelected(isSelected);
				// Every tab's selected state is reset, so only the tab at item stays highlighted
				// and only that tab schedules a centring scroll.
				if (isSelected) { scrollToChild(item); }
			}
		}
	}
    
	/**
	 * 预留给接入Tab与ViewPager滑动状态变更监听接口
	 * 
	 *  @see android.support.v4.view.ViewPager.OnPageChangeListener
	 */
	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	/**
	 * 设置Tab再选择监听接口
	 * 
	 * @param listener 监听接口实例
	 */
	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		reselectedListener = listener;
	}
	
	/**
	 *  设置Tab绑定的ViewPager
	 * 
	 * @param view ViewPager实例
	 *  
	 */
	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again returns early and does not rebuild the tabs.
		if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Clear us from the old pager.
            viewPager.setOnPageChangeListener(null);
        }
        // The adapter is checked before the field is replaced, because populateTabs reads the page
        // count and titles from it.
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        view.setOnPageChangeListener(this);
        populateTabs();
	}
	
	/**
	 * 
	 * 已选中的Tab被再次点击时的事件监听
	 */
	public interface OnTabReselectedListener {
		/**
		 * 当Tab<code>position</code>被再次选中时
		 * @param position 被选中的Tab位置.
		 */
		void onTabReselected(int position);
	}

    /**
     * Tab text view that clamps its width between the strip's min and max bounds and records its
     * final width for the strip's measuring.
     */
    private class TabView extends AutoAjustSizeTextView{
        private int tabIndex;

        public TabView(Context context) { super(context, null, R.attr.vpiTabPageIndicatorStyle); }
        
        /**
         * 获取Tab占位索引
         * 
         * @return 位置索引
         */
        public int getTabIndex(){
        	return tabIndex;
        }

        @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The filler keeps its measured width unclamped. Example: with a max of 200 px, a tab
            // measuring 260 is measured again at exactly 200; with a min of 80, a tab of 50
            // becomes 80.
            if(tabIndex != -1){
           		if (maxTabWidth > 0 && getMeasuredWidth() > maxTabWidth) {
            		super.onMeasure(MeasureSpec.makeMeasureSpec(maxTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            	}
           		else if (minTabWidth > 0 && getMeasuredWidth() < minTabWidth) {
            		super.onMeasure(MeasureSpec.makeMeasureSpec(minTabWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            	}
            }
            
        	int measuredWidth = getMeasuredWidth();
            // Stored after any clamp, so the strip's sum uses the final width; each new measure
            // overwrites the entry for this index.
            tabWidths.put(tabIndex, measuredWidth);
        }
    }
}
