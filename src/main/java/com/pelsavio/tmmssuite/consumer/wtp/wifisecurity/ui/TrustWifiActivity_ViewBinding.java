/*
 * Connects TrustWifiActivity's view fields and click handlers to views in its inflated layout. The
 * constructor finds each view by id and requires it to exist. It casts the view where a field
 * needs it and assigns it into the activity. Clickable views get a debouncing listener that
 * forwards to the matching handler method. Those four clickable views are also kept in this
 * object's own fields so that unbind can detach their listeners. unbind clears every binding and
 * can succeed only once.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class TrustWifiActivity_ViewBinding implements Unbinder {
    private TrustWifiActivity target;

    private View viewTvPwpDownload;
    private View viewBtnOpen;
    private View viewIvPwpClose;
    private View viewBtnClose;

    @UiThread
    public TrustWifiActivity_ViewBinding(TrustWifiActivity target, View source) {
        this.target = target;

        View view;
        // The description string appears in the exception that is thrown when the id is missing
        // from the layout or the view has the wrong type.
        view = Utils.findRequiredView(source, R.id.tv_pwp_download, "field 'tvPwpDownload' and method 'downloadPwp'");
        target.tvPwpDownload = Utils.castView(view, R.id.tv_pwp_download, "field 'tvPwpDownload'", TextView.class);
        viewTvPwpDownload = view;
        // The debouncing listener filters rapid repeated clicks, so a quick double tap does not
        // run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.downloadPwp();
            }
        });
        // These two views have no click handler, so lookup and cast happen in one step and no
        // separate view reference is kept.
        target.message = Utils.findRequiredViewAsType(source, android.support.design.R.id.message, "field 'message'", TextView.class);
        target.rlPwpPromotion = Utils.findRequiredViewAsType(source, R.id.rl_pwp_promotion, "field 'rlPwpPromotion'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_pwp_close, "field 'ivPwpClose' and method 'closePwpPromotion'");
        target.ivPwpClose = Utils.castView(view, R.id.iv_pwp_close, "field 'ivPwpClose'", ImageView.class);
        viewIvPwpClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closePwpPromotion();
            }
        });
        // The activity has no field for this button. Only its listener is wired, and the view is
        // kept so unbind can remove that listener.
        view = Utils.findRequiredView(source, R.id.btn_open, "method 'trustThisWifi'");
        viewBtnOpen = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.trustThisWifi();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'cancel'");
        viewBtnClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local and then nulled, so a second unbind call fails the null
        // check and throws instead of clearing everything again.
        TrustWifiActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPwpDownload = null;
        target.message = null;
        target.rlPwpPromotion = null;
        target.ivPwpClose = null;


        // Removing each listener drops the anonymous listener that captured the activity, so these
        // views stop keeping the activity reachable.
        viewTvPwpDownload.setOnClickListener(null);
        viewTvPwpDownload = null;
        viewIvPwpClose.setOnClickListener(null);
        viewIvPwpClose = null;
        viewBtnOpen.setOnClickListener(null);
        viewBtnOpen = null;
        viewBtnClose.setOnClickListener(null);
        viewBtnClose = null;


    }
}
