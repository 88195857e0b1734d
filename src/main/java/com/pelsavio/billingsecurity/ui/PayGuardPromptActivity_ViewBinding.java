/*
 * Binds PayGuardPromptActivity to its layout. btn_skip is looked up once and serves as both the
 * btnSkip field and the click target for onViewClicked, while the animation view is only stored.
 * unbind clears both fields and the listener, and throws if called a second time.
 */
package com.pelsavio.billingsecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.pelsavio.tmmspersonal.tm.R;

public class PayGuardPromptActivity_ViewBinding implements Unbinder {
  private PayGuardPromptActivity target;

  private View skipView;

  @UiThread
  public PayGuardPromptActivity_ViewBinding(final PayGuardPromptActivity target, View view) {
    this.target = target;

    View view2;
    view2 = Utils.findRequiredView(view, R.id.btn_skip, "field 'btnSkip' and method 'onViewClicked'");
    // castView checks that the view already found is a TextView, and throws with the field named
    // if it is not.
    target.btnSkip = Utils.castView(view2, R.id.btn_skip, "field 'btnSkip'", TextView.class);
    skipView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.animationViewPrompt = Utils.findRequiredViewAsType(view, R.id.animation_view_prompt, "field 'animationViewPrompt'", LottieAnimationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayGuardPromptActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSkip = null;
    target.animationViewPrompt = null;

    this.skipView.setOnClickListener(null);
    this.skipView = null;
  }
}
