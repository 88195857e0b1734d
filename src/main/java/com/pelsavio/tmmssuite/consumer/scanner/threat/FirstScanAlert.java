/*
 * Shows a one-time prompt that offers the first device scan. onCreate records that the prompt has
 * been shown and wires two buttons. Start Scan checks for a running pattern update first, then
 * connectivity. If an update is running, it shows a conflict dialog and closes. With no network,
 * it opens the network alert screen for a result and waits in onActivityResult. Otherwise it
 * raises DeviceScanActivity.startScanPending and opens the scanner. Not Now goes to
 * ThreatScannerMain instead.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.scan.ScanUtil;
import com.pelsavio.tmmssuite.antimalware.update.UpdatePatternAgent;
import com.pelsavio.tmmssuite.consumer.scanner.healthcheck.DeviceScanActivity;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

public class FirstScanAlert extends BaseActivity {
    
    /**
     * The network alert screen is launched by this class-name string through setClassName, so
     * there is no compile-time reference to that class.
     */
    private final String networkAlertClassName = "com.pelsavio.tmmssuite.antimalware.scan.NetworkAlert4Cloud";
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only result code 1 from the network alert screen launched in the Start Scan handler
        // leads on to a scan. Any other code skips the scan, and finish() below closes the prompt
        // in every case.
        switch (resultCode) {
        case 1:
            // This matches the connected path in the Start Scan handler: the static flag is raised
            // before DeviceScanActivity is started.
            DeviceScanActivity.startScanPending = true;            
            startActivity(new Intent(FirstScanAlert.this, DeviceScanActivity.class));            
            break;
        default:            
            break;
        }
        
        finish();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle callback reports its time to Firebase Performance's start trace before
        // calling super.
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.threat.FirstScanAlert");
        // Android requires requestWindowFeature before any content is set, so this must stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstscanalert);
        ActivityUtil.setupActivity(this);
        // Offered once: the Security Scan card then opens the scanner.
        AppPrefs.setFirstScanAlert(true);

        Button btnStartScan = (Button)findViewById(R.id.btn_start_scan);
        Button btnNotNow = (Button)findViewById(R.id.btn_not_now);
        btnStartScan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                
                // getActiveNetworkInfo returns null when no network is active, and the check below
                // treats that the same as a network that is not connecting.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                
                // A running pattern update blocks the scan
                if (UpdatePatternAgent.getInstance().isUpdating()) {
                    // The prompt closes straight after the conflict dialog, so no scan starts
                    // while the update runs.
                    ScanUtil.showConflictDialog(FirstScanAlert.this, 2);
                    finish();
                    return;
                }
                
                // The prompt stays open here so that onActivityResult can decide whether to scan
                // once the network alert screen returns.
                if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                    Intent intent = new Intent();
                    intent.setClassName(getApplicationContext(), networkAlertClassName);
                    startActivityForResult(intent, 0);
                } else {
                    DeviceScanActivity.startScanPending = true;   
                    Intent intent = new Intent(FirstScanAlert.this, DeviceScanActivity.class);
                    startActivity(intent);
                    // Finishing removes the prompt from the back stack, so Back from the scanner
                    // does not show it again.
                    finish();
                }
            }
        });
        
        btnNotNow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FirstScanAlert.this, ThreatScannerMain.class);
                startActivity(intent);
                finish();
            }
        });
        
    }
    
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.threat.FirstScanAlert");
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.threat.FirstScanAlert");
        super.onStart();
    }
}
