/*
 * Expands to the full height of all its rows: the height spec is AT_MOST Integer.MAX_VALUE>>2,
 * shifted because the top two bits of a MeasureSpec hold the mode.
 */
package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NewListView extends ListView {

    public NewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(
        Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
