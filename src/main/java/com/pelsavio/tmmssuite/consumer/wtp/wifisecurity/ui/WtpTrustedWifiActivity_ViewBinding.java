/*
 * Attaches the views of a trusted Wi-Fi list screen to the fields of WtpTrustedWifiActivity and
 * routes two clicks to its methods. unbind undoes all of this. The constructor looks up each view
 * by id in the source view and casts it to the widget type the field expects. It keeps the
 * select-all checkbox and the delete button in its own fields, so unbind can still reach them to
 * remove their listeners after the target's fields are cleared.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class WtpTrustedWifiActivity_ViewBinding implements Unbinder {
  private WtpTrustedWifiActivity target;

  private View checkboxSelectAllWifiView;

  private View btnDeleteView;

  @UiThread
  public WtpTrustedWifiActivity_ViewBinding(WtpTrustedWifiActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type. A layout change therefore fails here rather than later as a null field.
    target.list = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'list'", ListView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", TextView.class);
    target.rlDeleteFooter = Utils.findRequiredViewAsType(source, R.id.rl_footer_delete, "field 'rlDeleteFooter'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.checkbox_select_all_wifi, "field 'checkboxSelectAllWifi' and method 'selectAllTrustWifi'");
    target.checkboxSelectAllWifi = Utils.castView(view, R.id.checkbox_select_all_wifi, "field 'checkboxSelectAllWifi'", CheckBox.class);
    checkboxSelectAllWifiView = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled, so a quick double tap calls selectAllTrustWifi once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectAllTrustWifi();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btnDelete' and method 'deleteTrustWifi'");
    target.btnDelete = Utils.castView(view, R.id.btn_delete, "field 'btnDelete'", Button.class);
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteTrustWifi();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WtpTrustedWifiActivity target = this.target;
    // target is nulled before anything else, so a second unbind call hits this exception instead
    // of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.empty = null;
    target.rlDeleteFooter = null;
    target.checkboxSelectAllWifi = null;
    target.btnDelete = null;

    // Removing the listeners drops the anonymous classes' hold on the activity that they captured
    // in the constructor.
    checkboxSelectAllWifiView.setOnClickListener(null);
    checkboxSelectAllWifiView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
  }
}
