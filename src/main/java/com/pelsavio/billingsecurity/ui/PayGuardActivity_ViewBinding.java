/*
 * Binds PayGuardActivity's two prompt bars. The constructor finds each required view in source,
 * casts it to RelativeLayout, stores it on the target and attaches a debouncing click listener
 * that calls onViewClicked. unbind reverses this and may run only once.
 */
package com.pelsavio.billingsecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class PayGuardActivity_ViewBinding implements Unbinder {
  private PayGuardActivity target;

  private View payguardPromptBarView;

  private View payguardPrompt2BarView;

  @UiThread
  public PayGuardActivity_ViewBinding(PayGuardActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.payguard_prompt_bar, "field 'payguardPromptBar' and method 'onViewClicked'");
    target.payguardPromptBar = Utils.castView(view, R.id.payguard_prompt_bar, "field 'payguardPromptBar'", RelativeLayout.class);
    payguardPromptBarView = view;
    // DebouncingOnClickListener drops clicks that follow too closely, so a double tap runs
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.payguard_prompt2_bar, "field 'payguardPrompt2Bar' and method 'onViewClicked'");
    target.payguardPrompt2Bar = Utils.castView(view, R.id.payguard_prompt2_bar, "field 'payguardPrompt2Bar'", RelativeLayout.class);
    payguardPrompt2BarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayGuardActivity target = this.target;
    // A second unbind throws, because the target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.payguardPromptBar = null;
    target.payguardPrompt2Bar = null;

    payguardPromptBarView.setOnClickListener(null);
    payguardPromptBarView = null;
    payguardPrompt2BarView.setOnClickListener(null);
    payguardPrompt2BarView = null;
  }
}
