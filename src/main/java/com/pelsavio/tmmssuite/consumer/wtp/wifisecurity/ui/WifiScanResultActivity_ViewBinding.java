/*
 * Connects a WifiScanResultActivity to its inflated layout using ButterKnife helpers. The
 * constructor looks up each required view by id in the source hierarchy, casts it and stores it on
 * the activity's fields. It also attaches debounced click listeners that forward to activity
 * methods. Every view that gets a listener is kept in a field here as well, so that unbind can
 * detach the listener later. The constructor must run once on the UI thread before the activity
 * touches its views, and unbind may run only once afterwards.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelsavio.tmmspersonal.tm.R;

public class WifiScanResultActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value is how a second unbind call is
   * detected.
   */
  private WifiScanResultActivity target;

  /**
   * Kept only so unbind can remove the click listener; the views behind the fields below serve the
   * same purpose.
   */
  private View tvDescView;

  private View rlWifiMitmView;

  private View ivPwpCloseView;

  private View rlWifiEncryptView;

  private View tipCloseView;

  private View tvWifiSwitchDescView;

  private View tvCellularSwitchDescView;

  private View btnDownloadPwpView;

  @UiThread
  public WifiScanResultActivity_ViewBinding(final WifiScanResultActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from the source hierarchy or the view is not of the
    // requested class; the quoted text names the member in that error message.
    target.imgArrowUp = Utils.findRequiredViewAsType(source, R.id.img_arrow_up, "field 'imgArrowUp'", ImageView.class);
    target.mTipIcon = Utils.findRequiredViewAsType(source, R.id.img_exclamation, "field 'mTipIcon'", ImageView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_expire_in_days, "field 'tvDesc'", TextView.class);
    // This view is both a field and a click target, so it is found once as a plain View, then cast
    // for the field, and the same reference is kept for unbind. The field named tvDesc was bound
    // just above to a different id.
    view = Utils.findRequiredView(source, R.id.tv_desc, "field 'tvWifiRemoveFromTrust' and method 'removeFromTrustList'");
    target.tvWifiRemoveFromTrust = Utils.castView(view, R.id.tv_desc, "field 'tvWifiRemoveFromTrust'", TextView.class);
    tvDescView = view;
    // ButterKnife's debouncing listener shares one enabled flag among all such listeners and
    // re-enables it in a posted callback, so a second click arriving before that callback on any
    // bound view is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.removeFromTrustList();
      }
    });
    target.imgArrowDown = Utils.findRequiredViewAsType(source, R.id.img_arrow_down, "field 'imgArrowDown'", ImageView.class);
    target.permTipBar = Utils.findRequiredViewAsType(source, R.id.perm_tip_bar, "field 'permTipBar'", LinearLayout.class);
    target.llWifiStatus = Utils.findRequiredViewAsType(source, R.id.ll_wifi_status, "field 'llWifiStatus'", LinearLayout.class);
    target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'tvWifiName'", TextView.class);
    target.ivWifiStatusIcon = Utils.findRequiredViewAsType(source, R.id.iv_wifi_status_icon, "field 'ivWifiStatusIcon'", ImageView.class);
    target.tvWifiStatusTxt = Utils.findRequiredViewAsType(source, R.id.tv_wifi_status_txt, "field 'tvWifiStatusTxt'", TextView.class);
    target.tvWifiNoInternetDesc = Utils.findRequiredViewAsType(source, R.id.tv_wifi_no_internet_desc, "field 'tvWifiNoInternetDesc'", TextView.class);
    target.tvWifiStatusTitle = Utils.findRequiredViewAsType(source, R.id.tv_wifi_status_title, "field 'tvWifiStatusTitle'", TextView.class);
    // Both rl_wifi_mitm and rl_wifi_encrypt forward to showSecurityItems, so either row runs the
    // same handler.
    view = Utils.findRequiredView(source, R.id.rl_wifi_mitm, "field 'rlWifiMitm' and method 'showSecurityItems'");
    target.rlWifiMitm = Utils.castView(view, R.id.rl_wifi_mitm, "field 'rlWifiMitm'", RelativeLayout.class);
    rlWifiMitmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSecurityItems();
      }
    });
    target.ivWifiMitmStatus = Utils.findRequiredViewAsType(source, R.id.iv_wifi_mitm_status, "field 'ivWifiMitmStatus'", ImageView.class);
    target.tvWifiMitmDesc = Utils.findRequiredViewAsType(source, R.id.tv_wifi_mitm_desc, "field 'tvWifiMitmDesc'", TextView.class);
    target.ivWifiEncryptStatus = Utils.findRequiredViewAsType(source, R.id.iv_wifi_encrypt_status, "field 'ivWifiEncryptStatus'", ImageView.class);
    target.tvWifiEncryptDesc = Utils.findRequiredViewAsType(source, R.id.tv_wifi_encrypt_desc, "field 'tvWifiEncryptDesc'", TextView.class);
    target.tvWifiScanResultRecommend = Utils.findRequiredViewAsType(source, R.id.tv_wifi_scan_result_recommend, "field 'tvWifiScanResultRecommend'", TextView.class);
    target.llWifiSwitch = Utils.findRequiredViewAsType(source, R.id.ll_wifi_switch, "field 'llWifiSwitch'", LinearLayout.class);
    target.llWifiNoInternetAccess = Utils.findRequiredViewAsType(source, R.id.ll_wifi_no_internet_access, "field 'llWifiNoInternetAccess'", LinearLayout.class);
    target.tvAddTrustHint = Utils.findRequiredViewAsType(source, R.id.tv_add_trust_hint, "field 'tvAddTrustHint'", TextView.class);
    target.rlPwpEnable = Utils.findRequiredViewAsType(source, R.id.rl_pwp_enable, "field 'rlPwpEnable'", RelativeLayout.class);
    target.llNonPwpEnable = Utils.findRequiredViewAsType(source, R.id.ll_non_pwp_enable, "field 'llNonPwpEnable'", LinearLayout.class);
    target.rlPwpPromotion = Utils.findRequiredViewAsType(source, R.id.rl_pwp_promotion, "field 'rlPwpPromotion'", RelativeLayout.class);
    // Closing the promotion is wired here; the rlPwpPromotion container itself gets no listener.
    view = Utils.findRequiredView(source, R.id.iv_pwp_close, "field 'ivPwpClose' and method 'closePwpPromotion'");
    target.ivPwpClose = Utils.castView(view, R.id.iv_pwp_close, "field 'ivPwpClose'", ImageView.class);
    ivPwpCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closePwpPromotion();
      }
    });
    target.tvPwpEnableDesc = Utils.findRequiredViewAsType(source, R.id.tv_pwp_enable_desc, "field 'tvPwpEnableDesc'", TextView.class);
    // The remaining five views are only click targets: no activity field receives them, and the
    // reference stored here exists solely for unbind.
    view = Utils.findRequiredView(source, R.id.rl_wifi_encrypt, "method 'showSecurityItems'");
    rlWifiEncryptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showSecurityItems();
      }
    });
    view = Utils.findRequiredView(source, R.id.tip_close, "method 'closeRemoveHint'");
    tipCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeRemoveHint();
      }
    });
    // The two switch-description texts forward to openSettingWifiPage and openSettingCellularPage
    // respectively.
    view = Utils.findRequiredView(source, R.id.tv_wifi_switch_desc, "method 'openSettingWifiPage'");
    tvWifiSwitchDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openSettingWifiPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cellular_switch_desc, "method 'openSettingCellularPage'");
    tvCellularSwitchDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openSettingCellularPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_download_pwp, "method 'downloadPwp'");
    btnDownloadPwpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.downloadPwp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target to a local before clearing the field, so the remaining statements can
    // still reach the activity after the binding is marked cleared.
    WifiScanResultActivity target = this.target;
    // A second call finds the field already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field stops the activity from holding views of a layout it no longer
    // uses; code that reads these fields after unbind gets null.
    target.imgArrowUp = null;
    target.mTipIcon = null;
    target.tvDesc = null;
    target.tvWifiRemoveFromTrust = null;
    target.imgArrowDown = null;
    target.permTipBar = null;
    target.llWifiStatus = null;
    target.tvWifiName = null;
    target.ivWifiStatusIcon = null;
    target.tvWifiStatusTxt = null;
    target.tvWifiNoInternetDesc = null;
    target.tvWifiStatusTitle = null;
    target.rlWifiMitm = null;
    target.ivWifiMitmStatus = null;
    target.tvWifiMitmDesc = null;
    target.ivWifiEncryptStatus = null;
    target.tvWifiEncryptDesc = null;
    target.tvWifiScanResultRecommend = null;
    target.llWifiSwitch = null;
    target.llWifiNoInternetAccess = null;
    target.tvAddTrustHint = null;
    target.rlPwpEnable = null;
    target.llNonPwpEnable = null;
    target.rlPwpPromotion = null;
    target.ivPwpClose = null;
    target.tvPwpEnableDesc = null;

    // Removing each listener drops the anonymous listener objects, which capture the activity,
    // from the views; this needs the stored references, since five of these views have no activity
    // field.
    tvDescView.setOnClickListener(null);
    tvDescView = null;
    rlWifiMitmView.setOnClickListener(null);
    rlWifiMitmView = null;
    ivPwpCloseView.setOnClickListener(null);
    ivPwpCloseView = null;
    rlWifiEncryptView.setOnClickListener(null);
    rlWifiEncryptView = null;
    tipCloseView.setOnClickListener(null);
    tipCloseView = null;
    tvWifiSwitchDescView.setOnClickListener(null);
    tvWifiSwitchDescView = null;
    tvCellularSwitchDescView.setOnClickListener(null);
    tvCellularSwitchDescView = null;
    btnDownloadPwpView.setOnClickListener(null);
    btnDownloadPwpView = null;
  }
}
