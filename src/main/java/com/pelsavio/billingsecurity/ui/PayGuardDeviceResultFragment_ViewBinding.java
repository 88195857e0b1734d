/*
 * Connects PayGuardDeviceResultFragment's icon, description and hint fields to views in the
 * inflated layout, and clears them again when the fragment unbinds in onDestroyView.
 */
package com.pelsavio.billingsecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class PayGuardDeviceResultFragment_ViewBinding implements Unbinder {
  private PayGuardDeviceResultFragment target;

  @UiThread
  public PayGuardDeviceResultFragment_ViewBinding(PayGuardDeviceResultFragment target,
      View source) {
    this.target = target;

    // Each field is filled by id with a type check. The string names the field in the error raised
    // for a missing or mistyped view.
    target.ivDeviceIcon = Utils.findRequiredViewAsType(source, R.id.iv_device_result_status, "field 'ivDeviceIcon'", ImageView.class);
    target.tvDeviceDesc = Utils.findRequiredViewAsType(source, R.id.tv_device_result_desc, "field 'tvDeviceDesc'", TextView.class);
    target.tvDeviceHint = Utils.findRequiredViewAsType(source, R.id.tv_device_desc, "field 'tvDeviceHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayGuardDeviceResultFragment target = this.target;
    // unbind works only once: target is set to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDeviceIcon = null;
    target.tvDeviceDesc = null;
    target.tvDeviceHint = null;
  }
}
