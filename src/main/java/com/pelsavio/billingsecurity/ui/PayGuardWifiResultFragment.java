/*
 * Renders the result of a Wi-Fi security check for the connected network, driven by connectivity,
 * whether the pwp app is running, WifiSecurityStatus.isWifiTrusted(), whether the BSSID is stored
 * in WtpDbHelper, and the encrypt and MITM preference flags in AppPrefs. In onResume, if
 * WifiSecurityStatus.isTurnedOn() is true a progress dialog is shown; otherwise refreshWifiStatus
 * renders at once. A WtpEvent naming a finished check dismisses the dialog, and that dismissal is
 * what triggers the render. refreshWifiStatus stores ssid and bssid, which the remove-from-trust
 * dialog later reuses. Click handlers open system settings, trusted-list and trust screens, or the
 * store listing for the pwp package.
 */
package com.pelsavio.billingsecurity.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.TrustWifiActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiSecurityItemsActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpTrustedWifiActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.ConnectivityChecker;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.uicomponent.AlertDialog2;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.GoogleServicesHelper;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayGuardWifiResultFragment extends Fragment {

    private static final String TAG = LogTags.makeTag(
            PayGuardWifiResultFragment.class);
    WtpSettings wtpManager;
    /**
     * The views below are bound by ButterKnife in onCreateView and released by unbinder in
     * onDestroyView, so they may only be touched between those two calls.
     */
    @BindView(R.id.ll_trusted_list)
    LinearLayout llAddTrustList;
    @BindView(R.id.ll_wifi_switch)
    LinearLayout llWifiSwitch;
    @BindView(R.id.ll_non_pwp_enable)
    LinearLayout llNonPwpEnable;
    @BindView(R.id.tv_add_trust_num)
    TextView tvTrustNum;
    @BindView(R.id.img_arrow_up)
    ImageView imgArrowUp;
    @BindView(R.id.img_arrow_down)
    ImageView imgArrowDown;
    @BindView(R.id.img_exclamation)
    ImageView mTipIcon;
    @BindView(R.id.tv_expire_in_days)
    TextView tvDesc;
    /**
     * Tip bar for a BSSID already in the trusted list: showRemoveFromTrustHint shows it, and
     * closeRemoveHint, the pwp-running branch and the not-listed branch hide it.
     */
    @BindView(R.id.perm_tip_bar)
    LinearLayout permTipBar;
    @BindView(R.id.tv_desc)
    TextView tvWifiRemoveFromTrust;
    @BindView(R.id.rl_wifi_mitm)
    RelativeLayout rlWifiMitm;
    @BindView(R.id.rl_pwp_enable)
    RelativeLayout rlPwpEnable;
    @BindView(R.id.rl_pwp_promotion)
    RelativeLayout rlPwpPromotion;
    @BindView(R.id.tv_pwp_enable_desc)
    TextView tvPwpEnableDesc;
    @BindView(R.id.iv_wifi_mitm_status)
    ImageView ivWifiMitmStatus;
    @BindView(R.id.iv_wifi_encrypt_status)
    ImageView ivWifiEncryptStatus;
    @BindView(R.id.tv_wifi_scan_result_recommend)
    TextView tvWifiScanResultRecommend;
    @BindView(R.id.tv_wifi_mitm_desc)
    TextView tvWifiMitmDesc;
    @BindView(R.id.tv_wifi_encrypt_desc)
    TextView tvWifiEncryptDesc;
    @BindView(R.id.iv_pwp_close)
    ImageView ivPwpClose;
    @BindView(R.id.tv_add_trust_hint)
    TextView tvAddTrustHint;
    /**
     * Set in onActivityCreated, which runs before onResume, so refreshWifiStatus, the dialogs and
     * the click handlers can use it.
     */
    private Activity activity = null;
    private Unbinder unbinder;
    private Context appContext = null;
    /**
     * Null means no dialog is held; showProgressDialog only builds one when this is null, so
     * repeated onResume calls do not stack dialogs.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Holds the ConnectivityChecker result from the latest refreshWifiStatus call, not the pwp
     * running state.
     */
    private boolean pwpEnabled;
    /**
     * Written only in the connected branch of refreshWifiStatus; after a disconnect it keeps the
     * last connected value, and removeFromTrustList deletes by it.
     */
    private String bssid;
    private String ssid;

    /**
     * Chooses one display in fixed precedence: disconnected, then pwp running, then not trusted
     * per WifiSecurityStatus, then trusted, where the trusted case splits on whether the BSSID is
     * listed and then on the two AppPrefs flags.
     */
    private void refreshWifiStatus() {
        // update UI if network is disconnected
        pwpEnabled = new ConnectivityChecker(activity).isConnected();
        // Disconnected: the MITM row and trust hint are hidden, and the encrypt row becomes a gray
        // status; other rows keep whatever a previous call set.
        if (!pwpEnabled) {
            rlWifiMitm.setVisibility(View.GONE);
            hideAddTrustHint();
            ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable
                    (R.drawable.ico_wifi_status_gray));
            tvWifiEncryptDesc.setText(R.string.wifi_status_disconnected);


        } else {

            // Captured on each connected refresh so the remove dialog and its toast use the
            // network shown on screen.
            bssid = NetworkUtils.getConnectedWifiBssid(activity);
            ssid = NetworkUtils.getConnectedWifiSsid(activity);
            com.pelsavio.tmmssuite.core.sys.Logger.debug(TAG, "SSID:" + ssid + ";BSSID:" + bssid);


            // A running pwp app overrides every check result: the encrypt row shows a check with
            // the SSID formatted into the message, and the MITM row is hidden.
            if (ActivityUtil.isPwpRunning(activity)) {

                permTipBar.setVisibility(View.GONE);
                rlPwpEnable.setVisibility(View.VISIBLE);
                rlWifiMitm.setVisibility(View.GONE);
                hideAddTrustHint();
                ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                tvWifiEncryptDesc.setText(String.format(getResources().getString
                        (R.string.wifi_status_insecure_PWP_on), ssid));

            } else {
                // Not trusted per WifiSecurityStatus: the MITM row shows an unknown icon, and only
                // the encrypt flag decides the encrypt row.
                if (!WifiSecurityStatus.isWifiTrusted()) {
                    ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_unknown));
                    tvWifiMitmDesc.setText(R.string.payguard_wifi_no_internet);
                    hideAddTrustHint();
                    if (AppPrefs.isWifiCheckEncrypt()) {
                        ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                        tvWifiEncryptDesc.setText(R.string.wifi_scan_result_no_risk_encrypt);
                    } else {
                        ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                        tvWifiEncryptDesc.setText(R.string.wifi_scan_result_risk_found_encrypt);
                    }
                } else {
                    rlWifiMitm.setVisibility(View.VISIBLE);
                    llNonPwpEnable.setVisibility(View.VISIBLE);
                    rlPwpEnable.setVisibility(View.GONE);
                    // if trusted
                    if (WtpDbHelper.hasWifi(activity, bssid)) {
                        showRemoveFromTrustHint();
                        // Must follow showRemoveFromTrustHint, which sets tvDesc to GONE; without
                        // this line the SSID message set just below would stay hidden.
                        tvDesc.setVisibility(View.VISIBLE);
                        if (AppPrefs.isWifiCheckEncrypt() && !AppPrefs.isWifiCheckMitm()) {
                            mTipIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_tip_info));
                            tvDesc.setText(String.format(getResources().getString(R.string.wifi_status_trust_safe), ssid));
                        } else {
                            mTipIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_tip_exclamation));
                            tvDesc.setText(String.format(getResources().getString(R.string.wifi_status_trust_insecure), ssid));
                        }
                        hideAddTrustHint();
                    } else {
                        // Not listed: the add-trust hint with its link appears only when some risk
                        // is reported, so a network with encrypt true and MITM false gets no
                        // prompt.
                        permTipBar.setVisibility(View.GONE);
                        if (AppPrefs.isWifiCheckEncrypt() && !AppPrefs.isWifiCheckMitm()) {
                            hideAddTrustHint();
                        } else {
                            showAddTrustHint();
                        }
                    }

                    // Four cases, where encrypt true reads as encrypted and MITM true as risk
                    // found. Encrypt true and MITM false gives two checks with the switch hidden.
                    // Encrypt true and MITM true gives a MITM exclamation. Encrypt false and MITM
                    // false gives an encrypt exclamation. Encrypt false and MITM true gives both
                    // exclamations.
                    if (AppPrefs.isWifiCheckEncrypt() && !AppPrefs.isWifiCheckMitm()) {
                        hideWifiSwitch();
                        ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                        tvWifiMitmDesc.setText(R.string.wifi_scan_result_no_risk_mitm);
                        ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                        tvWifiEncryptDesc.setText(R.string.wifi_scan_result_no_risk_encrypt);
                    } else if (AppPrefs.isWifiCheckEncrypt()) {
                        showWifiSwitch();
                        ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                        ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                        tvWifiEncryptDesc.setText(R.string.wifi_scan_result_no_risk_encrypt);
                        tvWifiMitmDesc.setText(R.string.wifi_scan_result_risk_found_mitm);
                    } else if (!AppPrefs.isWifiCheckMitm()) {
                        showWifiSwitch();
                        ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                        ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                        tvWifiEncryptDesc.setText(R.string.wifi_scan_result_risk_found_encrypt);
                        tvWifiMitmDesc.setText(R.string.wifi_scan_result_no_risk_mitm);
                    } else {
                        showWifiSwitch();
                        ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                        ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                        tvWifiEncryptDesc.setText(R.string.wifi_scan_result_risk_found_encrypt);
                        tvWifiMitmDesc.setText(R.string.wifi_scan_result_risk_found_mitm);
                    }
                }
            }
        }


    }

    /**
     * Prefers the store app when both the market app and Google services are present, pinning the
     * intent to the store package. Otherwise it falls back to a browsable web intent, whose
     * ActivityNotFoundException is only logged.
     */
    public static void openPwpStore(Context context) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (GoogleServicesHelper.hasMarketApp(context) && GoogleServicesHelper
                .hasGoogleServices(context)) {

            Logger.debug(TAG, "pwp url :" +
                    "market://details?id=com.pelsavio" + ".wifiprotection" + "&referrer=utm_source%3DVBM%26" +
                    "utm_medium%3DApp%26utm_campaign%3DVBMWIFI");
            intent.setData(Uri.parse("market://details?id=com.pelsavio" +
                    ".wifiprotection" + "&referrer=utm_source%3DVBM%26" +
                    "utm_medium%3DApp%26utm_campaign%3DVBMWIFI"));
            intent.setPackage("com.android.vending");
            context.startActivity(intent);

        } else {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps" +
                        "/details?id=com.pelsavio.wifiprotection"));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.error("MenuCommonOperation", " no browser could be " + "opened for rating");
            }
        }

    }

    /**
     * Persisting false makes the check in onActivityCreated keep the banner hidden on later
     * creations.
     */
    @OnClick
    public void closePwpPromotion() {
        rlPwpPromotion.setVisibility(View.GONE);
        AppPrefs.setWifiResultPwpPromotion(false);
    }

    @OnClick
    public void closeRemoveHint() {
        permTipBar.setVisibility(View.GONE);
    }

    /**
     * Uses the fragment's activity as context, so this needs onActivityCreated to have run.
     */
    @OnClick
    public void downloadPwp() {
        openPwpStore(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(TAG, "onActivityCreated");
        activity = getActivity();
        appContext = activity.getApplicationContext();
        wtpManager = WtpSettings.getInstance();

        // The banner appears only when all three conditions hold and the pwp package is absent;
        // otherwise it stays GONE.
        if (AntiSpamEnv.isCnBuild() && AbTestConfig.isPwpPromotionEnabled() && AppPrefs
                .isWifiResultPwpPromotion()) {
            if (!isPackageInstalled(activity, "com.pelsavio.wifiprotection")) {
                rlPwpPromotion.setVisibility(View.VISIBLE);
            } else {
                rlPwpPromotion.setVisibility(View.GONE);
            }
        } else {
            rlPwpPromotion.setVisibility(View.GONE);
        }

        // Paired with unregister in onDestroyView, so events stop arriving once the views they
        // update are unbound.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps bssid and ssid across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.payguard_result_wifi, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        Logger.debug(TAG, "onDestroyView");
        // The dialog is dismissed before unbinding; an exception from dismiss is ignored, and the
        // reference is cleared either way.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode keeps the view updates in dismissProgressDialog on the UI thread. Either
     * action name counts as a finished check, and other events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WtpEvent event) {
        String action = event.getName();
        if (action.equals("action_payguard_wifi_check_finish") || action.equals("wifi_check_finish")) {
            Logger.info(TAG, "onMessageEvent: " + event.getName());
            dismissProgressDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");

        // Re-checked on each resume so that installing the pwp package while away hides the
        // banner; nothing here shows it again.
        if (isPackageInstalled(activity, "com.pelsavio.wifiprotection")) {
            rlPwpPromotion.setVisibility(View.GONE);
        }

        // While this returns true, rendering waits for a finish event; otherwise the screen
        // renders straight away.
        if (WifiSecurityStatus.isTurnedOn()) {
            showProgressDialog();
        } else {
            refreshWifiStatus();
        }
    }

    /**
     * Cancelling the dialog, for example with back, finishes the whole host activity rather than
     * just closing the dialog.
     */
    private void showProgressDialog() {
        // notify user vbm is checking now.
        if (progressDialog == null) {
            Logger.debug(TAG, "showProgressDlg again");
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            activity.finish();
                        }
                    });

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // The search key also finishes the activity; returning false leaves every key,
                    // this one included, to the dialog's normal handling.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        activity.finish();
                    }
                    return false;
                }
            });
            // If show throws, the exception is swallowed but progressDialog stays non-null, so no
            // new dialog is built until dismissProgressDialog clears it.
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    @OnClick
    public void openSettingCellularPage() {
        try {
            // A missing settings screen only prints a stack trace; the user sees nothing happen.
            Intent aFIntent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            startActivity(aFIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick
    public void openSettingWifiPage() {
        try {
            Intent aFIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(aFIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the ssid and bssid from the latest refreshWifiStatus. The confirm button deletes that
     * BSSID, re-renders so the tip bar switches to the not-listed state, then shows a toast using
     * ssid, which the refresh may have just re-read.
     */
    @OnClick
    public void removeFromTrustList() {
        String desc = String.format(getResources().getString(R.string.wifi_remove_trust_dialog_desc),
                ssid);

        new AlertDialog2.AlertDialogBuilder(activity).setMessage(desc).setPositiveButton(
                R.string.wifi_remove_trust_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton) {
                        WtpDbHelper.deleteWifiByBssid(activity, bssid);
                        refreshWifiStatus();
                        String feedback = String.format(getResources().getString(R.string
                                .wifi_remove_trust_toast), ssid);
                        Toast.makeText(activity, feedback, Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Cancel only closes the dialog; the trusted list and view state stay
                        // untouched.
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @OnClick
    public void showSecurityItems() {
        try {
            startActivity(new Intent(activity, WifiSecurityItemsActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick
    public void showTrustWifiList() {
        try {
            startActivity(new Intent(activity, WtpTrustedWifiActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the reference whether or not dismiss throws, so a later showProgressDialog can build
     * a new dialog. Rendering runs even when no dialog was held.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                progressDialog = null;
            }
        }
        refreshWifiStatus();
    }

    /**
     * A NameNotFoundException means false. With GET_UNINSTALLED_PACKAGES, a package removed while
     * keeping its data can also count as installed.
     */
    public boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    private void hideWifiSwitch() {
        llWifiSwitch.setVisibility(View.GONE);
    }

    private void showWifiSwitch() {
        llWifiSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Hides tvDesc and both arrows. The caller in refreshWifiStatus re-shows tvDesc afterwards, so
     * that order must be kept.
     */
    private void showRemoveFromTrustHint() {
        permTipBar.setVisibility(View.VISIBLE);
        imgArrowUp.setVisibility(View.GONE);
        imgArrowDown.setVisibility(View.GONE);
        tvDesc.setVisibility(View.GONE);
        tvWifiRemoveFromTrust.setTextColor(getResources().getColor(R.color.blue));
        ActivityUtil.setUnderlinedText(tvWifiRemoveFromTrust, getResources().getString(R
                .string.wifi_scan_result_remove_trust_hint));
    }

    /**
     * Counts stored networks through the application context and formats the count into the
     * trusted description, e.g. 3 gives that string with 3 in place.
     */
    private void showTrustList() {
        llAddTrustList.setVisibility(View.VISIBLE);
        int count = WtpDbHelper.getWifiCount(appContext);
        tvTrustNum.setText(String.format(getString(R.string.wifi_trusted_desc), count));
    }

    private void hideAddTrustHint() {
        tvAddTrustHint.setVisibility(View.GONE);
        llAddTrustList.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the hint from scratch each time. The whole first string becomes a clickable,
     * underlined span that opens TrustWifiActivity, followed by a space and the second string as
     * plain text.
     */
    private void showAddTrustHint() {
        tvAddTrustHint.setVisibility(View.VISIBLE);
        showTrustList();
        // highlight trust setting
        String wifiNotTrusted = getResources().getString(R.string.wifi_scan_result_add_trust_hint_1);
        SpannableString wifiNotTrustedSpan = new SpannableString(wifiNotTrusted);
        // Clearing first is needed because the appends below add to existing text; without it,
        // each refresh would repeat the hint.
        tvAddTrustHint.setText("");
        wifiNotTrustedSpan.setSpan(new ClickableSpan() {
                                       @Override
                                       public void onClick(View widget) {
                                           Intent i = new Intent(activity, TrustWifiActivity.class);
                                           startActivity(i);
                                       }

                                       @Override
                                       public void updateDrawState(TextPaint ds) {
                                           super.updateDrawState(ds);
                                           ds.setColor(getResources().getColor(R.color.scan_percent_blue));     // set the color
                                           ds.setUnderlineText(true);     // set to true to have the underline
                                       }

                                   }, 0,
                wifiNotTrusted.length(), Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAddTrustHint.append(wifiNotTrustedSpan);
        tvAddTrustHint.append(" ");
        tvAddTrustHint.append(getResources().getString(R.string.wifi_scan_result_add_trust_hint_2));
        // Without LinkMovementMethod the ClickableSpan would draw but never receive taps.
        tvAddTrustHint.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
