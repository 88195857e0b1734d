/*
 * Binds the fragment's views from an already inflated layout and wires click handlers to its
 * methods, then releases them again in unbind. The constructor looks up each view by ID through
 * ButterKnife's Utils helpers, which raise an error naming the description string if a required
 * view is missing or has the wrong type, and stores it in a field of the target fragment. For each
 * clickable view it also keeps its own reference, so unbind can later detach the listener. Clicks
 * pass through DebouncingOnClickListener and call one no-argument fragment method; rl_wifi_mitm
 * and rl_wifi_encrypt both lead to showSecurityItems. The constructor must run before unbind, and
 * unbind works only once.
 */
package com.pelsavio.billingsecurity.ui;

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

public class PayGuardWifiResultFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views and handles the clicks; while it is non-null the bindings are
   * live, and unbind sets it to null to mark them cleared.
   */
  private PayGuardWifiResultFragment target;

  /**
   * Each of these View fields holds a view that was given a click listener, kept only so unbind
   * can remove that listener; some, such as rlWifiEncryptView, have no matching field on the
   * fragment.
   */
  private View wifiRemoveFromTrustView;

  private View rlWifiMitmView;

  private View llAddTrustListView;

  private View ivPwpCloseView;

  private View rlWifiEncryptView;

  private View tipCloseView;

  private View wifiSwitchDescView;

  private View cellularSwitchDescView;

  private View downloadPwpView;

  /**
   * Must run on the main thread, because it reads views and sets listeners; source is the root
   * view that contains every ID looked up below.
   */
  @UiThread
  public PayGuardWifiResultFragment_ViewBinding(final PayGuardWifiResultFragment target,
      View source) {
    this.target = target;

    // Reused as the holder for each clickable view, so it is stored and given a listener before
    // the next lookup replaces it.
    View view;
    target.imgArrowUp = Utils.findRequiredViewAsType(source, R.id.img_arrow_up, "field 'imgArrowUp'", ImageView.class);
    target.mTipIcon = Utils.findRequiredViewAsType(source, R.id.img_exclamation, "field 'mTipIcon'", ImageView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_expire_in_days, "field 'tvDesc'", TextView.class);
    // Clickable views are fetched untyped first and cast separately, so that the plain View can be
    // kept for unbind and given a listener; the description names both the field and the method
    // for error messages.
    view = Utils.findRequiredView(source, R.id.tv_desc, "field 'tvWifiRemoveFromTrust' and method 'removeFromTrustList'");
    target.tvWifiRemoveFromTrust = Utils.castView(view, R.id.tv_desc, "field 'tvWifiRemoveFromTrust'", TextView.class);
    wifiRemoveFromTrustView = view;
    // The anonymous listener captures the final target parameter, so the view holds a reference to
    // the fragment until unbind replaces the listener with null.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeFromTrustList();
      }
    });
    target.imgArrowDown = Utils.findRequiredViewAsType(source, R.id.img_arrow_down, "field 'imgArrowDown'", ImageView.class);
    target.permTipBar = Utils.findRequiredViewAsType(source, R.id.perm_tip_bar, "field 'permTipBar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_wifi_mitm, "field 'rlWifiMitm' and method 'showSecurityItems'");
    target.rlWifiMitm = Utils.castView(view, R.id.rl_wifi_mitm, "field 'rlWifiMitm'", RelativeLayout.class);
    rlWifiMitmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSecurityItems();
      }
    });
    target.ivWifiMitmStatus = Utils.findRequiredViewAsType(source, R.id.iv_wifi_mitm_status, "field 'ivWifiMitmStatus'", ImageView.class);
    target.tvWifiMitmDesc = Utils.findRequiredViewAsType(source, R.id.tv_wifi_mitm_desc, "field 'tvWifiMitmDesc'", TextView.class);
    target.ivWifiEncryptStatus = Utils.findRequiredViewAsType(source, R.id.iv_wifi_encrypt_status, "field 'ivWifiEncryptStatus'", ImageView.class);
    target.tvWifiEncryptDesc = Utils.findRequiredViewAsType(source, R.id.tv_wifi_encrypt_desc, "field 'tvWifiEncryptDesc'", TextView.class);
    target.tvWifiScanResultRecommend = Utils.findRequiredViewAsType(source, R.id.tv_wifi_scan_result_recommend, "field 'tvWifiScanResultRecommend'", TextView.class);
    target.llWifiSwitch = Utils.findRequiredViewAsType(source, R.id.ll_wifi_switch, "field 'llWifiSwitch'", LinearLayout.class);
    target.tvAddTrustHint = Utils.findRequiredViewAsType(source, R.id.tv_add_trust_hint, "field 'tvAddTrustHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_trusted_list, "field 'llAddTrustList' and method 'showTrustWifiList'");
    target.llAddTrustList = Utils.castView(view, R.id.ll_trusted_list, "field 'llAddTrustList'", LinearLayout.class);
    llAddTrustListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTrustWifiList();
      }
    });
    target.tvTrustNum = Utils.findRequiredViewAsType(source, R.id.tv_add_trust_num, "field 'tvTrustNum'", TextView.class);
    target.rlPwpEnable = Utils.findRequiredViewAsType(source, R.id.rl_pwp_enable, "field 'rlPwpEnable'", RelativeLayout.class);
    target.llNonPwpEnable = Utils.findRequiredViewAsType(source, R.id.ll_non_pwp_enable, "field 'llNonPwpEnable'", LinearLayout.class);
    target.rlPwpPromotion = Utils.findRequiredViewAsType(source, R.id.rl_pwp_promotion, "field 'rlPwpPromotion'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_pwp_close, "field 'ivPwpClose' and method 'closePwpPromotion'");
    target.ivPwpClose = Utils.castView(view, R.id.iv_pwp_close, "field 'ivPwpClose'", ImageView.class);
    ivPwpCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closePwpPromotion();
      }
    });
    target.tvPwpEnableDesc = Utils.findRequiredViewAsType(source, R.id.tv_pwp_enable_desc, "field 'tvPwpEnableDesc'", TextView.class);
    // This view sets no fragment field; it only gets a listener, which calls the same handler as
    // the rl_wifi_mitm row.
    view = Utils.findRequiredView(source, R.id.rl_wifi_encrypt, "method 'showSecurityItems'");
    rlWifiEncryptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSecurityItems();
      }
    });
    // The remaining four views are click-only as well, each calling its own fragment method.
    view = Utils.findRequiredView(source, R.id.tip_close, "method 'closeRemoveHint'");
    tipCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeRemoveHint();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wifi_switch_desc, "method 'openSettingWifiPage'");
    wifiSwitchDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettingWifiPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cellular_switch_desc, "method 'openSettingCellularPage'");
    cellularSwitchDescView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSettingCellularPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_download_pwp, "method 'downloadPwp'");
    downloadPwpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadPwp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PayGuardWifiResultFragment target = this.target;
    // A second call finds target already null and throws instead of nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are released, so the guard above trips on any later call.
    this.target = null;

    // Setting every bound fragment field to null leaves the fragment holding no views after
    // unbinding.
    target.imgArrowUp = null;
    target.mTipIcon = null;
    target.tvDesc = null;
    target.tvWifiRemoveFromTrust = null;
    target.imgArrowDown = null;
    target.permTipBar = null;
    target.rlWifiMitm = null;
    target.ivWifiMitmStatus = null;
    target.tvWifiMitmDesc = null;
    target.ivWifiEncryptStatus = null;
    target.tvWifiEncryptDesc = null;
    target.tvWifiScanResultRecommend = null;
    target.llWifiSwitch = null;
    target.tvAddTrustHint = null;
    target.llAddTrustList = null;
    target.tvTrustNum = null;
    target.rlPwpEnable = null;
    target.llNonPwpEnable = null;
    target.rlPwpPromotion = null;
    target.ivPwpClose = null;
    target.tvPwpEnableDesc = null;

    // Removing each listener drops the anonymous listener and with it the view's link back to the
    // fragment; each kept reference is then nulled too.
    wifiRemoveFromTrustView.setOnClickListener(null);
    wifiRemoveFromTrustView = null;
    rlWifiMitmView.setOnClickListener(null);
    rlWifiMitmView = null;
    llAddTrustListView.setOnClickListener(null);
    llAddTrustListView = null;
    ivPwpCloseView.setOnClickListener(null);
    ivPwpCloseView = null;
    rlWifiEncryptView.setOnClickListener(null);
    rlWifiEncryptView = null;
    tipCloseView.setOnClickListener(null);
    tipCloseView = null;
    wifiSwitchDescView.setOnClickListener(null);
    wifiSwitchDescView = null;
    cellularSwitchDescView.setOnClickListener(null);
    cellularSwitchDescView = null;
    downloadPwpView.setOnClickListener(null);
    downloadPwpView = null;
  }
}
