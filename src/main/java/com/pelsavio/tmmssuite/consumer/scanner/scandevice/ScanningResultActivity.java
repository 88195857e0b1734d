package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.pattern.MarsResultStore;
import com.pelsavio.tmmssuite.antimalware.scan.MalwareScanDatabase;
import com.pelsavio.tmmssuite.antimalware.scan.ScanUtil;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a security scan: the threats the scan stored and the apps whose privacy or
 * vulnerability level reaches the protect level. A row opens ScanDetailActivity; "Resolve" opens
 * AdviceUninstallResult on the same list (getVirusApps).
 */
public class ScanningResultActivity extends TrackedActivity {
    private static List<VirusAppInfo> virusApps;

    private TextView summaryView;
    private final List<VirusAppInfo> shown = new ArrayList<VirusAppInfo>();
    private BaseAdapter adapter;

    /** The list the screen shows; null before the screen has loaded one. */
    public static List<VirusAppInfo> getVirusApps() {
        return virusApps;
    }

    /** Reads the stored scan results into the list the result screens share. */
    static List<VirusAppInfo> loadVirusApps(Context context) {
        List<VirusAppInfo> list = new ArrayList<VirusAppInfo>();
        List<String> gone = new ArrayList<String>();
        Cursor c = MalwareScanDatabase.getInstance(context).queryThreats(true);
        try {
            while (c.moveToNext()) {
                VirusAppInfo app = new VirusAppInfo();
                String key = ActivityUtil.getString(c, "malwarePackageName");
                if (ActivityUtil.getInt(c, "scanResultType") == MalwareScanDatabase.TYPE_APP && !ActivityUtil.isPackageInstalled(key, context)) {
                    gone.add(key);
                    continue;
                }
                String threat = ActivityUtil.getString(c, "scanResultDetail");
                app.setPackageName(key);
                app.setFilePath(key);
                app.setAppName(ActivityUtil.getString(c, "appName"));
                app.setType(ActivityUtil.getInt(c, "scanResultType"));
                app.setScanResultType(app.getType());
                app.setVirusName(threat);
                app.setDetail(threat);
                app.setVirusType(threat != null && threat.contains(":") ? threat.substring(0, threat.indexOf(':')) : threat);
                list.add(app);
            }
        } finally {
            c.close();
        }
        int protectLevel = AppPrefs.getScanProtectLevel();
        c = MarsResultStore.getInstance(context).queryScanRecords();
        try {
            while (c.moveToNext()) {
                int privacyLevel = ActivityUtil.getInt(c, "MarsPrivacyRiskLevel");
                int vulLevel = ActivityUtil.getInt(c, "MarsVulnerabilityLevel");
                if (Math.max(privacyLevel, vulLevel) == 0 || Math.max(privacyLevel, vulLevel) < protectLevel) {
                    continue;
                }
                VirusAppInfo app = new VirusAppInfo();
                app.setPackageName(ActivityUtil.getString(c, "PackageName"));
                app.setAppName(ActivityUtil.getString(c, "AppName"));
                app.setFilePath(ActivityUtil.getString(c, "FileLocate"));
                app.setType(app.getPackageName() != null ? 1 : 2);
                app.setLeakBits(ActivityUtil.getString(c, "MarsLeak"));
                app.setVulBits(ActivityUtil.getString(c, "MarsVulLeak"));
                app.setHighVulList(ActivityUtil.getString(c, "MarsHighVul"));
                app.setMediumVulList(ActivityUtil.getString(c, "MarsMediumVul"));
                app.setLowVulList(ActivityUtil.getString(c, "MarsLowVul"));
                app.setAppLabel(ActivityUtil.getString(c, "MarsNewAddLeak"));
                app.setVirusLevel(ActivityUtil.getInt(c, "MarsNewAddPrivacyLevel"));
                app.setVirusSignature(ActivityUtil.getString(c, "MarsNewAddVulLeak"));
                app.setVulCount(ActivityUtil.getInt(c, "MarsNewAddVulLevel"));
                list.add(app);
            }
        } finally {
            c.close();
        }
        // A threat's app uninstalled where no package monitor drops its rows (from the threat's own
        // detail screen) is gone: its rows go as the Resolve screen's monitor drops them, and the
        // counts follow.
        for (String packageName : gone) {
            MarsResultStore.getInstance(context).deleteByPackage(packageName);
            MalwareScanDatabase.getInstance(context).deleteByPackage(packageName);
        }
        if (!gone.isEmpty()) {
            ScanUtil.reportScanEvent();
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanning_result);
        getSupportActionBar().setTitle(R.string.advice_scan_results_title);
        summaryView = (TextView) findViewById(R.id.tv_scan_result_summary);
        ListView list = (ListView) findViewById(R.id.lv_scan_result);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return shown.size();
            }

            @Override
            public Object getItem(int position) {
                return shown.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(ScanningResultActivity.this).inflate(R.layout.virus_app_item, parent, false);
                }
                UninstallAppAdapter.bindRow(ScanningResultActivity.this, convertView, shown.get(position));
                convertView.findViewById(R.id.cb_virus_app).setVisibility(View.GONE);
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VirusAppInfo app = shown.get(position);
                Intent intent = new Intent(ScanningResultActivity.this, ScanDetailActivity.class);
                intent.putExtra("KEY_VIRUS_NAME", app.getVirusName());
                intent.putExtra("KEY_PACKAGE_NAME", app.getPackageName());
                intent.putExtra("KEY_APP_NAME", app.getAppName());
                intent.putExtra("KEY_LEAK_BITS", app.getLeakBits());
                intent.putExtra("KEY_FILE_PATH", app.getFilePath());
                intent.putExtra("KEY_TYPE", app.getType());
                intent.putExtra("KEY_VIRUS_TYPE", app.getVirusType());
                intent.putExtra("KEY_VUL_BITS", app.getVulBits());
                intent.putExtra("KEY_HIGH_VUL_LIST", app.getHighVulList());
                intent.putExtra("KEY_MEDIUM_VUL_LIST", app.getMediumVulList());
                intent.putExtra("KEY_LOW_VUL_LIST", app.getLowVulList());
                intent.putExtra("KEY_NEW_ADD_LEAK_BITS", app.getAppLabel());
                intent.putExtra("KEY_NEW_ADD_LEAK_LEVEL", app.getVirusLevel());
                intent.putExtra("KEY_NEW_ADD_VUL_BITS", app.getVirusSignature());
                intent.putExtra("KEY_NEW_ADD_VUL_LEVEL", app.getVulCount());
                intent.putExtra("KEY_FLAG", "FROM ScanningResultActivity");
                startActivityForResult(intent, 1);
            }
        });
        Button resolve = (Button) findViewById(R.id.btn_scan_result_resolve);
        resolve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ScanningResultActivity.this, AdviceUninstallResult.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        virusApps = loadVirusApps(this);
        shown.clear();
        shown.addAll(virusApps);
        adapter.notifyDataSetChanged();
        findViewById(R.id.btn_scan_result_resolve).setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_error_stopped", false)) {
            summaryView.setText(R.string.scan_result_error_stopped);
        } else if (shown.isEmpty()) {
            summaryView.setText(intent.getBooleanExtra("is_cancel", false) ? R.string.scan_result_cancelled
                    : R.string.scan_result_no_threat);
        } else {
            summaryView.setText(getString(R.string.scan_result_threats_found, shown.size()));
        }
    }
}
