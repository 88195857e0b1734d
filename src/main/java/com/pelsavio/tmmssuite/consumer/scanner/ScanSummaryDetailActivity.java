/*
 * Shows the details of one recorded scan, read entirely from intent extras that the history list
 * puts on the launching intent: scan time, files scanned, risks found and risk type. Missing
 * extras fall back to zero counts, epoch time and risk type 1.
 */
package com.pelsavio.tmmssuite.consumer.scanner;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.DateFormatter;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.LogTags;

import java.sql.Date;

public class ScanSummaryDetailActivity extends TrackedActivity {
    private static final String TAG = LogTags
            .makeTag(ScanSummaryDetailActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Each lifecycle method passes its timestamp to the performance trace before calling
    	// super.
    	AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.ScanSummaryDetailActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_summary_detail);
        getSupportActionBar().setTitle(R.string.details);
        TextView scanTimeView = (TextView) findViewById(R.id.tv_scan_time);
        TextView scannedFileNumView = (TextView) findViewById(R.id.tv_scanned_file_num);
        TextView foundRiskDescView = (TextView) findViewById(R.id.tv_scanned_found_num_desc);
        TextView foundRiskView = (TextView) findViewById(R.id.tv_scanned_found_num);
        Intent intent = getIntent();
        long scanTime = intent.getLongExtra("scan_time", 0);
        int scannedFileNum = intent.getIntExtra("scan_file_num", 0);
        int foundRisk = intent.getIntExtra("scan_found_risk", 0);
        // Risk type 2 selects the privacy label for the count. Any other value, including the
        // default 1, selects the threat label.
        int riskType = intent.getIntExtra("risk_type", 1);
        // java.sql.Date wraps the epoch-millisecond value so DateFormatter can render it with this
        // context.
        scanTimeView.setText(DateFormatter.formatDate(this, new Date(scanTime)));
        scannedFileNumView.setText(Integer.toString(scannedFileNum));
        if (riskType == 2) {
			foundRiskDescView.setText(R.string.scan_summary_detail_privacy_num);
        } else {
			foundRiskDescView.setText(R.string.scan_summary_detail_threat_num);
        }
        foundRiskView.setText(Integer.toString(foundRisk));
    }

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.ScanSummaryDetailActivity");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.ScanSummaryDetailActivity");
		super.onStart();
	}

}
