/*
 * Connects FacebookLoginFragment's two view fields to views found by id in its inflated layout,
 * and fails if either view is missing or has the wrong type. unbind sets them back to null.
 */
package com.pelsavio.socialprivacyscanner.facebook.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class FacebookLoginFragment_ViewBinding implements Unbinder {
  private FacebookLoginFragment target;

  @UiThread
  public FacebookLoginFragment_ViewBinding(FacebookLoginFragment target, View source) {
    this.target = target;

    target.mRlSignIn = Utils.findRequiredViewAsType(source, R.id.btnSignIn, "field 'mRlSignIn'", RelativeLayout.class);
    target.mTvPromise = Utils.findRequiredViewAsType(source, R.id.promise_txt, "field 'mTvPromise'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FacebookLoginFragment target = this.target;
    // A second unbind throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlSignIn = null;
    target.mTvPromise = null;
  }
}
