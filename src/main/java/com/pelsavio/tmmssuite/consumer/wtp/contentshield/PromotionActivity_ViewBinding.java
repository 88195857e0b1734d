/*
 * Fills PromotionActivity's five annotated view fields from a source view and clears them again.
 * The constructor looks up each view by id and type. unbind sets the fields back to null and
 * refuses to run a second time.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class PromotionActivity_ViewBinding implements Unbinder {
  private PromotionActivity target;

  /**
   * Each lookup throws when the id is missing or the view has another type. The quoted field name
   * is used in that error message.
   */
  @UiThread public PromotionActivity_ViewBinding(PromotionActivity target, View source) {
    this.target = target;

    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.mTvLearnMore = Utils.findRequiredViewAsType(source, R.id.tv_learn_more, "field 'mTvLearnMore'", TextView.class);
    target.mTvTake = Utils.findRequiredViewAsType(source, R.id.btn_take, "field 'mTvTake'", TextView.class);
    target.mImgPromotion = Utils.findRequiredViewAsType(source, R.id.img_promotion, "field 'mImgPromotion'", ImageView.class);
  }

  @Override @CallSuper public void unbind() {
    PromotionActivity target = this.target;
    // The target reference is cleared first, so a repeated unbind fails with IllegalStateException
    // instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvDesc = null;
    target.mTvLearnMore = null;
    target.mTvTake = null;
    target.mImgPromotion = null;
  }
}
