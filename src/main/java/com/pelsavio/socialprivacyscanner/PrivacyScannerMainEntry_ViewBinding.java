/*
 * Binds the main entry activity's tab layout and pager fields from its layout, and clears them on
 * unbind. The one-argument constructor searches the window's decor view, so setContentView must
 * already have run. unbind may be called only once and sets both fields to null.
 */
package com.pelsavio.socialprivacyscanner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class PrivacyScannerMainEntry_ViewBinding implements Unbinder {
    private PrivacyScannerMainEntry target;

    @UiThread
    public PrivacyScannerMainEntry_ViewBinding(PrivacyScannerMainEntry target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PrivacyScannerMainEntry_ViewBinding(PrivacyScannerMainEntry target, View source) {
        this.target = target;
        // Both lookups are required: ButterKnife throws if either id is absent from source or the
        // view is not of the stated class.
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.privacy_tab, "field 'mTabLayout'", TabLayout.class);
        target.mPager = Utils.findRequiredViewAsType(source, R.id.privacy_scanner_pager, "field 'mPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PrivacyScannerMainEntry target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mTabLayout = null;
        target.mPager = null;
    }
}
