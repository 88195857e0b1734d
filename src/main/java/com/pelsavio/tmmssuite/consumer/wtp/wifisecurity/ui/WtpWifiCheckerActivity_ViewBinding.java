/*
 * Connects WtpWifiCheckerActivity's view fields and click handlers to the views in its layout, and
 * undoes this in unbind. Each lookup is required, so a missing id or a view of the wrong type
 * makes the constructor throw with a message naming the field. The two clickable views are kept in
 * fields so unbind can remove their listeners.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;

public class WtpWifiCheckerActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which uses the null value to detect a second call.
   */
  private WtpWifiCheckerActivity target;

  private View permAlertBarView;

  private View trustedListView;

  @UiThread
  public WtpWifiCheckerActivity_ViewBinding(final WtpWifiCheckerActivity target, View source) {
    this.target = target;

    View view;
    target.mWifiCheckerStatus = Utils.findRequiredViewAsType(source, R.id.rl_wifi_checker_status, "field 'mWifiCheckerStatus'", RelativeLayout.class);
    target.mWifiStatusIcon = Utils.findRequiredViewAsType(source, R.id.iv_wifi_status_icon, "field 'mWifiStatusIcon'", ImageView.class);
    target.mWifiStatusDesc = Utils.findRequiredViewAsType(source, R.id.tv_wifi_status_txt, "field 'mWifiStatusDesc'", TextView.class);
    target.mTrustedDesc = Utils.findRequiredViewAsType(source, R.id.tv_trusted_desc, "field 'mTrustedDesc'", TextView.class);
    target.mWifiCheckerSwitcher = Utils.findRequiredViewAsType(source, R.id.wifi_checker_switcher, "field 'mWifiCheckerSwitcher'", Switcher.class);
    // perm_alert_bar is bound both as the mPermAlertBar field and as the clickActionBar click
    // target.
    view = Utils.findRequiredView(source, R.id.perm_alert_bar, "field 'mPermAlertBar' and method 'clickActionBar'");
    target.mPermAlertBar = Utils.castView(view, R.id.perm_alert_bar, "field 'mPermAlertBar'", RelativeLayout.class);
    permAlertBarView = view;
    // DebouncingOnClickListener suppresses repeated clicks that arrive in quick succession, so a
    // double tap opens the permission page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickActionBar();
      }
    });
    target.mAlertMsg = Utils.findRequiredViewAsType(source, R.id.alert_msg, "field 'mAlertMsg'", TextView.class);
    // ll_trusted_list has only a click handler and no field on the activity.
    view = Utils.findRequiredView(source, R.id.ll_trusted_list, "method 'openTrustList'");
    trustedListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openTrustList();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WtpWifiCheckerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWifiCheckerStatus = null;
    target.mWifiStatusIcon = null;
    target.mWifiStatusDesc = null;
    target.mTrustedDesc = null;
    target.mWifiCheckerSwitcher = null;
    target.mPermAlertBar = null;
    target.mAlertMsg = null;

    permAlertBarView.setOnClickListener(null);
    permAlertBarView = null;
    trustedListView.setOnClickListener(null);
    trustedListView = null;
  }
}
