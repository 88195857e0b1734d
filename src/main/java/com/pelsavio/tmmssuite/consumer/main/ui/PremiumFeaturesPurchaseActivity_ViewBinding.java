/*
 * Connects the purchase activity's views: the constructor looks up the two dividers, the scroll
 * view and the close button in the source view, failing if any is missing or has the wrong type,
 * and routes close-button clicks to onViewClicked. unbind clears those fields and the click
 * listener and may run only once per binding.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Unbinder;

import com.pelsavio.tmmspersonal.tm.R;

public class PremiumFeaturesPurchaseActivity_ViewBinding implements Unbinder {
  private PremiumFeaturesPurchaseActivity target;

  private View closeButtonView;

  @UiThread
  public PremiumFeaturesPurchaseActivity_ViewBinding(final PremiumFeaturesPurchaseActivity target,
      View source) {
    this.target = target;

    View view;
    target.upScrollDivider = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.up_scroll_divider, "field 'upScrollDivider'", ImageView.class);
    target.downScrollDivider = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.down_scroll_divider, "field 'downScrollDivider'", ImageView.class);
    target.scrollContent = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.scroll_content, "field 'scrollContent'", ScrollView.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.closeButton, "field 'closeButton' and method 'onViewClicked'");
    target.closeButton = butterknife.internal.Utils.castView(view, R.id.closeButton, "field 'closeButton'", ImageButton.class);
    closeButtonView = view;
    // The debouncing listener drops repeat clicks that arrive before the previous one is handled,
    // so quick double taps call onViewClicked once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PremiumFeaturesPurchaseActivity target = this.target;
    // A second unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.upScrollDivider = null;
    target.downScrollDivider = null;
    target.scrollContent = null;
    target.closeButton = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
