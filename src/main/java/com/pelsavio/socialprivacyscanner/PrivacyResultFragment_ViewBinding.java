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
import butterknife.a.b_2;

import com.pelsavio.tmmspersonal.tm.R;

/**
 * Binds the fragment's view fields from the layout; each lookup names its field so a missing view
 * can be reported by name.
 */
public class PrivacyResultFragment_ViewBinding implements Unbinder {
    private PrivacyResultFragment target;

    @UiThread
    public PrivacyResultFragment_ViewBinding(PrivacyResultFragment target, View source) {
        this.target = target;
        target.mRlRoot = b_2.a(source, R.id.rl_root, "field 'mRlRoot'", RelativeLayout.class);
        target.mRlScan = b_2.a(source, R.id.rl_check, "field 'mRlScan'", RelativeLayout.class);
        target.mRlPrivacy = b_2.a(source, R.id.rl_privacy, "field 'mRlPrivacy'", RelativeLayout.class);
        target.mRlResultsBg = b_2.a(source, R.id.rl_results_bg, "field 'mRlResultsBg'", RelativeLayout.class);
        target.mRlResultList = b_2.a(source, R.id.rl_result_list, "field 'mRlResultList'", RelativeLayout.class);
        target.mLlHint = b_2.a(source, R.id.ll_hint, "field 'mLlHint'", LinearLayout.class);
        target.mImgCheckDots = b_2.a(source, R.id.img_loading_dots, "field 'mImgCheckDots'", ImageView.class);
        target.mImgSignOut = b_2.a(source, R.id.img_sign_out, "field 'mImgSignOut'", ImageView.class);
        target.mImgState = b_2.a(source, R.id.img_bg_status, "field 'mImgState'", ImageView.class);
        target.mImgNoIssue = b_2.a(source, R.id.img_no_issue, "field 'mImgNoIssue'", ImageView.class);
        target.mImgUpArrow = b_2.a(source, R.id.img_arrow_up, "field 'mImgUpArrow'", ImageView.class);
        target.mImgDownArrow = b_2.a(source, R.id.img_arrow_down, "field 'mImgDownArrow'", ImageView.class);
        target.mImgTipClose = b_2.a(source, R.id.tip_close, "field 'mImgTipClose'", ImageView.class);
        target.mTvHintFirst = b_2.a(source, R.id.tv_expire_in_days, "field 'mTvHintFirst'", TextView.class);
        target.mTvHintSecond = b_2.a(source, R.id.tv_desc, "field 'mTvHintSecond'", TextView.class);
        target.mTvPrivacyCount = b_2.a(source, R.id.tv_privacy_count, "field 'mTvPrivacyCount'", TextView.class);
        target.mTvNoIssue = b_2.a(source, R.id.tv_no_issue, "field 'mTvNoIssue'", TextView.class);
        target.mTvScanTitle = b_2.a(source, R.id.tv_scan_title, "field 'mTvScanTitle'", TextView.class);
        target.mTvScanState = b_2.a(source, R.id.tv_scan_state, "field 'mTvScanState'", AppCompatTextView.class);
        // No type is given here, so this field is bound as a plain View.
        target.mChkBg = b_2.a(source, R.id.view_check, "field 'mChkBg'");
        target.mPrivacyList = b_2.a(source, R.id.privacy_result_list, "field 'mPrivacyList'", RecyclerView.class);
    }

    /**
     * Clears every bound field so the fragment stops holding views after unbinding; a second call
     * throws because target is already null.
     */
    @Override
    @CallSuper
    public void unbind() {
        PrivacyResultFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Target is cleared before the fields so the null check above also rejects later calls.
        this.target = null;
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
