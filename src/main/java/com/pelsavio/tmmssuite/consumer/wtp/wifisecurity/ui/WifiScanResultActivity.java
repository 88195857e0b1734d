/*
 * Shows the result of the Wi-Fi security check for the connected network and lets the user act on
 * it. onCreate binds the views, may launch the rating activity, decides whether the PWP promotion
 * banner shows and registers on EventBus. onResume either shows a wait dialog while
 * WifiSecurityStatus reports the check as turned on, or renders the result at once. When a
 * "wifi_check_finish" WtpEvent arrives, dismissProgressDialog closes the dialog and calls
 * refreshWifiStatus. refreshWifiStatus stores the SSID and BSSID in fields, which
 * removeFromTrustList later reuses, and picks icons, texts and hints from stored check results and
 * the trust database.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.main.ui.RateDialogActivity;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.GoogleServicesHelper;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;
import com.pelsavio.uicomponent.AlertDialog2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiScanResultActivity extends TrackedMenuActivity {
    private static final String logTag = LogTags.makeTag(WifiScanResultActivity.class);
    /**
     * View references that refreshWifiStatus and its helpers dereference without null checks, so
     * each must be assigned before onResume first renders the status.
     */
    LinearLayout llNonPwpEnable;
    RelativeLayout rlPwpEnable;
    TextView tvWifiName;
    ImageView ivWifiStatusIcon;
    TextView tvWifiStatusTxt;
    TextView tvWifiStatusTitle;
    LinearLayout llWifiStatus;
    LinearLayout llWifiSwitch;
    TextView tvPwpEnableDesc;
    LinearLayout llWifiNoInternetAccess;
    RelativeLayout rlWifiMitm;
    ImageView ivWifiMitmStatus;
    ImageView ivWifiEncryptStatus;
    TextView tvWifiMitmDesc;
    TextView tvWifiEncryptDesc;
    LinearLayout permTipBar;
    ImageView mTipIcon;

    TextView tvDesc;
    ImageView imgArrowDown;
    ImageView imgArrowUp;
    TextView tvWifiRemoveFromTrust;
    TextView tvAddTrustHint;
    TextView tvWifiNoInternetDesc;
    TextView tvWifiScanResultRecommend;
    RelativeLayout rlPwpPromotion;
    ImageView ivPwpClose;

    /**
     * Cached by refreshWifiStatus; removeFromTrustList and its dialog use these cached values
     * rather than reading the connection again.
     */
    private String ssid;
    private String bssid;
    /**
     * Null means no wait dialog exists; showProgressDialog tests this so repeated onResume calls
     * create at most one dialog, and dismissProgressDialog resets it.
     */
    private ProgressDialog progressDialog = null;

    @OnClick
    public void downloadPwp() {
        // Delegates to the static download helper with this activity as the context.
        openPwpDownload(this);
    }

    @OnClick
    public void closePwpPromotion() {
        rlPwpPromotion.setVisibility(View.GONE);
        // Persisting false makes the AppPrefs.isWifiResultPwpPromotion test in onCreate fail, so
        // the banner stays hidden on later launches, not just on this screen.
        AppPrefs.setWifiResultPwpPromotion(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the onCreate time for the Firebase Performance app start trace before the
        // superclass runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiScanResultActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_scan_result_main);
        // Binding must follow setContentView, because the views it resolves only exist once the
        // layout is inflated.
        ButterKnife.bind(this);
        getSupportActionBar().setTitle(R.string.wifi_scan_result_title);
        showRateDialogIfNeeded();

        // The banner is shown only when all four conditions hold: a CN build, the A/B flag, the
        // banner not dismissed before, and the target package not installed; any failure hides it.
        if (AntiSpamEnv.isCnBuild() && AbTestConfig.isPwpPromotionEnabled() && AppPrefs.isWifiResultPwpPromotion() && !isAppInstalled(this, "com.pelsavio.wifiprotection")) {
            rlPwpPromotion.setVisibility(View.VISIBLE);
        } else {
            rlPwpPromotion.setVisibility(View.GONE);
        }
        // Required for onMessageEvent to receive the check-finished event that dismisses the wait
        // dialog; it is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

    }

    /**
     * Counts opens that came from the Wi-Fi alert notification on premium or beta builds and
     * launches the rating screen on the second one. Trace: stored 0 becomes 1 and is saved; stored
     * 1 becomes 2, the rating activity starts and 2 is saved; stored 2 becomes 3, which fails the
     * check, so nothing is saved and the dialog never shows again.
     */
    private void showRateDialogIfNeeded() {
        if(!AppPrefs.getNeverShowRateRecommend() && (AntiSpamEnv.isPremiumBuild() || AntiSpamEnv.isBetaBuild())) {
            Intent intent = getIntent();
            if(intent != null) {
                String from = intent.getStringExtra("from_source");
                // isEmpty guards against a missing extra before equals is called on it.
                if(!TextUtils.isEmpty(from) && from.equals("wifi_alert")) {
                    int notiCount = AppPrefs.getWifiCheckRiskNotiNum();
                    notiCount = notiCount + 1;

                    if(notiCount <= 2) {
                        // Show the dialog when notiCount == 2.
                        if (notiCount == 2) {
                            Intent startIntent = new Intent(this, RateDialogActivity.class);
                            startIntent.putExtra("rate_extra_from", "FromScan");
                            startActivity(startIntent);
                        }
                        AppPrefs.setWifiCheckRiskNotiNum(notiCount);
                    }
                }
            }
        }
    }

    /**
     * Static so it can be called with any Context. When both the market app and Google services
     * are present, it opens a market: URI pinned to the store app. Otherwise it falls back to the
     * https store page in a browser.
     */
    public static void openPwpDownload(Context context) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);


        if (GoogleServicesHelper.hasMarketApp(context) && GoogleServicesHelper.hasGoogleServices(context)) {
            final String pwp_url_market = "market://details?id=com.pelsavio.wifiprotection&referrer=utm_source%3DVBM%26utm_medium%3DApp%26utm_campaign%3DVBMWIFI";
            Logger.debug(logTag, "pwp url :" + pwp_url_market);
            marketIntent.setData(Uri.parse(pwp_url_market));
            // Pinning the package keeps other apps that also handle market: URIs from resolving
            // the intent.
            marketIntent.setPackage("com.android.vending");
            context.startActivity(marketIntent);
        } else {
            try {
                final String pwp_url_browser = "https://play.google.com/store/apps/details?id=com.pelsavio.wifiprotection";
                marketIntent.setData(Uri.parse(pwp_url_browser));
                // BROWSABLE limits resolution to activities that accept links opened from a
                // browser.
                marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                // With no browser able to handle the page, the click does nothing beyond this log
                // entry.
                Logger.error("MenuCommonOperation", " no browser could be opened for rating");
            }
        }

    }

    /**
     * Re-renders the whole status area from scratch on each call, so every branch sets visibility
     * explicitly instead of relying on an earlier state.
     */
    private void refreshWifiStatus() {
        bssid = NetworkUtils.getConnectedWifiBssid(this);
        ssid = NetworkUtils.getConnectedWifiSsid(this);
        Logger.debug(logTag, "SSID:" + ssid + ";BSSID:" + bssid);

        // A running PWP overrides every other result: green status, no tip bar, and the non-PWP
        // layout is swapped for the PWP one.
        if (ActivityUtil.isPwpRunning(this)) {
            permTipBar.setVisibility(View.GONE);
            ivWifiStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_wifi_status_green));
            tvWifiStatusTxt.setText(R.string.wifi_scan_result_secure_by_pwp);
            tvWifiStatusTxt.setTextColor(getResources().getColor(R.color.status_green));
            llNonPwpEnable.setVisibility(View.GONE);
            rlPwpEnable.setVisibility(View.VISIBLE);

            tvWifiName.setVisibility(View.VISIBLE);
            tvWifiName.setText(String.format(getResources().getString(R.string.wifi_scan_result_wifi_name), ssid));

            tvPwpEnableDesc.setText(String.format(getResources().getString(R.string.wifi_status_insecure_PWP_on), ssid));
            llWifiStatus.setBackgroundResource(R.drawable.bg_status_green);
        } else {
            // A false result from isWifiTrusted leads to the no-internet layout in the else branch
            // below, which checks encryption only.
            if (WifiSecurityStatus.isWifiTrusted()) {
                tvWifiName.setVisibility(View.VISIBLE);
                rlWifiMitm.setVisibility(View.VISIBLE);
                llWifiNoInternetAccess.setVisibility(View.GONE);
                tvWifiNoInternetDesc.setVisibility(View.GONE);
                llNonPwpEnable.setVisibility(View.VISIBLE);
                rlPwpEnable.setVisibility(View.GONE);

                // The BSSID is already in the trust database, so the remove-trust bar is offered.
                // Its icon is the info tip only when encryption passed and no MITM was found; any
                // risk gives the exclamation tip.
                if (WtpDbHelper.hasWifi(this, bssid)) {
                    showRemoveTrustHint();
                    // showRemoveTrustHint just hid tvDesc, so this line must come after that call
                    // for the description to appear.
                    tvDesc.setVisibility(View.VISIBLE);
                    if (AppPrefs.isWifiCheckEncrypt() && !AppPrefs.isWifiCheckMitm()) {
                        mTipIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_tip_info));
                        tvDesc.setText(String.format(getResources().getString(R.string.wifi_status_trust_safe), ssid));
                    } else {
                        mTipIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_tip_exclamation));
                        tvDesc.setText(String.format(getResources().getString(R.string.wifi_status_trust_insecure), ssid));
                    }
                    tvAddTrustHint.setVisibility(View.GONE);
                } else {
                    // An untrusted network offers the add-trust link only when some risk exists,
                    // meaning the encryption check failed or MITM was detected.
                    permTipBar.setVisibility(View.GONE);
                    if ((!AppPrefs.isWifiCheckEncrypt() || AppPrefs.isWifiCheckMitm())) {
                        showAddTrustHint();
                    } else {
                        tvAddTrustHint.setVisibility(View.GONE);
                    }
                }

                tvWifiName.setText(String.format(getResources().getString(R.string.wifi_scan_result_wifi_name), ssid));

                // Reads isWifiCheckEncrypt as encryption passed and isWifiCheckMitm as MITM found.
                // Trace: true/false gives no risk; true/true flags MITM only; false/false flags
                // encryption only; false/true flags both.
                if (AppPrefs.isWifiCheckEncrypt() && !AppPrefs.isWifiCheckMitm()) {
                    showNoRiskStatus();
                    ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                    tvWifiMitmDesc.setText(R.string.wifi_scan_result_no_risk_mitm);
                    ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                    tvWifiEncryptDesc.setText(R.string.wifi_scan_result_no_risk_encrypt);
                } else {
                    if (AppPrefs.isWifiCheckEncrypt()) {
                        showRiskFoundStatus();
                        ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                        ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                        tvWifiEncryptDesc.setText(R.string.wifi_scan_result_no_risk_encrypt);
                        tvWifiMitmDesc.setText(R.string.wifi_scan_result_risk_found_mitm);
                    } else {
                        if (!AppPrefs.isWifiCheckMitm()) {
                            showRiskFoundStatus();
                            ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                            ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                            tvWifiEncryptDesc.setText(R.string.wifi_scan_result_risk_found_encrypt);
                            tvWifiMitmDesc.setText(R.string.wifi_scan_result_no_risk_mitm);
                        } else {
                            //both risk!
                            showRiskFoundStatus();
                            ivWifiMitmStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                            ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                            tvWifiEncryptDesc.setText(R.string.wifi_scan_result_risk_found_encrypt);
                            tvWifiMitmDesc.setText(R.string.wifi_scan_result_risk_found_mitm);
                        }

                    }
                }
            } else {// no internet access
                // Without internet access the MITM row is hidden, and only the encryption result
                // drives the status.
                showNoInternetStatus();
                rlWifiMitm.setVisibility(View.GONE);
                llWifiNoInternetAccess.setVisibility(View.VISIBLE);
                tvWifiNoInternetDesc.setVisibility(View.VISIBLE);
                if (WtpDbHelper.hasWifi(this, bssid)) {
                    showRemoveTrustHint();
                    tvAddTrustHint.setVisibility(View.GONE);
                } else {
                    permTipBar.setVisibility(View.GONE);
                    // Here the add-trust link depends only on the encryption check failing; the
                    // MITM flag is not consulted.
                    if (!AppPrefs.isWifiCheckEncrypt()) {
                        showAddTrustHint();
                    } else {
                        tvAddTrustHint.setVisibility(View.GONE);
                    }
                }

                // Title and background are set directly instead of through showNoRiskStatus or
                // showRiskFoundStatus, so the gray icon and no-internet text set by
                // showNoInternetStatus are not overwritten.
                if (AppPrefs.isWifiCheckEncrypt()) {
                    tvWifiStatusTitle.setText(R.string.wifi_scan_result_no_risk_title);
                    ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_check));
                    tvWifiEncryptDesc.setText(R.string.wifi_scan_result_no_risk_encrypt);
                    llWifiSwitch.setVisibility(View.GONE);
                    tvAddTrustHint.setVisibility(View.GONE);
                    llWifiStatus.setBackgroundResource(R.drawable.bg_status_green);
                } else {
                    tvWifiStatusTitle.setText(R.string.wifi_scan_result_risk_found);
                    ivWifiEncryptStatus.setImageDrawable(getResources().getDrawable(R.drawable.ico_item_exclamation));
                    tvWifiEncryptDesc.setText(R.string.wifi_scan_result_risk_found_encrypt);
                    llWifiSwitch.setVisibility(View.VISIBLE);
                    llWifiStatus.setBackgroundResource(R.drawable.bg_status_yellow);
                }
            }
        }
    }

    /**
     * Green styling for the top status, and the llWifiSwitch row is hidden because there is
     * nothing to act on.
     */
    private void showNoRiskStatus() {
        ivWifiStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_wifi_status_green));
        tvWifiStatusTxt.setText(R.string.wifi_scan_result_no_risk);
        tvWifiStatusTxt.setTextColor(getResources().getColor(R.color.status_green));
        tvWifiStatusTitle.setText(R.string.wifi_scan_result_no_risk_title);
        llWifiSwitch.setVisibility(View.GONE);
        llWifiStatus.setBackgroundResource(R.drawable.bg_status_green);

    }

    /**
     * Yellow and orange styling for the top status, and the llWifiSwitch row is made visible.
     */
    private void showRiskFoundStatus() {
        ivWifiStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_wifi_status_yellow));
        llWifiSwitch.setVisibility(View.VISIBLE);
        tvWifiStatusTxt.setText(R.string.wifi_scan_result_risk_found);
        tvWifiStatusTxt.setTextColor(getResources().getColor(R.color.status_orange));
        tvWifiStatusTitle.setText(R.string.wifi_scan_result_risk_found);
        llWifiStatus.setBackgroundResource(R.drawable.bg_status_yellow);
    }

    /**
     * Sets only the icon, text, text colour and hidden name; callers must set the title and
     * background themselves.
     */
    private void showNoInternetStatus() {
        tvWifiName.setVisibility(View.GONE);
        ivWifiStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_wifi_status_gray));
        tvWifiStatusTxt.setTextColor(getResources().getColor(R.color.gray));
        tvWifiStatusTxt.setText(R.string.wifi_scan_result_no_internet);
    }

    /**
     * Shows the tip bar with both arrows and tvDesc hidden, and draws the remove-trust link as
     * blue underlined text.
     */
    private void showRemoveTrustHint() {
        permTipBar.setVisibility(View.VISIBLE);
        imgArrowUp.setVisibility(View.GONE);
        imgArrowDown.setVisibility(View.GONE);
        tvDesc.setVisibility(View.GONE);
        tvWifiRemoveFromTrust.setTextColor(getResources().getColor(R.color.blue));

        ActivityUtil.setUnderlinedText(tvWifiRemoveFromTrust,
                getResources().getString(R.string.wifi_scan_result_remove_trust_hint));
    }

    /**
     * Builds the add-trust hint as a clickable first part that opens TrustWifiActivity, then a
     * space and a plain second part.
     */
    private void showAddTrustHint() {
        tvAddTrustHint.setVisibility(View.VISIBLE);
        String trustWifi = getResources().getString(R.string.wifi_scan_result_add_trust_hint_1);
        SpannableString ss = new SpannableString(trustWifi);
        // The hint is built with append, so clearing it first stops repeated refreshes from
        // stacking copies of the text.
        tvAddTrustHint.setText("");
        ss.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                Intent openSetting = new Intent(WifiScanResultActivity.this, TrustWifiActivity.class);
                startActivity(openSetting);
            }


            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Overrides the default link colour with the app's blue while keeping the
                // underline.
                ds.setColor(getResources().getColor(R.color.scan_percent_blue));
                ds.setUnderlineText(true);
            }
        }, 0, trustWifi.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAddTrustHint.append(ss);
        tvAddTrustHint.append(" ");
        tvAddTrustHint.append(getResources().getString(R.string.wifi_scan_result_add_trust_hint_2));
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        tvAddTrustHint.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Cancelling the dialog, for example with back, finishes the activity, and so does the SEARCH
     * key. The key listener returns false so other keys are not consumed. Exceptions from show are
     * caught and ignored, and progressDialog stays set.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            Logger.debug(logTag, "showProgressDlg again");
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        finish();
                    }
                    return false;
                }
            });

            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the field whether or not dismiss throws, then always re-renders the status, even when
     * no dialog existed.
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
     * A NameNotFoundException from getApplicationInfo means the package is not found, so it
     * returns false; any successful lookup returns true.
     */
    public boolean isAppInstalled(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return false;

    }

    @OnClick
    public void closeRemoveHint() {
        // Hides the bar for the current view only; the next refresh shows it again while the BSSID
        // is still trusted.
        permTipBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus no longer delivers events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it touches views. Events with any name other than
     * "wifi_check_finish" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WtpEvent event) {
        if (event.getName().equals("wifi_check_finish")) {
            Logger.info(logTag, "onMessageEvent: " + event.getName());
            dismissProgressDialog();
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiScanResultActivity");
        super.onResume();
        Logger.debug(logTag, "onResume");

        // Re-checked on every resume, so the banner disappears once the package has been
        // installed, for example after returning from the store.
        if(isAppInstalled(this, "com.pelsavio.wifiprotection")){
            rlPwpPromotion.setVisibility(View.GONE);
        }

        // While the check is turned on, rendering waits for the finish event behind the wait
        // dialog; otherwise the status is drawn immediately.
        if (WifiSecurityStatus.isTurnedOn()) {
            showProgressDialog();
        } else {
            refreshWifiStatus();
        }
    }

    @Override
    protected void onStart() {
        // Records the onStart time for the app start trace before the superclass call.
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiScanResultActivity");
        super.onStart();
    }

    @OnClick
    public void removeFromTrustList() {
        // Uses the ssid cached by the last refreshWifiStatus call for the dialog text.
        String message = String.format(getResources().getString(R.string.wifi_remove_trust_dialog_desc), ssid);

        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(this);
        builder.setMessage(message).setPositiveButton(R.string.wifi_remove_trust_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by the cached bssid, then re-renders so the remove bar gives way to the
                // untrusted layout before the toast confirms the removal.
                WtpDbHelper.deleteWifiByBssid(WifiScanResultActivity.this, bssid);
                refreshWifiStatus();
                String toastMessage = String.format(getResources().getString(R.string.wifi_remove_trust_toast), ssid);
                Toast.makeText(WifiScanResultActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
            }

        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @OnClick
    public void showSecurityItems() {
        try {
            // Failures to start the activity are only printed, so a tap cannot crash this screen.
            Intent openSetting = new Intent(this, WifiSecurityItemsActivity.class);
            startActivity(openSetting);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick
    public void openSettingCellularPage() {

        try {
            // Opens the system data roaming settings; if no activity handles the action, the
            // exception is printed instead of crashing.
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick
    public void openSettingWifiPage() {

        try {
            // Opens the system Wi-Fi settings; start failures are caught and printed the same way.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
