package com.pelsavio.tmmssuite.consumer.pagerindicator;

import android.support.v4.view.ViewPager;

/**
 * 与ViewPager绑定的页面指示器，参考TabPageIndicator
 */
public interface PagerIndicator extends ViewPager.OnPageChangeListener{
    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view the ViewPager
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a listener.
     *
     * @param listener the listener that receives the page change events
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
