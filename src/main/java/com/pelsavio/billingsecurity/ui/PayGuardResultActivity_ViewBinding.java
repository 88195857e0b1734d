package com.pelsavio.billingsecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

/**
 * Binder for PayGuardResultActivity: it fills only the tab layout and the view pager. There are no
 * listeners, so unbind has nothing to detach.
 */
public class PayGuardResultActivity_ViewBinding implements Unbinder {
  private PayGuardResultActivity target;

  @UiThread
  public PayGuardResultActivity_ViewBinding(PayGuardResultActivity target, View view) {
    this.target = target;

    // The field payguard_tab is bound to the id payguard_tablayout; the field and id names differ.
    target.payguard_tab = Utils.findRequiredViewAsType(view, R.id.payguard_tablayout, "field 'payguard_tab'", TabLayout.class);
    target.payguard_viewpager = Utils.findRequiredViewAsType(view, R.id.payguard_viewpager, "field 'payguard_viewpager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayGuardResultActivity target = this.target;
    // Unbinding twice is reported as an error instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.payguard_tab = null;
    target.payguard_viewpager = null;
  }
}
