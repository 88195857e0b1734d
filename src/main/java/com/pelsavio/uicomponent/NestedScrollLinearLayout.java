/*
 * A vertical layout that acts as the nested-scrolling parent for a header, a tab strip and a
 * ViewPager, found by ids taken from attributes. onNestedPreScroll makes the header collapse
 * before the child scrolls, and scrollTo clamps the layout's scroll to the range 0 to
 * headerHeight. When the child flings, onNestedFling animates the scroll to fully open or fully
 * collapsed. onMeasure sizes the pager so that the tabs and pager fill the view once the header is
 * gone. A listener is told about nested scroll start, updates and end, and about every scrollTo.
 */
package com.pelsavio.uicomponent;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.pelsavio.tmmspersonal.tm.R;

public class NestedScrollLinearLayout extends LinearLayout implements NestedScrollingParent {


    public interface NestedScrollListener {
        void onNestedScrollUpdate(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed);

        void onNestedScrollStart(View child, View target, int axes);

        void onScrollEnd(View target);

        void onScrolled(int scrollX, int scrollY, int maxY);
    }

    /**
     * The one-argument constructor leaves these ids at 0, and onFinishInflate throws unless
     * viewPagerId names a ViewPager.
     */
    private int headerId = 0;
    private int tabId = 0;
    private int viewPagerId = 0;
    private View headerView;
    private View tabView;
    private ViewPager viewPager;
    /**
     * This is the largest allowed scroll, taken from the header in onSizeChanged; until then it is
     * 0, and scrollTo pins every position to 0.
     */
    private int headerHeight;
    private OverScroller scroller;
    private ValueAnimator animator;
    private NestedScrollListener scrollListener;

    /**
     * During an upward fling on a RecyclerView, the first visible item's adapter position must
     * exceed this value for the fling to count as consumed.
     */
    private int flingThreshold = 3;

    public NestedScrollLinearLayout(Context context) {
        super(context);
    }

    public NestedScrollLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
        setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
    }

    /**
     * This constructor does not set vertical orientation, unlike the two-argument one.
     */
    @TargetApi(21)
    public NestedScrollLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        loadAttributes(attrs);
        scroller = new OverScroller(context);
    }

    /**
     * A positive velocity measures the distance left to collapse, and anything else measures the
     * current scroll. For example, 300 px at 1000 px/s gives 3 * 300 = 900 ms, and 300 px at zero
     * speed in a 600 px view gives (0.5 + 1) * 150 = 225 ms.
     */
    private int computeFlingDuration(float velocity) {
        final int distance;
        if (velocity > 0) {
            distance = Math.abs(headerView.getHeight() - getScrollY());
        } else {
            distance = Math.abs(headerView.getHeight() - (headerView.getHeight() - getScrollY()));
        }
        final float absVelocity = Math.abs(velocity);
        if (absVelocity > 0) {
            return 3 * Math.round(1000 * (distance / absVelocity));
        } else {
            final float pageDelta = (float) distance / getHeight();
            return (int) ((pageDelta + 1) * 150);
        }
    }

    private void animateScroll(float velocity, int duration, boolean goDown) {
        int currY = getScrollY();
        int bottom = headerView.getHeight();
        if (animator == null) {
            animator = new ValueAnimator();
            // A null interpolator makes the motion linear.
            animator.setInterpolator(null);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final Object val = valueAnimator.getAnimatedValue();
                    if (val instanceof Integer)
                        scrollTo(0, (Integer) valueAnimator.getAnimatedValue());
                }
            });
        } else {
            animator.cancel();
        }
        // The cap shortens the 900 ms example to 600 ms.
        animator.setDuration(Math.min(duration, 600));
        // A negative velocity with goDown true starts no animation, so the scroll stays where it
        // is.
        if (velocity >= 0) {
            // Downward fling: scroll to the bottom of the header
            animator.setIntValues(currY, bottom);
            animator.start();
        } else if (!goDown) {
            // Upward fling: scroll to the top
            animator.setIntValues(currY, 0);
            animator.start();
        }
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NestedScrollLinearLayout, 0, 0);
        headerId = a.getResourceId(0, 0);
        tabId = a.getResourceId(1, 0);
        viewPagerId = a.getResourceId(2, 0);
        a.recycle();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * This always reports SCROLL_AXIS_NONE, even while a nested scroll is running.
     */
    @Override
    public int getNestedScrollAxes() {
        return SCROLL_AXIS_NONE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findViewById(headerId);
        tabView = findViewById(tabId);
        View childVP = findViewById(viewPagerId);
        if (childVP instanceof ViewPager) {
            viewPager = ((ViewPager) childVP);
        } else {
            throw new RuntimeException("View id: " + viewPagerId + " should be a ViewPager");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first child is measured with an unbounded height, so it takes its full natural
        // height.
        getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The pager gets the layout's height minus the tab strip, and the second measure applies
        // it. The content is then taller than the view by the header height, which is the scroll
        // range.
        params.height = getMeasuredHeight() - tabView.getMeasuredHeight();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), headerView.getMeasuredHeight() + tabView.getMeasuredHeight() + viewPager.getMeasuredHeight());
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        if (target instanceof RecyclerView) {
            // For an upward fling on a RecyclerView, consumed is replaced. The layout then opens
            // to 0 unless the list is still scrolled past flingThreshold, in which case it stays
            // put. A downward fling always collapses to the header's bottom.
            if (velocityY < 0) {
                final RecyclerView recyclerView = (RecyclerView) target;
                final View firstChild = recyclerView.getChildAt(0);
                final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
                consumed = childAdapterPosition > flingThreshold;
            }
        }
        boolean goDown;
        if (!consumed) {
            goDown = false;
            animateScroll(velocityY, computeFlingDuration(0), goDown);
        } else {
            goDown = true;
            float velocity = velocityY;
            animateScroll(velocity, computeFlingDuration(velocity), goDown);
        }
        return true;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Returning false lets the child fling first, and onNestedFling follows.
        return false;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Scrolling down is taken while the header is not fully collapsed. Scrolling up is taken
        // only once the target cannot scroll further up, so the list returns to its top before the
        // header opens.
        boolean scrolledDown = dy > 0 && getScrollY() < headerHeight;
        boolean scrolledUp = dy < 0 && getScrollY() >= 0 && !ViewCompat.canScrollVertically(target, -1);
        if (scrolledDown || scrolledUp) {
            // Scroll this layout instead of the target
            scrollBy(0, dy);
            // Tell the target that the whole vertical distance was consumed
            consumed[1] = dy;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (scrollListener != null)
            scrollListener.onNestedScrollUpdate(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        //nothing
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        headerHeight = headerView.getMeasuredHeight();
        if (scrollListener != null)
            scrollListener.onScrolled(0, 0, headerHeight);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        if (scrollListener != null)
            scrollListener.onNestedScrollStart(child, target, axes);
        return true;
    }

    @Override
    public void onStopNestedScroll(View target) {
        if (scrollListener != null)
            scrollListener.onScrollEnd(target);
    }

    @Override
    public void scrollTo(int x, int y) {
        // The listener sees y after the lower clamp but before the upper one, so it can receive
        // values above maxY.
        if (y < 0)
            y = 0;
        if (scrollListener != null)
            scrollListener.onScrolled(x, y, headerHeight);

        if (y > headerHeight)
            y = headerHeight;

        // The call is skipped when the clamped position has not changed.
        if (y != getScrollY())
            super.scrollTo(x, y);
    }

    public void setOnScrollChangedListener(NestedScrollListener listener) {
        scrollListener = listener;
    }
}
