/*
 * Keeps a copy of the current group's header row pinned over the top of an expandable list, pushes
 * it up as the next group's row arrives, and lets taps on it toggle that group. The header view
 * comes from an OnHeaderUpdateListener: onMeasure sizes it, onLayout and the scroll callbacks
 * place it, and dispatchDraw paints it after the list's children so it sits on top. Each scroll
 * finds the first visible group and reports it to the listener so the listener can refill the
 * header. The list always registers itself as its own scroll listener and forwards scroll events
 * to any listener a caller sets.
 */
package com.pelsavio.appmanager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    /**
     * Null until a header listener is set; every header step checks for null and does nothing
     * until then.
     */
    private View headerView;
    /**
     * Measured header size, filled by onMeasure and used by every layout call on the header; both
     * stay 0 until the first measure after the header is set.
     */
    private int headerWidth;
    private int headerHeight;

    /**
     * Set by ACTION_DOWN inside the header area and cleared only after an ACTION_UP there toggles
     * a group, so a tap must start and end on the header to toggle anything.
     */
    private boolean pressedOnHeader = false;

    /**
     * The caller's scroll listener; this view stays the one registered with the base class and
     * forwards each event to it.
     */
    private OnScrollListener userScrollListener;
    private OnHeaderUpdateListener headerUpdateListener;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        initView();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setFadingEdgeLength(0);

        // Goes through the override below, which leaves userScrollListener unchanged because the
        // argument is this.
        setOnScrollListener(this);
    }

    protected void updatePinnedHeader() {
        if (null == headerView) {
            return;
        }

        int firstVisibleItem = getFirstVisiblePosition();
        // Group of the first visible row and of the row after it; when they differ by one, the
        // next group's header row is coming into view.
        int firstGroupPos = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
        int firstGroupNextPos = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem + 1));

        // first check if view at the top of the listview shows next group
        if (firstGroupNextPos == firstGroupPos + 1) {
            // check if to move the header view to top
            View firstChildView = getChildAt(1);
            // Pushes the header up by the amount it overlaps the second visible child, so its
            // bottom meets that child's top: with headerHeight 60 and child top 40, expected is 20
            // and the header spans -20 to 40. If that child is still below headerHeight, the
            // header keeps its earlier placement.
            if (null != firstChildView && firstChildView.getTop() <= headerHeight) {
                int expected = headerHeight - firstChildView.getTop();
                headerView.layout(0, -expected, headerWidth, headerHeight - expected);
            }

        } else {
            // adjust the header view to top
            headerView.layout(0, 0, headerWidth, headerHeight);
        }

        // Called on every scroll update, even when the group has not changed.
        if (null != headerUpdateListener) {
            headerUpdateListener.onHeaderGroupChanged(firstGroupPos);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (null != headerView) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        boolean res;
        int x = (int) e.getX();
        int y = (int) e.getY();
        // The list position under the touch, used on ACTION_UP to find which group's row lies
        // beneath the pinned header.
        int pos = pointToPosition(x, y);

        // Events inside the header's vertical bounds are consumed here and never reach the list,
        // so touches there neither scroll the list nor click the rows underneath.
        if ((headerView != null) && (y >= headerView.getTop()) && (y <= headerView.getBottom())) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                pressedOnHeader = true;

            } else if (e.getAction() == MotionEvent.ACTION_UP) {
                int group = getPackedPositionGroup(getExpandableListPosition(pos));

                // group is -1 when no row lies under the touch point; nothing toggles then.
                if (-1 != group && pressedOnHeader) {
                    if (isGroupExpanded(group)) {
                        collapseGroup(group);

                    } else {
                        expandGroup(group);
                    }

                    pressedOnHeader = false;
                }
            }

            res = true;

        } else {
            res = super.dispatchTouchEvent(e);

        }

        return res;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (null != headerView) {
            // Re-pins the header at the top after each list layout, undoing any push from
            // updatePinnedHeader.
            headerView.layout(0, 0, headerWidth, headerHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (null != headerView) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);

            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skipped for an empty list, where there is no row to map to a group.
        if (totalItemCount > 0) {
            updatePinnedHeader();
        }

        if (null != userScrollListener) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops at the very top, the header returns to its unshifted place.
        if ((null != headerView) && (OnScrollListener.SCROLL_STATE_IDLE == scrollState)
                && (0 == getFirstVisiblePosition())) {
            headerView.layout(0, 0, headerWidth, headerHeight);
        }

        if (null != userScrollListener) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener headerUpdateListener) {
        this.headerUpdateListener = headerUpdateListener;

        if (null != headerUpdateListener) {
            // The new header is reported a group at once, and requestLayout makes onMeasure size
            // it before it is drawn.
            headerView = headerUpdateListener.getHeaderView();

            int firstVisibleItem = getFirstVisiblePosition();
            int groupPosition = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
            headerUpdateListener.onHeaderGroupChanged(groupPosition);

            requestLayout();
            postInvalidate();
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener srollListener) {
        // Stores only outside listeners, so the call from initView leaves the stored one alone;
        // whatever is passed, the base class always gets this view.
        if (srollListener != this) {
            userScrollListener = srollListener;
        }

        super.setOnScrollListener(this);
    }

    public interface OnHeaderUpdateListener {
        public View getHeaderView();

        public void onHeaderGroupChanged(int groupPosition);
    }
}
