/*
 * Binds BillingAlertActivity's view fields to the views in its layout and wires the open, close
 * and adware-link views to the activity's click handlers; unbind undoes both. The binding keeps
 * its own references to the three clickable views, so unbind can still detach their listeners
 * after it has nulled the activity's fields.
 */
package com.pelsavio.billingsecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class BillingAlertActivity_ViewBinding implements Unbinder {
    private BillingAlertActivity target;
    private View btnOpenView;
    private View btnCloseView;
    private View adwareLinkView;

    @UiThread
    public BillingAlertActivity_ViewBinding(final BillingAlertActivity target, View source) {
        this.target = target;
        target.tvWifiAlertTitle = Utils.findRequiredViewAsType(source, R.id.tv_wifi_alert_title, "field 'tvWifiAlertTitle'", TextView.class);
        target.imgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'imgIcon'", ImageView.class);
        target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.btn_open, "field 'btnOpen' and method 'onBtnOpenClicked'");
        target.btnOpen = Utils.castView(view, R.id.btn_open, "field 'btnOpen'", Button.class);
        this.btnOpenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnOpenClicked();
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose' and method 'onBtnCloseClicked'");
        target.btnClose = Utils.castView(view2, R.id.btn_close, "field 'btnClose'", Button.class);
        this.btnCloseView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBtnCloseClicked();
            }
        });
        target.appName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appName'", TextView.class);
        View view3 = Utils.findRequiredView(source, R.id.tv_adware_link, "field 'tvAdwareLink' and method 'onViewClicked'");
        target.tvAdwareLink = Utils.castView(view3, R.id.tv_adware_link, "field 'tvAdwareLink'", TextView.class);
        this.adwareLinkView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BillingAlertActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvWifiAlertTitle = null;
        target.imgIcon = null;
        target.txtName = null;
        target.btnOpen = null;
        target.btnClose = null;
        target.appName = null;
        target.tvAdwareLink = null;
        this.btnOpenView.setOnClickListener(null);
        this.btnOpenView = null;
        this.btnCloseView.setOnClickListener(null);
        this.btnCloseView = null;
        this.adwareLinkView.setOnClickListener(null);
        this.adwareLinkView = null;
    }
}
