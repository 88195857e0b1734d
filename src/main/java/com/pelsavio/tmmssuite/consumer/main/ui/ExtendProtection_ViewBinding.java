/*
 * Connects an ExtendProtection object to its layout. The constructor looks up each view by id,
 * casts it into the matching field of the target, and hooks two text views to the target's click
 * handlers. unbind reverses this by clearing those fields and listeners, and it may run only once
 * after construction.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class ExtendProtection_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private ExtendProtection target;

  /**
   * Kept only so unbind can remove the click listener it attached; moreOptionView has the same
   * role.
   */
  private View learnMoreLdpView;

  private View moreOptionView;

  @UiThread
  public ExtendProtection_ViewBinding(final ExtendProtection target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an error naming the field if the id is absent from source or
    // the view has another type.
    target.iapNotSupportDes = Utils.findRequiredViewAsType(source, R.id.iap_not_support_des, "field 'iapNotSupportDes'", TextView.class);
    target.tvBuyRenew = Utils.findRequiredViewAsType(source, R.id.tv_buy_renew, "field 'tvBuyRenew'", TextView.class);
    target.rlBuyRenew = Utils.findRequiredViewAsType(source, R.id.rl_buy_renew, "field 'rlBuyRenew'", RelativeLayout.class);
    target.rlEnterAc = Utils.findRequiredViewAsType(source, R.id.rl_enter_ac, "field 'rlEnterAc'", RelativeLayout.class);
    target.rlSignIn = Utils.findRequiredViewAsType(source, R.id.rl_sign_in, "field 'rlSignIn'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_more_option, "field 'tvMoreOption' and method 'onViewClicked'");
    target.tvMoreOption = Utils.castView(view, R.id.tv_more_option, "field 'tvMoreOption'", TextView.class);
    moreOptionView = view;
    // The debouncing listener drops taps that arrive right after one was handled, so a quick
    // double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.circleFeature = Utils.findRequiredViewAsType(source, R.id.circle_feature, "field 'circleFeature'", ViewPagerIndicator.class);
    target.buyActivateScrollview = Utils.findRequiredViewAsType(source, R.id.buy_activate_scrollview, "field 'buyActivateScrollview'", ScrollView.class);
    target.ivBuyActivateScrollShadow = Utils.findRequiredViewAsType(source, R.id.iv_buy_activate_scroll_shadow, "field 'ivBuyActivateScrollShadow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_learn_more_ldp, "field 'tvLearnMoreLdp' and method 'onViewLearnMoreClicked'");
    target.tvLearnMoreLdp = Utils.castView(view, R.id.tv_learn_more_ldp, "field 'tvLearnMoreLdp'", TextView.class);
    learnMoreLdpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewLearnMoreClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ExtendProtection target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the views means any later unbind call throws the exception
    // above.
    this.target = null;

    target.iapNotSupportDes = null;
    target.tvBuyRenew = null;
    target.rlBuyRenew = null;
    target.rlEnterAc = null;
    target.rlSignIn = null;
    target.tvMoreOption = null;
    target.circleFeature = null;
    target.buyActivateScrollview = null;
    target.ivBuyActivateScrollShadow = null;
    target.tvLearnMoreLdp = null;

    // Removing the listeners drops the anonymous classes that hold target, so these views no
    // longer keep it reachable.
    moreOptionView.setOnClickListener(null);
    moreOptionView = null;
    learnMoreLdpView.setOnClickListener(null);
    learnMoreLdpView = null;
  }
}
