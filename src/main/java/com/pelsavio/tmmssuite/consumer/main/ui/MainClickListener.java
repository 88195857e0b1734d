/*
 * Turns a tap on a dashboard item into navigation: the action code fixed at construction picks the
 * screen to open, and some actions first check scan state, feature availability, pattern updates,
 * network state or licensing. The context is held weakly, so the listener does not keep an
 * activity from being garbage collected. A second weak reference is set only when that context is
 * a TmmsSuiteComMainEntry, and the dialog and result-returning launches need it. A click after the
 * context has been collected only logs a warning.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.pelsavio.appmanager.ui.AppManagerActivity;
import com.pelsavio.billingsecurity.ui.PayGuardActivity;
import com.pelsavio.optimizer.ui.OptimizerMainEntry;
import com.pelsavio.socialprivacyscanner.PrivacyScannerMainEntry;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.scan.NetworkAlert4Cloud;
import com.pelsavio.tmmssuite.antimalware.scan.ScanAgent;
import com.pelsavio.tmmssuite.antimalware.scan.ScanUtil;
import com.pelsavio.tmmssuite.antimalware.update.UpdatePatternAgent;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.ParentalControlsActivity;
import com.pelsavio.tmmssuite.consumer.scanner.ScanSummaryHistoryActivity;
import com.pelsavio.tmmssuite.consumer.scanner.healthcheck.DeviceScanActivity;
import com.pelsavio.tmmssuite.consumer.scanner.threat.FirstScanAlert;
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.LicenseTracker;

import java.lang.ref.WeakReference;

public class MainClickListener implements View.OnClickListener {

    /**
     * Selects the branch taken in onClick; codes without a case do nothing.
     */
    private int action = 0;

    private WeakReference<Context> contextRef = null;
    /**
     * Stays null unless the constructor's context is a TmmsSuiteComMainEntry.
     */
    private WeakReference<TmmsSuiteComMainEntry> entryRef = null;

    /**
     * Stores the action code and the references only; nothing is launched until onClick.
     */
    public MainClickListener(Context context, int action) {
        this.action = action;
        this.contextRef = new WeakReference<Context>(context);
        if (context instanceof TmmsSuiteComMainEntry) {
            this.entryRef = new WeakReference<TmmsSuiteComMainEntry>((TmmsSuiteComMainEntry) context);
        }
    }

    /**
     * Returns null when no reference was stored or the referenced context has been collected.
     */
    private Context getContext() {
        if (contextRef != null) {
            Context c = contextRef.get();
            return c;
        } else {
            return null;
        }
    }

    private TmmsSuiteComMainEntry getEntry() {
        if (entryRef != null) {
            TmmsSuiteComMainEntry c = entryRef.get();
            return c;
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        Logger.debug("MainClickListener", "onClick " + action);

        // Ends the click when the context has been collected, before any branch uses it.
        if (getContext() == null) {
            Logger.warn("MainClickListener", "onClick " + action + ", context is null");
            return;
        }

        switch (action) {
            case 1:
                Intent appseIntent = new Intent();
                // A running scan always reopens the scanner screen; otherwise FirstScanAlert is
                // shown while AppPrefs.isFirstScanAlert() is false, and ThreatScannerMain once it
                // is true.
                if (ScanAgent.isScanRunning()) {
                    appseIntent.setClass(getContext(), ThreatScannerMain.class);
                } else {
                    if (!AppPrefs.isFirstScanAlert()) {
                        appseIntent.setClass(getContext(), FirstScanAlert.class);
                    } else {
                        appseIntent.setClass(getContext(), ThreatScannerMain.class);
                    }
                }
                getContext().startActivity(appseIntent);
                break;
            case 5:
                Intent antiTheftIntent = new Intent(getContext(), LostDeviceProtectionActivity.class);
                // Same extra as the parental controls launch in case 23.
                antiTheftIntent.putExtra("need_self_protection", true);
                getContext().startActivity(antiTheftIntent);
                break;
            case 7:
                Intent scIntent = new Intent(getContext(), PrivacyScannerMainEntry.class);
                getContext().startActivity(scIntent);
                break;
            case 8:
                // getEntry() is null when this listener was not created from TmmsSuiteComMainEntry;
                // the dialog is then skipped.
                if (!FeatureGate.isFeatureEnabled(getContext().getApplicationContext(), FeatureGate.FeatureType.THREAT_SCAN)) {
                    if (getEntry() != null) {
                        getEntry().showDialog(1008);
                    }
                    break;
                }

                // Once the gate has passed, a running pattern update takes priority and shows the
                // conflict dialog with type 2 instead of scanning.
                if (UpdatePatternAgent.getInstance().isUpdating()) {
                    Logger.debug("MainClickListener", "Yes,ManualScanConflictWithAU.");
                    ScanUtil.showConflictDialog(getContext(), 2);
                } else {
                    ConnectivityManager conMan = (ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    android.net.NetworkInfo netInfo = conMan.getActiveNetworkInfo();
                    // A connected or connecting active network opens DeviceScanActivity; otherwise
                    // NetworkAlert4Cloud is started for a result with alert_type 2, and only when
                    // the main entry is available.
                    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                        Intent ms = new Intent(getContext(), DeviceScanActivity.class);
                        getContext().startActivity(ms);
                    } else {
                        Intent alertIntent = new Intent(getContext().getApplicationContext(),
                                NetworkAlert4Cloud.class);
                        alertIntent.putExtra("alert_type", 2);

                        if (getEntry() != null) {
                            getEntry().startActivityForResult(alertIntent, 0);
                        }
                    }
                }
                break;

            case 9:
                Intent intentView = new Intent(getContext(), ScanSummaryHistoryActivity.class);
                // Both history cases open the same screen and differ only in the
                // scan_summary_risk_type extra: 1 here, 2 in case 10.
                intentView.putExtra("scan_summary_risk_type", 1);
                getContext().startActivity(intentView);
                break;
            case 10:
                Intent intentReview = new Intent(getContext(), ScanSummaryHistoryActivity.class);
                intentReview.putExtra("scan_summary_risk_type", 2);
                getContext().startActivity(intentReview);
                break;
            case 11:

                Intent intent = null;
                // findViewById also matches the clicked view itself, so this finds the name label
                // when the tap came from a card that has one.
                TextView findView = (TextView) v.findViewById(R.id.tv_feature_name);
                if (findView != null) {
                    String title = findView.getText().toString();

                    String data = null;
                    Resources resources = getContext().getResources();
                    // Maps the card's shown name back to a license-event tag by comparing it with
                    // the current locale's strings; a name matching none of the five records no
                    // event. Example: a card titled with R.string.optimizer_title records
                    // fromSystemTuner.
                    if (title.equals(resources.getString(R.string.premium_virus_scanner))) {
                        data = "fromVirusScanner";
                    } else if (title.equals(resources.getString(R.string.wifi_checker))) {
                        data = "fromSafeSurfing";
                    } else if (title.equals(resources.getString(R.string.antitheft_title))) {
                        data = "fromLDP";
                    } else if (title.equals(resources.getString(R.string.feature_fpsa))) {
                        data = "fromFacebookScanner";
                    } else if (title.equals(resources.getString(R.string.optimizer_title))) {
                        data = "fromSystemTuner";
                    } else {
                        Logger.debug("MainClickListener", " nothing");
                    }

                    if (data != null) {
                        LicenseTracker.recordLicenseEvent(getContext(), data);
                    }

                    // Free-trial users go to the purchase screen; others see
                    // PremiumFeaturesActivity, which is told the card title that led there.
                    if (AbTestConfig.isInFreeTrial(getContext())) {
                        intent = new Intent(getContext(), PremiumFeaturesPurchaseActivity.class);
                    } else {
                        intent = new Intent(getContext(), PremiumFeaturesActivity.class);
                        intent.putExtra("intent_extra_from", title);
                    }
                } else {
                    // With no name label on the clicked view, the target depends first on
                    // free-trial state, then on AntiSpamEnv.isCessp(), with ExtendProtection as
                    // the fallback.
                    Logger.debug("MainClickListener", "LICENSE_ACTION triggered by Action required");

                    if (AbTestConfig.isInFreeTrial(getContext())) {
                        intent = new Intent(getContext(), PremiumFeaturesPurchaseActivity.class);
                    } else if (AntiSpamEnv.isCessp()) {
                        intent = new Intent(getContext(), InputAKActivity.class);
                    } else {
                        intent = new Intent(getContext(), ExtendProtection.class);
                    }
                }

                // intent is assigned on every path above, so a screen is always launched for
                // action 11.
                getContext().startActivity(intent);
                break;
            case 22:
                {
                    // Reuses the intent variable declared under case 11, since all cases of one
                    // switch share a scope; only this assignment is needed here.
                    intent = new Intent(getContext(), ContentShieldActivity.class);
                    getContext().startActivity(intent);
                }
                break;
            case 3:
                {
                    intent = new Intent(getContext(), WtpWifiCheckerActivity.class);
                    getContext().startActivity(intent);
                }
                break;
            case 23:
                {
                    intent = new Intent(getContext(), ParentalControlsActivity.class);
                    intent.putExtra("need_self_protection", true);
                    getContext().startActivity(intent);
                }
                break;
            case 24:
                {
                    intent = new Intent(getContext(), PayGuardActivity.class);
                    getContext().startActivity(intent);
                }
                break;
            case 14:
                // Opens the optimizer through its own entry helper with trigger value 0.
                OptimizerMainEntry.launchFromTrigger(getContext(), 0);
                break;
            case 17: {
                // Source stays 0 without a main entry; otherwise startRunningCheck() supplies the
                // value passed to AppManagerActivity.start.
                int source = 0;
                if (getEntry() != null) {
                    source = getEntry().startRunningCheck();
                }

                AppManagerActivity.start(getContext(), source);
            }
                break;
            default:
                break;
        }
    }

}
