/*
 * A ScrollView that passes each scroll change, with the new and old offsets, to one optional
 * listener, and can suppress its fading edges on old platforms.
 */
package com.pelsavio.uicomponent;

import android.os.Build;
import android.widget.ScrollView;

public class NotifyingScrollView extends ScrollView {
    public interface ScrollChangeListener {
        void onScrollChanged2(ScrollView scrollView, int l, int t, int oldl, int oldt);
    }

    private boolean fadingEdgeEnabled;
    private ScrollChangeListener scrollListener;

    @Override
    protected float getBottomFadingEdgeStrength() {
        // Below API 11, with fadingEdgeEnabled set, both edges report zero strength, so no fade is
        // drawn; otherwise the ScrollView default applies.
        if (fadingEdgeEnabled && Build.VERSION.SDK_INT < 11) {
            return 0.0f;
        } else {
            return super.getBottomFadingEdgeStrength();
        }
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        if (fadingEdgeEnabled && Build.VERSION.SDK_INT < 11) {
            return 0.0f;
        } else {
            return super.getTopFadingEdgeStrength();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener runs after ScrollView has handled the change, and setting a null listener
        // stops the callbacks.
        if (scrollListener != null)
            scrollListener.onScrollChanged2(this, l, t, oldl, oldt);
    }

    public void setOnScrollChangedListener(ScrollChangeListener listener) {
        scrollListener = listener;
    }

    protected NotifyingScrollView() {
        super(null);
    }
}
