/*
 * A RelativeLayout whose measured height is held between a minimum and a maximum read from its
 * styleable attributes. Each bound defaults to 200 px, so with neither set the layout is always
 * 200 px tall.
 */
package com.pelsavio.socialprivacyscanner.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelsavio.tmmspersonal.tm.R;

public class HeightLimitedRelativeLayout extends RelativeLayout {

    private int mMinHeight;
    private int mMaxHeight;

    public HeightLimitedRelativeLayout(Context context) {
        this(context, null);
    }

    public HeightLimitedRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HeightLimitedRelativeLayout(Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        // Dimensions are read as pixel offsets, with 200 as the fallback for each bound.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeightLimitedRelativeLayout);
        // styleable index 1: minimum height, index 0: maximum height
        mMinHeight = a.getDimensionPixelOffset(1, 200);
        mMaxHeight = a.getDimensionPixelOffset(0, 200);
        a.recycle();
    }

    /**
     * The offered height is clamped as max(min(size, max), min) and the parent's mode is kept.
     * With min 100 and max 300, an offer of 500 becomes 300 and 50 becomes 100. If min exceeds
     * max, min wins.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Math.max(Math.min(size, mMaxHeight), mMinHeight), mode));
    }
}
