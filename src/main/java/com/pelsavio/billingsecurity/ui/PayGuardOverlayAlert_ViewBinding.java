/*
 * Connects a PayGuardOverlayAlert to its inflated layout. The constructor looks up each required
 * view by id, stores four of them in the activity's fields, and gives three others click listeners
 * that call the activity's handlers. Those three views are kept here so unbind can later detach
 * their listeners. The target field doubles as a bound/unbound flag, so unbind works once and
 * throws on a second call.
 */
package com.pelsavio.billingsecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.util.AutoAjustSizeTextView;

public class PayGuardOverlayAlert_ViewBinding implements Unbinder {
  private PayGuardOverlayAlert target;

  private View adwareLinkView;

  private View realtimeRemoveView;

  private View trustLinkView;

  @UiThread
  public PayGuardOverlayAlert_ViewBinding(final PayGuardOverlayAlert target, View view) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted text names the field in that error.
    target.imgIcon = Utils.findRequiredViewAsType(view, R.id.img_icon, "field 'imgIcon'", ImageView.class);
    target.tvOverlayDesc = Utils.findRequiredViewAsType(view, R.id.tv_overlay_desc, "field 'tvOverlayDesc'", AutoAjustSizeTextView.class);
    target.tvAppName = Utils.findRequiredViewAsType(view, R.id.tv_app_name, "field 'tvAppName'", TextView.class);
    target.tvDetailDesc = Utils.findRequiredViewAsType(view, R.id.tv_detail_desc, "field 'tvDetailDesc'", TextView.class);
    View clickView = Utils.findRequiredView(view, R.id.tv_adware_link, "method 'onTvAdwareLinkClicked'");
    this.adwareLinkView = clickView;
    // DebouncingOnClickListener collapses rapid repeat taps, so a quick double tap reaches the
    // handler once rather than twice.
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTvAdwareLinkClicked();
      }
    });
    clickView = Utils.findRequiredView(view, R.id.btn_realtime_remove, "method 'onBtnRealtimeRemoveClicked'");
    this.realtimeRemoveView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnRealtimeRemoveClicked();
      }
    });
    clickView = Utils.findRequiredView(view, R.id.tv_trust_link, "method 'onTvTrustLinkClicked'");
    this.trustLinkView = clickView;
    clickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTvTrustLinkClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayGuardOverlayAlert target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else means a repeated call fails the check above instead of
    // clearing twice.
    this.target = null;

    target.imgIcon = null;
    target.tvOverlayDesc = null;
    target.tvAppName = null;
    target.tvDetailDesc = null;

    // Removing the listeners drops the anonymous classes that capture the activity, so these views
    // stop referencing it.
    this.adwareLinkView.setOnClickListener(null);
    this.adwareLinkView = null;
    this.realtimeRemoveView.setOnClickListener(null);
    this.realtimeRemoveView = null;
    this.trustLinkView.setOnClickListener(null);
    this.trustLinkView = null;
  }
}
