/*
 * Binds the views of a PrivacyResultFragment's layout to that fragment's fields and later clears
 * them. The constructor finds each view by id inside the given root view and assigns it to the
 * matching field, cast to that field's type. unbind drops the binder's reference and sets every
 * field it assigned back to null, and it may run only once per binding.
 */
package com.pelsavio.socialprivacyscanner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class PrivacyResultFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null value here means the bindings were
     * already released.
     */
    private PrivacyResultFragment target;

    @UiThread
    public PrivacyResultFragment_ViewBinding(PrivacyResultFragment target, View source) {
        this.target = target;
        // Every lookup is required: ButterKnife throws an IllegalStateException naming the quoted
        // field when the id is missing from source or the view is not of the stated class. So each
        // id below must exist in the fragment's layout.
        target.mRlRoot = Utils.findRequiredViewAsType(source, R.id.scan_rl_root, "field 'mRlRoot'", RelativeLayout.class);
        target.mRlScan = Utils.findRequiredViewAsType(source, R.id.scan_rl_scan, "field 'mRlScan'", RelativeLayout.class);
        target.mRlPrivacy = Utils.findRequiredViewAsType(source, R.id.scan_privacy, "field 'mRlPrivacy'", RelativeLayout.class);
        target.mRlResultsBg = Utils.findRequiredViewAsType(source, R.id.scan_rl_results_bg, "field 'mRlResultsBg'", RelativeLayout.class);
        target.mRlResultList = Utils.findRequiredViewAsType(source, R.id.scan_rl_result_list, "field 'mRlResultList'", RelativeLayout.class);
        target.mLlHint = Utils.findRequiredViewAsType(source, R.id.scan_ll_hint, "field 'mLlHint'", LinearLayout.class);
        target.mImgCheckDots = Utils.findRequiredViewAsType(source, R.id.scan_iv_check_dots, "field 'mImgCheckDots'", ImageView.class);
        target.mImgSignOut = Utils.findRequiredViewAsType(source, R.id.scan_iv_logout, "field 'mImgSignOut'", ImageView.class);
        target.mImgState = Utils.findRequiredViewAsType(source, R.id.scan_iv_state, "field 'mImgState'", ImageView.class);
        target.mImgNoIssue = Utils.findRequiredViewAsType(source, R.id.scan_iv_noissue, "field 'mImgNoIssue'", ImageView.class);
        target.mImgUpArrow = Utils.findRequiredViewAsType(source, R.id.scan_iv_up_arrow, "field 'mImgUpArrow'", ImageView.class);
        target.mImgDownArrow = Utils.findRequiredViewAsType(source, R.id.scan_iv_down_arrow, "field 'mImgDownArrow'", ImageView.class);
        target.mImgTipClose = Utils.findRequiredViewAsType(source, R.id.scan_iv_tip_close, "field 'mImgTipClose'", ImageView.class);
        target.mTvHintFirst = Utils.findRequiredViewAsType(source, R.id.scan_tv_hint1, "field 'mTvHintFirst'", TextView.class);
        target.mTvHintSecond = Utils.findRequiredViewAsType(source, R.id.scan_tv_hint2, "field 'mTvHintSecond'", TextView.class);
        target.mTvPrivacyCount = Utils.findRequiredViewAsType(source, R.id.scan_tv_privacy_count, "field 'mTvPrivacyCount'", TextView.class);
        target.mTvNoIssue = Utils.findRequiredViewAsType(source, R.id.scan_tv_noissue, "field 'mTvNoIssue'", TextView.class);
        target.mTvScanTitle = Utils.findRequiredViewAsType(source, R.id.scan_tv_sns_title, "field 'mTvScanTitle'", TextView.class);
        // Bound as AppCompatTextView, so the view with this id must be that class or a subclass,
        // not a plain TextView.
        target.mTvScanState = Utils.findRequiredViewAsType(source, R.id.scan_tv_state, "field 'mTvScanState'", AppCompatTextView.class);
        // Uses the untyped lookup, so mChkBg receives the view as a plain View with no cast.
        target.mChkBg = Utils.findRequiredView(source, R.id.scan_check_bg, "field 'mChkBg'");
        // Only the reference is assigned; no adapter or layout manager is set on the list here.
        target.mPrivacyList = Utils.findRequiredViewAsType(source, R.id.scan_rv_privacy_concerns, "field 'mPrivacyList'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PrivacyResultFragment target = this.target;
        // A second unbind finds target null and throws, so each binding must be unbound exactly
        // once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the binder's own reference before the fields makes any later unbind fail at the
        // check above.
        this.target = null;
        // After this, every bound field reads null, so fragment code that touches these views once
        // unbind has run must check for null first.
        target.mRlRoot = null;
        target.mRlScan = null;
        target.mRlPrivacy = null;
        target.mRlResultsBg = null;
        target.mRlResultList = null;
        target.mLlHint = null;
        target.mImgCheckDots = null;
        target.mImgSignOut = null;
        target.mImgState = null;
        target.mImgNoIssue = null;
        target.mImgUpArrow = null;
        target.mImgDownArrow = null;
        target.mImgTipClose = null;
        target.mTvHintFirst = null;
        target.mTvHintSecond = null;
        target.mTvPrivacyCount = null;
        target.mTvNoIssue = null;
        target.mTvScanTitle = null;
        target.mTvScanState = null;
        target.mChkBg = null;
        target.mPrivacyList = null;
    }
}
