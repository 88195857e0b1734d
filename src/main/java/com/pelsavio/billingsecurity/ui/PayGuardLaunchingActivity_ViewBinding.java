/*
 * Binds the launching activity's views into its fields and wires three clickable views to its
 * handlers: btn_switch_net to onBtnSwitchNetClicked, btn_open_despite to onBtnOpenDespiteClicked,
 * and tv_close to onViewClicked. Every lookup is required, so a layout that lacks one of these
 * ids, or has a view of another type, makes construction throw an exception naming the field or
 * method. References to the three clickable views are kept so unbind can detach their listeners
 * after nulling the fields. unbind can run only once.
 */
package com.pelsavio.billingsecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.pelsavio.tmmspersonal.tm.R;

public class PayGuardLaunchingActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null once unbind has run; a repeated unbind is detected this way.
   */
  private PayGuardLaunchingActivity target;

  /**
   * These three references are kept only so unbind can remove the listeners, which hold the
   * activity through the captured target.
   */
  private View switchNetView;

  private View openDespiteView;

  private View closeView;

  @UiThread
  public PayGuardLaunchingActivity_ViewBinding(final PayGuardLaunchingActivity target, View source) {
    this.target = target;

    View view;
    target.animationViewScan = Utils.findRequiredViewAsType(source, R.id.animation_view_scan, "field 'animationViewScan'", LottieAnimationView.class);
    target.tvStatusFix = Utils.findRequiredViewAsType(source, R.id.tv_status_fix, "field 'tvStatusFix'", TextView.class);
    target.tvWifiScan = Utils.findRequiredViewAsType(source, R.id.tv_wifi_scan, "field 'tvWifiScan'", TextView.class);
    target.progressbarWifiScan = Utils.findRequiredViewAsType(source, R.id.progressbar_wifi_scan, "field 'progressbarWifiScan'", ProgressBar.class);
    target.ivWifi = Utils.findRequiredViewAsType(source, R.id.iv_wifi, "field 'ivWifi'", ImageView.class);
    target.tvWifiIssues = Utils.findRequiredViewAsType(source, R.id.tv_wifi_issues, "field 'tvWifiIssues'", TextView.class);
    target.llWifiStatus = Utils.findRequiredViewAsType(source, R.id.ll_wifi_status, "field 'llWifiStatus'", LinearLayout.class);
    target.rlDeviceScanResult = Utils.findRequiredViewAsType(source, R.id.rl_device_scan_result, "field 'rlDeviceScanResult'", RelativeLayout.class);
    target.tvDeviceScan = Utils.findRequiredViewAsType(source, R.id.tv_device_scan, "field 'tvDeviceScan'", TextView.class);
    target.progressbarDeviceScan = Utils.findRequiredViewAsType(source, R.id.progressbar_device_scan, "field 'progressbarDeviceScan'", ProgressBar.class);
    target.ivDeviceStatus = Utils.findRequiredViewAsType(source, R.id.iv_device_status, "field 'ivDeviceStatus'", ImageView.class);
    target.tvDeviceScanIssuesNum = Utils.findRequiredViewAsType(source, R.id.tv_device_scan_issues_num, "field 'tvDeviceScanIssuesNum'", TextView.class);
    target.llDeviceStatus = Utils.findRequiredViewAsType(source, R.id.ll_device_status, "field 'llDeviceStatus'", LinearLayout.class);
    target.rlSystemScanResult = Utils.findRequiredViewAsType(source, R.id.rl_system_scan_result, "field 'rlSystemScanResult'", RelativeLayout.class);
    target.tvRiskScan = Utils.findRequiredViewAsType(source, R.id.tv_risk_scan, "field 'tvRiskScan'", TextView.class);
    target.progressbarRiskScan = Utils.findRequiredViewAsType(source, R.id.progressbar_risk_scan, "field 'progressbarRiskScan'", ProgressBar.class);
    target.ivRisk = Utils.findRequiredViewAsType(source, R.id.iv_risk, "field 'ivRisk'", ImageView.class);
    target.tvRiskScanIssues = Utils.findRequiredViewAsType(source, R.id.tv_risk_scan_issues, "field 'tvRiskScanIssues'", TextView.class);
    target.llRiskStatus = Utils.findRequiredViewAsType(source, R.id.ll_risk_status, "field 'llRiskStatus'", LinearLayout.class);
    target.rlSecurityScanResult = Utils.findRequiredViewAsType(source, R.id.rl_security_scan_result, "field 'rlSecurityScanResult'", RelativeLayout.class);
    target.llDeviceScanCard = Utils.findRequiredViewAsType(source, R.id.ll_device_scan_card, "field 'llDeviceScanCard'", LinearLayout.class);
    target.tvResultTitle = Utils.findRequiredViewAsType(source, R.id.tv_result_title, "field 'tvResultTitle'", TextView.class);
    target.tvResultDesc = Utils.findRequiredViewAsType(source, R.id.tv_result_desc, "field 'tvResultDesc'", TextView.class);
    // One lookup serves both the field and the click listener; castView then checks that the view
    // is a Button.
    view = Utils.findRequiredView(source, R.id.btn_switch_net, "field 'btnSwitchNet' and method 'onBtnSwitchNetClicked'");
    target.btnSwitchNet = Utils.castView(view, R.id.btn_switch_net, "field 'btnSwitchNet'", Button.class);
    switchNetView = view;
    // ButterKnife's debouncing listener filters out rapid repeat clicks before calling the
    // activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnSwitchNetClicked();
      }
    });
    // The open-anyway button is wired the same way as the switch-network button.
    view = Utils.findRequiredView(source, R.id.btn_open_despite, "field 'btnOpenDespite' and method 'onBtnOpenDespiteClicked'");
    target.btnOpenDespite = Utils.castView(view, R.id.btn_open_despite, "field 'btnOpenDespite'", Button.class);
    openDespiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnOpenDespiteClicked();
      }
    });
    target.animationViewResult = Utils.findRequiredViewAsType(source, R.id.animation_view_result, "field 'animationViewResult'", LottieAnimationView.class);
    target.appIconYellow = Utils.findRequiredViewAsType(source, R.id.app_icon_yellow, "field 'appIconYellow'", ImageView.class);
    target.frStatusScan = Utils.findRequiredViewAsType(source, R.id.fr_status_scan, "field 'frStatusScan'", FrameLayout.class);
    target.frStatusResult = Utils.findRequiredViewAsType(source, R.id.fr_status_result, "field 'frStatusResult'", FrameLayout.class);
    target.scanIcon = Utils.findRequiredViewAsType(source, R.id.scan_icon, "field 'scanIcon'", ImageView.class);
    target.resultIcon = Utils.findRequiredViewAsType(source, R.id.result_icon, "field 'resultIcon'", ImageView.class);
    target.llCheckingCard = Utils.findRequiredViewAsType(source, R.id.ll_checking_card, "field 'llCheckingCard'", LinearLayout.class);
    target.llResultCard = Utils.findRequiredViewAsType(source, R.id.ll_result_card, "field 'llResultCard'", RelativeLayout.class);
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'appIcon'", ImageView.class);
    // tv_close has no field in the activity; it is looked up only to attach the close handler.
    view = Utils.findRequiredView(source, R.id.tv_close, "method 'onViewClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayGuardLaunchingActivity target = this.target;
    // A second unbind throws here, since target is cleared right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's bound view fields are null, so its code must not use them until it
    // is bound again.
    target.animationViewScan = null;
    target.tvStatusFix = null;
    target.tvWifiScan = null;
    target.progressbarWifiScan = null;
    target.ivWifi = null;
    target.tvWifiIssues = null;
    target.llWifiStatus = null;
    target.rlDeviceScanResult = null;
    target.tvDeviceScan = null;
    target.progressbarDeviceScan = null;
    target.ivDeviceStatus = null;
    target.tvDeviceScanIssuesNum = null;
    target.llDeviceStatus = null;
    target.rlSystemScanResult = null;
    target.tvRiskScan = null;
    target.progressbarRiskScan = null;
    target.ivRisk = null;
    target.tvRiskScanIssues = null;
    target.llRiskStatus = null;
    target.rlSecurityScanResult = null;
    target.llDeviceScanCard = null;
    target.tvResultTitle = null;
    target.tvResultDesc = null;
    target.btnSwitchNet = null;
    target.btnOpenDespite = null;
    target.animationViewResult = null;
    target.appIconYellow = null;
    target.frStatusScan = null;
    target.frStatusResult = null;
    target.scanIcon = null;
    target.resultIcon = null;
    target.llCheckingCard = null;
    target.llResultCard = null;
    target.appIcon = null;

    // Detaching each listener releases the activity it captured, and then the view reference
    // itself is dropped.
    switchNetView.setOnClickListener(null);
    switchNetView = null;
    openDespiteView.setOnClickListener(null);
    openDespiteView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
