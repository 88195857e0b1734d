/*
 * Connects PayGuardAppResultFragment's three view fields to views in an inflated layout and
 * disconnects them again. The fragment gets one of these from ButterKnife.bind in onCreateView and
 * calls unbind in onDestroyView.
 */
package com.pelsavio.billingsecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class PayGuardAppResultFragment_ViewBinding implements Unbinder {
  private PayGuardAppResultFragment target;

  @UiThread
  public PayGuardAppResultFragment_ViewBinding(PayGuardAppResultFragment target, View source) {
    this.target = target;

    // Each lookup is by id with a type check. The string names the field in the error raised when
    // a view is missing or of another type.
    target.mScanNumCheck = Utils.findRequiredViewAsType(source, R.id.tv_app_scan_num_check, "field 'mScanNumCheck'", TextView.class);
    target.mNoVirus = Utils.findRequiredViewAsType(source, R.id.rl_app_scan_ok, "field 'mNoVirus'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.virus_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PayGuardAppResultFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScanNumCheck = null;
    target.mNoVirus = null;
    target.mRecyclerView = null;
  }
}
