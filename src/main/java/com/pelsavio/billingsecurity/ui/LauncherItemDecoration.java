package com.pelsavio.billingsecurity.ui;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays the app icons of a launcher card out in cells: the columns share itemWidth evenly and each row is
 * rowHeight high; an icon sits in the middle of its cell.
 */
class LauncherItemDecoration extends RecyclerView.ItemDecoration {
    private final int itemWidth;
    private final int rowHeight;

    LauncherItemDecoration(int itemWidth, int rowHeight) {
        this.itemWidth = itemWidth;
        this.rowHeight = rowHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int cellWidth = itemWidth / spanCount;
        int width = view.getLayoutParams().width > 0 ? view.getLayoutParams().width : cellWidth;
        int height = view.getLayoutParams().height > 0 ? view.getLayoutParams().height : rowHeight;
        int spareWidth = Math.max(0, cellWidth - width);
        int spareHeight = Math.max(0, rowHeight - height);
        outRect.set(spareWidth / 2, spareHeight / 2, spareWidth - spareWidth / 2, spareHeight - spareHeight / 2);
    }
}
