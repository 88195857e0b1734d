/*
 * Shows a list of HTML texts as an endlessly looping carousel that can advance itself every four
 * seconds. setTexts builds pageCount + 2 pages: a copy of the last text goes in front and a copy
 * of the first goes at the end. When the pager rests on one of those copies, or a drag starts
 * there, the page listener jumps without animation to the real page with the same text.
 * currentPosition is the cursor shared by the listener and the auto-scroll runnable. An attached
 * indicator is told the real index on each selection.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;

import java.util.ArrayList;
import java.util.List;

public class CustomViewPager extends ViewPager {
    private PageAdapter adapter;//适配器
    private int currentPosition;//当前页的位置
    private int pageCount;//标识总共多少张图片
    /**
     * Only 0 lets the runnable advance pages and lets touches pause and restart it. Any other
     * value turns both off.
     */
    private int switchMode = 0; //0:自动切换，1:手动切换
    private ViewIndicator indicator;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<View> views = new ArrayList<>();//List集合存放滑动的视图

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    //初始化PagerView
    private void initPager() {
        // Position 1 is where the first real page sits, because position 0 holds the copy of the
        // last text.
        currentPosition = 1;
        adapter = new PageAdapter();
        addOnPageChangeListener(pageChangeListener);
        setAdapter(adapter);//设置适配器来控制滑动页面
        setCurrentItem(1); //设置当前显示的页面为1
    }

    //开始自动滚动功能
    public void startAutoScroll() {
        // Removing before posting keeps a single pending tick, so repeated calls do not stack up
        // and scroll faster.
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
        autoScrollHandler.postDelayed(autoScrollRunnable, 4000);
    }

    //在页面上显示对应的文案
    public void setTexts(List<String> texts) {
        pageCount = texts.size();
        // An empty list sets pageCount to 0 and returns before touching views, so pages from an
        // earlier call stay in the adapter.
        if (pageCount < 1) {
            return;
        }
        views.clear();
        // With texts A, B, C the pages are C, A, B, C, A. Index i holds text i - 1, apart from the
        // two wrap copies.
        for (int i = 0; i <= pageCount + 1; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.circle_feature_item, null);
            TextView textView = (TextView) view.findViewById(R.id.prompt_msg);
            if (i == 0) {
                textView.setText(Html.fromHtml(texts.get(pageCount - 1)));
            } else if (i == (pageCount + 1)) {
                textView.setText(Html.fromHtml(texts.get(0)));
            } else {
                textView.setText(Html.fromHtml(texts.get(i - 1)));
            }
            views.add(view);
        }
        // Because getItemPosition returns POSITION_NONE, every old page is dropped and rebuilt
        // here.
        adapter.notifyDataSetChanged();
        currentPosition = 1;
        setCurrentItem(1, false);
    }

    //停止自动滚动功能
    public void stopAutoScroll() {
        autoScrollHandler.removeCallbacks(autoScrollRunnable);
    }

    //实现对页面的监听
    private ViewPager.OnPageChangeListener pageChangeListener = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            if (null != indicator) {
                // Maps a pager position to a real index. With pageCount 3, position 0 gives 2,
                // positions 1 to 3 give 0 to 2, and position 4 gives 0.
                indicator.setCurrentIndex((position - 1 + pageCount) % pageCount);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Once a scroll settles on a copy, this swaps to the matching real page
                    // without animation, so the loop never reaches an end.
                    if (currentPosition == 0) {
                        setCurrentItem(pageCount, false);
                    } else if (currentPosition == (pageCount + 1)) {
                        setCurrentItem(1, false);
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    if (currentPosition == (pageCount + 1)) {
                        setCurrentItem(1, false);
                    } else if (currentPosition == 0) {
                        setCurrentItem(pageCount, false);
                    }
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                default:
                    break;
            }
        }
    };

    public void setIndicator(ViewIndicator indicator1) {
        indicator = indicator1;
        // Uses the pageCount from the latest setTexts call, so calling this before setTexts gives
        // the indicator a count of 0.
        indicator.setIndicatorViewNum(pageCount);
    }

    //实现对显示内容的适配器
    private class PageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;//标识是否是由对象创建
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));//添加对应position的View
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Pausing on press keeps the timer from moving the page under the finger. Release or
        // cancel restarts the four-second wait.
        if (switchMode == 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    stopAutoScroll();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    startAutoScroll();
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setSwitchMode(int mode) {
        switchMode = mode;

    }

    private Handler autoScrollHandler = new Handler();
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With one page or none there is nothing to rotate, and the runnable stops without
            // reposting.
            if (pageCount > 1) {
                if (switchMode == 0) {
                    // Steps the cursor round 1 to pageCount + 1. With pageCount 3 it goes 1, 2, 3,
                    // 4, then 4 % 4 + 1 = 1.
                    currentPosition = currentPosition % (pageCount + 1) + 1;
                    // Reaching 1 means the cursor wrapped from the trailing copy. It jumps there
                    // unanimated and reposts at once, so the animated move to page 2 follows
                    // without another four-second wait.
                    if (currentPosition == 1) {
                        setCurrentItem(currentPosition, false);
                        autoScrollHandler.post(autoScrollRunnable);
                    } else {
                        setCurrentItem(currentPosition);
                        autoScrollHandler.postDelayed(autoScrollRunnable, 4000);
                    }
                }
            }
        }
    };

}
