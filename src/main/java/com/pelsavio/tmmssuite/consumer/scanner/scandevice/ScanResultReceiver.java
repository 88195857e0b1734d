package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.TmmsSuiteConsumerApplication;
import com.pelsavio.tmmssuite.email.AppPrefs;

/**
 * Told when the stored scan results change (ScanUtil.ACTION_SCAN_RESULT_CHANGED): recounts what the
 * result screen lists into the total the scanner, the main card and the health check show.
 */
public class ScanResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TmmsSuiteConsumerApplication.countScanRisks(context); // the count of each level, which a level change reads
        AppPrefs.setScanTotalRisks(ScanningResultActivity.loadVirusApps(context).size());
    }
}
