/*
 * Connects AboutPageActivity's data-notice view to its field and click handler, and removes that
 * connection again in unbind. The constructor looks up the required view, stores it in the
 * activity and keeps its own reference so unbind can clear the listener. Clicks go through
 * DebouncingOnClickListener to onViewClicked.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.pelsavio.tmmspersonal.tm.R;

public class AboutPageActivity_ViewBinding implements Unbinder {
    private AboutPageActivity target;

    /**
     * Kept so that unbind can remove the click listener from the exact view it was set on.
     */
    private View dataNoticeView;

    @UiThread
    public AboutPageActivity_ViewBinding(final AboutPageActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the quoted field and method description if the layout lacks
        // this id.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_open_data_notice, "field 'tvOpenDataNotice' and method 'onViewClicked'");
        target.tvOpenDataNotice = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.tv_open_data_notice, "field 'tvOpenDataNotice'", TextView.class);
        dataNoticeView = view;
        // A DebouncingOnClickListener ignores taps that arrive too quickly after one it already
        // handled, before calling onViewClicked.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutPageActivity target = this.target;
        // Nulling target right after this check makes a second unbind throw instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvOpenDataNotice = null;

        dataNoticeView.setOnClickListener(null);
        dataNoticeView = null;
    }
}
