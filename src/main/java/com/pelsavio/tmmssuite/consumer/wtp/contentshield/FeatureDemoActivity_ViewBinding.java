/*
 * Binds FeatureDemoActivity's annotated fields to views in the given source view and routes clicks
 * on the link and the activate button to onOpenUrl and onActivateLicense. The two clickable views
 * are kept so that unbind can detach their listeners and null every bound field. Unbinding a
 * second time throws.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class FeatureDemoActivity_ViewBinding implements Unbinder {
  private FeatureDemoActivity target;

  /**
   * Kept only so that unbind can remove this view's click listener.
   */
  private View featureDemoLinkView;

  private View activateNowView;

  @UiThread
  public FeatureDemoActivity_ViewBinding(final FeatureDemoActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error that is raised when the view
    // is missing.
    view = Utils.findRequiredView(source, R.id.tv_feature_demo_link, "field 'mFeatureDemoLink' and method 'onOpenUrl'");
    target.mFeatureDemoLink = Utils.castView(view, R.id.tv_feature_demo_link, "field 'mFeatureDemoLink'", TextView.class);
    featureDemoLinkView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks before it calls the activity
    // method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenUrl();
      }
    });
    target.mOpenUrl = Utils.findRequiredViewAsType(source, R.id.img_open_url, "field 'mOpenUrl'", ImageView.class);
    target.mExpiredLayout = Utils.findRequiredViewAsType(source, R.id.ll_license_expired, "field 'mExpiredLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_activate_now, "field 'btnActivateNow' and method 'onActivateLicense'");
    target.btnActivateNow = Utils.castView(view, R.id.btn_activate_now, "field 'btnActivateNow'", Button.class);
    activateNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onActivateLicense();
      }
    });
    target.tvActivateDesc = Utils.findRequiredViewAsType(source, R.id.tv_feature_demo_license_desc, "field 'tvActivateDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeatureDemoActivity target = this.target;
    // A second call fails here, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeatureDemoLink = null;
    target.mOpenUrl = null;
    target.mExpiredLayout = null;
    target.btnActivateNow = null;
    target.tvActivateDesc = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reference the activity.
    featureDemoLinkView.setOnClickListener(null);
    featureDemoLinkView = null;
    activateNowView.setOnClickListener(null);
    activateNowView = null;
  }
}
