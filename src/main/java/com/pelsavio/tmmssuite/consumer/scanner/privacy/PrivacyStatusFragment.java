/*
 * Draws the privacy screen's status panel: a protected or at-risk label with its colour, icon and
 * real-time scan description, plus a background chosen by network connectivity. onActivityCreated
 * looks up the views in the host activity and binds the more-info and scan-now click listeners.
 * onResume then redraws the background and the status, in that order. refreshStatus is public so
 * that PrivacyOptionFragment.refreshStatusFragment can request a redraw after a setting changes.
 * isManualScanRunning combines a shared preference flag with the ManualScanner singleton to report
 * whether a manual scan is running.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.config.AntimalwareSettings;
import com.pelsavio.tmmssuite.antimalware.scan.ManualScanner;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.ProtectionChecker;

public class PrivacyStatusFragment extends SherlockFragment {

    static final String logTag = LogTags.makeTag(PrivacyStatusFragment.class);

    private final String strHostAction = "com.pelsavio.tmmssuite.antimalware.scan.NetworkAlert4Privacy";

    Context appContext = null;
    Activity hostActivity = null;

    private LinearLayout statusLayout = null;

    private TextView statusText;
    private TextView moreInfoText;
    private TextView rtScanStatusText;
    private ImageView statusIcon;
    private Button scanNowButton;

    private void bindClickListeners() {
        moreInfoText.setOnClickListener(new ScanStatusClickListener(this));
        scanNowButton.setOnClickListener(new ScanNowClickListener(this));
    }

    /**
     * Shows the protected state only when the real-time scan setting is true and ProtectionChecker
     * reports active protection. If either check fails, the panel shows the at-risk label, orange
     * colour, attention icon and unprotected description.
     */
    public void refreshStatus() {
        ProtectionChecker checker = new ProtectionChecker(appContext);
        // The setting is cast and unboxed, so it must be a non-null Boolean.
        if (((Boolean) AntimalwareSettings.getInstance().get(AntimalwareSettings.KEY_REALTIME_SCAN))
                && checker.isProtectionActive()) {
            statusText.setText(R.string.status_protected);
            statusText.setTextColor(getResources().getColor(R.color.green));
            statusIcon.setBackgroundResource(R.drawable.icon_status_safe);
            rtScanStatusText.setText(R.string.privacy_rt_scan_enabled_desc);
        } else {
            statusText.setText(R.string.status_risk);
            statusText.setTextColor(getResources().getColor(R.color.orange));
            statusIcon.setBackgroundResource(R.drawable.icon_status_attention);
            rtScanStatusText.setText(R.string.antimalware_desc_unprotected_byscan);
        }
    }

    /**
     * Returns false when there is no connectivity service, no active network, or an active network
     * that is not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            boolean isConnected = ni.isConnected();
            Log.w(logTag, "Netowrk status is " + isConnected);
            return isConnected;
        }
        return false;
    }

    /**
     * A disconnected network selects the disconnected background, and any connected network
     * selects the enabled one.
     */
    private void updateStatusBackground() {
        if(!isNetworkConnected()){
            statusLayout
            .setBackgroundResource(R.drawable.bg_scanner_disconnected);
        } else {
            statusLayout
            .setBackgroundResource(R.drawable.bg_scanner_enabled);
        }
    }
    
    /**
     * Both sources must agree: the preference must read "Running" and the singleton must exist and
     * report running. If the key is missing, the default "N/A" fails the first check and the
     * method returns false.
     */
    final boolean isManualScanRunning(){
        String strPreference = "SCAN_AU_SHARED";
        String strKeyManualScanStatus = "KEY_MANUAL_SCAN_STATUS";
        String strStatus = "N/A";
        // Mode 0 opens the preference file as private to the app.
        SharedPreferences sp = appContext.getSharedPreferences(
                strPreference, 0);
        String scanStatus = sp
                .getString(strKeyManualScanStatus, strStatus);
        if(scanStatus.equals("Running")){
            ManualScanner scan = ManualScanner.getInstance();
            if(scan != null){
                return scan.isRunning();
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle state) {
        hostActivity = this.getActivity();
        // The application context is kept for ProtectionChecker and the preference lookups, so
        // those calls do not hold the activity itself.
        appContext = hostActivity.getApplicationContext();
        statusLayout = (LinearLayout) hostActivity
                .findViewById(R.id.privacy_status_layout);
        statusText = (TextView) hostActivity
                .findViewById(R.id.privacyscan_status);
        moreInfoText = (TextView) hostActivity
                .findViewById(R.id.privacyscan_more_info);
        rtScanStatusText = (TextView) hostActivity
                .findViewById(R.id.privacyscan_rt_scan_status);
        scanNowButton = (Button) hostActivity.findViewById(R.id.btn_scan_now);
        statusIcon = (ImageView) hostActivity
                .findViewById(R.id.privacyscan_status_icon);
        // Set up the click listeners
        bindClickListeners();
        super.onActivityCreated(state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater
                .inflate(R.layout.privacy_status_fragment, container, false);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background is redrawn first, then the status texts and icon, on every resume.
        updateStatusBackground();
        refreshStatus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
