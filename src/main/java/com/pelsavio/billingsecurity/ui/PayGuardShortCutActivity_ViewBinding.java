/*
 * Wires the activity's annotated fields and click handlers for ButterKnife. The constructor looks
 * up each required view under the given root, casts it to the field's type and stores it on the
 * activity; unbind later nulls those fields and detaches the listeners. The three clickable views
 * are also kept here, so unbind can remove their listeners after the activity's fields are
 * cleared.
 */
package com.pelsavio.billingsecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class PayGuardShortCutActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses it to detect a second call.
   */
  private PayGuardShortCutActivity target;

  /**
   * Kept only so unbind can detach this view's click listener.
   */
  private View tipMenuView;

  private View buyActivateView;

  private View remindLaterView;

  @UiThread
  public PayGuardShortCutActivity_ViewBinding(final PayGuardShortCutActivity target, View source) {
    this.target = target;

    View view;
    target.mSettingsContainer = Utils.findRequiredViewAsType(source, R.id.fl_settings_frag, "field 'mSettingsContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tip_menu, "field 'tipMenu' and method 'onViewClicked'");
    target.tipMenu = Utils.castView(view, R.id.tip_menu, "field 'tipMenu'", ImageView.class);
    tipMenuView = view;
    // ButterKnife's debouncing listener suppresses rapid repeat clicks before forwarding to the
    // activity's no-argument menu handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
    target.homeIcon = Utils.findRequiredViewAsType(source, R.id.img_exclamation, "field 'homeIcon'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_shortcut_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_buy_activate, "field 'btnBuyActivate' and method 'onViewClicked'");
    target.btnBuyActivate = Utils.castView(view, R.id.btn_buy_activate, "field 'btnBuyActivate'", Button.class);
    buyActivateView = view;
    // Both renew-panel views forward the clicked view to the same overload, which switches on its
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.textView_remind_later, "field 'textViewRemindLater' and method 'onViewClicked'");
    target.textViewRemindLater = Utils.castView(view, R.id.textView_remind_later, "field 'textViewRemindLater'", TextView.class);
    remindLaterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llShortcutExpired = Utils.findRequiredViewAsType(source, R.id.ll_shortcut_expired, "field 'llShortcutExpired'", RelativeLayout.class);
    target.llStatusView = Utils.findRequiredViewAsType(source, R.id.ll_status_view, "field 'llStatusView'", LinearLayout.class);
    target.textViewExpiredDesc = Utils.findRequiredViewAsType(source, R.id.textView_expired_desc, "field 'textViewExpiredDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayGuardShortCutActivity target = this.target;
    // Calling unbind twice is treated as an error rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSettingsContainer = null;
    target.tipMenu = null;
    target.homeIcon = null;
    target.mTitle = null;
    target.btnBuyActivate = null;
    target.textViewRemindLater = null;
    target.llShortcutExpired = null;
    target.llStatusView = null;
    target.textViewExpiredDesc = null;

    // The kept view references let the listeners be removed even though the activity's fields are
    // already null.
    tipMenuView.setOnClickListener(null);
    tipMenuView = null;
    buyActivateView.setOnClickListener(null);
    buyActivateView = null;
    remindLaterView.setOnClickListener(null);
    remindLaterView = null;
  }
}
