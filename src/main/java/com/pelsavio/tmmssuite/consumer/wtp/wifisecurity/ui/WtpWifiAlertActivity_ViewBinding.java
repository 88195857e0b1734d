/*
 * Attaches the four view fields of WtpWifiAlertActivity to views found in a source view. It routes
 * clicks on the open and close buttons to openWifiScanResult and closeAlertDialog. It keeps both
 * buttons in its own fields so unbind can remove their listeners after clearing the target's
 * fields. unbind may succeed only once.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class WtpWifiAlertActivity_ViewBinding implements Unbinder {
  private WtpWifiAlertActivity target;

  private View btnOpenView;

  private View btnCloseView;

  @UiThread
  public WtpWifiAlertActivity_ViewBinding(WtpWifiAlertActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, when the id is missing or has the wrong type.
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_open, "field 'btnOpen' and method 'openWifiScanResult'");
    target.btnOpen = Utils.castView(view, R.id.btn_open, "field 'btnOpen'", Button.class);
    btnOpenView = view;
    // The debouncing listener ignores a second tap that arrives before the first is handled, so
    // the result screen is started once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openWifiScanResult();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'closeAlertDialog'");
    target.btnClose = Utils.castView(view, R.id.btn_close, "field 'btnClose'", Button.class);
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeAlertDialog();
      }
    });
    target.wifiAlertDialog = Utils.findRequiredViewAsType(source, R.id.wifi_alert_dialog, "field 'wifiAlertDialog'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WtpWifiAlertActivity target = this.target;
    // target is nulled first, so a second unbind call fails here rather than clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtName = null;
    target.btnOpen = null;
    target.btnClose = null;
    target.wifiAlertDialog = null;

    // Removing the listeners releases the activity captured by the anonymous click classes.
    btnOpenView.setOnClickListener(null);
    btnOpenView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
  }
}
