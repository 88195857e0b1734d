/*
 * Binds a row of the trusted Wi-Fi list by looking up its BSSID text, name text and selection
 * checkbox in the row view and storing them on the holder; unbind clears those three fields and
 * throws if the binding was already cleared.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class WtpTrustedWifiActivity$ViewHolder_ViewBinding implements Unbinder {
  private WtpTrustedWifiActivity.ViewHolder target;

  @UiThread
  public WtpTrustedWifiActivity$ViewHolder_ViewBinding(WtpTrustedWifiActivity.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws when the id is missing from the row or the view has another type, so the
    // row layout must contain all three.
    target.tvWifiBSSID = Utils.findRequiredViewAsType(source, R.id.wifi_bssid, "field 'tvWifiBSSID'", TextView.class);
    target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.wifi_name, "field 'tvWifiName'", TextView.class);
    target.checkBoxSelected = Utils.findRequiredViewAsType(source, R.id.checkbox_selected, "field 'checkBoxSelected'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WtpTrustedWifiActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvWifiBSSID = null;
    target.tvWifiName = null;
    target.checkBoxSelected = null;
  }
}
