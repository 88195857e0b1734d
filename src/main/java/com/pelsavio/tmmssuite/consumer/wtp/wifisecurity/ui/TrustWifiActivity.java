/*
 * Shows a dialog-style screen that offers to trust the Wi-Fi network the device is connected to.
 * onCreate inflates the layout, binds the annotated view fields and click handlers through
 * ButterKnife, then initViews reads the connected network's BSSID and SSID into fields that
 * trustThisWifi later saves through WtpDbHelper before showing a toast and closing. A promotion
 * panel is shown only when three checks pass. Dismissing the panel hides it and clears a
 * preference so that it stays hidden on later launches. Each lifecycle callback records a start-up
 * timestamp before calling super.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;

public class TrustWifiActivity extends Activity {

    @BindView(R.id.tv_pwp_download)
    TextView tvPwpDownload;
    @BindView(android.support.design.R.id.message)
    TextView message;
    @BindView(R.id.rl_pwp_promotion)
    RelativeLayout rlPwpPromotion;
    @BindView(R.id.iv_pwp_close)
    ImageView ivPwpClose;

    private String bssid;
    private String ssid;

    private void initViews() {
        // Both values are read only once, here, so trustThisWifi saves the network that was
        // connected when the screen was created, even if the connection changes while the dialog
        // is open.
        bssid = NetworkUtils.getConnectedWifiBssid(TrustWifiActivity.this);
        ssid = NetworkUtils.getConnectedWifiSsid(this);
        // The SSID fills the placeholder in the description string resource.
        message.setText(String.format(getResources().getString(R.string.wifi_trust_dialog_desc), ssid));

        SpannableString ss = new SpannableString(getResources().getString(R.string.wifi_scan_result_pwp_download));
        UnderlineSpan us = new UnderlineSpan();
        // The span runs from 0 to the full length, so the whole download label is underlined.
        ss.setSpan(us, 0, ss.length(), 0);
        tvPwpDownload.setText(ss);
    }

    @OnClick
    public void cancel() {
        finish();
    }

    @OnClick
    public void closePwpPromotion() {
        rlPwpPromotion.setVisibility(View.GONE);
        // Persisting false makes the preference check in onCreate fail, so the panel stays hidden
        // on later launches.
        AppPrefs.setWifiTrustPwpPromotion(false);
    }

    @OnClick
    public void downloadPwp() {
        WifiScanResultActivity.openPwpDownload(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.TrustWifiActivity");
        // Android requires window features to be requested before any content view is set, so this
        // call must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trust_wifi_dialog);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout. initViews must come after binding because it writes to the bound message and
        // tvPwpDownload fields.
        ButterKnife.bind(this);
        ActivityUtil.setupActivity(this);
        initViews();

        // All three checks must pass for the panel to show. If any one fails, the panel is hidden.
        if (AntiSpamEnv.isCnBuild() && AbTestConfig.isPwpPromotionEnabled() && AppPrefs.isWifiTrustPwpPromotion()) {
            rlPwpPromotion.setVisibility(View.VISIBLE);
        } else {
            rlPwpPromotion.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.TrustWifiActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.TrustWifiActivity");
        super.onStart();
    }

    @OnClick
    public void trustThisWifi() {
        // The pair is stored first. The toast then reports the same cached SSID, and finish closes
        // the dialog.
        WtpDbHelper.insertWifi(this, bssid, ssid);
        Toast.makeText(this, String.format(getResources().getString(R.string.wifi_trust_toast), ssid), Toast.LENGTH_SHORT).show();
        finish();
    }
}
