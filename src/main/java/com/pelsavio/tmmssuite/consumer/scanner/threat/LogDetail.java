/*
 * Shows one update log or scan log entry, taken from the extras a list screen puts on the intent.
 * The logcategory extra decides which rows are hidden and how logresult is shown. For scan logs,
 * the result is split into a threat name and a location. The options menu deletes the entry by its
 * row id from UpdateLogs or ScanLogs and then closes the screen.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.db.UpdateLogs;
import com.pelsavio.tmmssuite.antimalware.db.legacy.ScanLogs;
import com.pelsavio.tmmssuite.antimalware.model.ThreatLabel;
import com.pelsavio.tmmssuite.antimalware.scan.CleanToolFinder;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.LogTags;

public class LogDetail extends TrackedActivity {
    private static final String TAG = LogTags.makeTag(LogDetail.class);
    
    /**
     * 1 marks an app entry: its second result part is shown as the app name and the clean tool
     * label may appear. Any other value shows that part as a file location.
     */
    int installType = 0;
    
    private String logCategory;
    
    /**
     * Row id of the shown entry, used by the Delete item. It is -1 until it is read from the
     * extras.
     */
    private int logIndex = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.threat.LogDetail");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.threat_scan_log_detail);
        this.getSupportActionBar().setTitle(R.string.details);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String type = bundle.getString("logtype");
            String result = bundle.getString("logresult");
            String time = bundle.getString("logtime");
            // getInt returns 0 when logindex is absent.
            this.logIndex = bundle.getInt("logindex");
            this.logCategory = bundle.getString("logcategory");
            TextView labelTextView = (TextView)this.findViewById(R.id.logtypes);
            TextView threatTypeView = (TextView)this.findViewById(R.id.tv_threat_type);
            TextView nameTextView = (TextView)this.findViewById(R.id.tv_threat_log_detail_threat_name);
            TextView appNameLabel = (TextView)this.findViewById(R.id.tv_history_app_name);   
            TextView appNameTextView = (TextView)this.findViewById(R.id.tv_history_app_name_content);
            TextView statusTextView = (TextView)this.findViewById(R.id.tv_scan_history_status_content);
            TextView detailTypeView = (TextView)this.findViewById(R.id.logtype);
            TextView timeTextView = (TextView)this.findViewById(R.id.log_time);
            
            if (logCategory.equalsIgnoreCase("updatelog")) {
                labelTextView.setText(R.string.updatetype);                
                this.findViewById(R.id.ll_threat).setVisibility(View.GONE);
                this.findViewById(R.id.ll_app_name).setVisibility(View.GONE);
                this.findViewById(R.id.iv_log_detail_divider).setVisibility(View.GONE);
                // An update log shows its result in the status row and hides the threat, app name
                // and divider rows.
                statusTextView.setText(result);
            } else if (logCategory.equalsIgnoreCase("scanlog")) {
                labelTextView.setText(R.string.scantype);
                installType = bundle.getInt("loginstalltype");
                // A scan log hides the status row instead and fills in the threat and location
                // rows below.
                this.findViewById(R.id.ll_threat_log_detail_status).setVisibility(View.GONE);
                
                // The scan log result has the form "threat name|location"
                if (result != null) {
                    // The pipe is escaped because split takes a regex. For example,
                    // "X|/sdcard/a.apk" gives ["X", "/sdcard/a.apk"]. A result without a pipe, or
                    // with more parts, leaves the threat rows unfilled.
                    String[] sp = result.split("\\|");                    
                    if (sp.length == 2) {
                    	
                        String threatName = sp[0].trim();                        
                        // When ThreatLabel finds a category, its name replaces the raw one.
                        // Category FAKE shows the fake app title, and any other category shows
                        // adware. With an empty category, the trimmed raw name is kept and the
                        // type view is left as it is.
                        ThreatLabel label = new ThreatLabel(threatName);                        
                        if (!TextUtils.isEmpty(label.getCategory())) {
                        	threatName = label.getName();
                        	String threatCategory = label.getCategory();
                        	if (!TextUtils.isEmpty(threatCategory) && threatCategory.equalsIgnoreCase("FAKE")) {
                        		threatTypeView.setText(R.string.fake_app_title);
                        	} else {
                        		threatTypeView.setText(R.string.adware);
                        	}
                        }
                        
                        nameTextView.setText(threatName);
                        if (installType == 1) {
                        	appNameLabel.setText(R.string.threat_scan_history_app_name);
                        	appNameTextView.setText(sp[1]);
                        	// The clean tool label is shown only when CleanToolFinder returns a
                        	// tool for this threat name.
                        	findViewById(R.id.tv_clean_tool_label).setVisibility(CleanToolFinder.findCleanTool(threatName) != null ? View.VISIBLE : View.GONE);                        	
                        } else {
                        	appNameLabel.setText(R.string.threat_scan_history_file_location);
                        	appNameTextView.setText(sp[1]);
                        }
                    }
                }
            }
            
            // Type and time are filled for both categories, and also for an unknown category.
            detailTypeView.setText(type);
            timeTextView.setText(time);
            
        }
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        ProgressDialog progress = null;
        switch (id) {
        // Only id 263 gets a dialog: an indeterminate wait message that cannot be cancelled. Every
        // other id returns null.
        case 263:
            progress = new ProgressDialog(this);
            progress.setMessage(this.getString(R.string.wait_deleting));
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            dialog = progress;
            break;
        default:
            break;
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both choices sit under one delete action icon. Ids 10 and 12 are the values
        // onOptionsItemSelected matches.
        SubMenu subMenu = menu.addSubMenu(R.string.delete);
        subMenu.add(0, 10, 0, R.string.delete);
        subMenu.add(0, 12, 0, R.string.cancel);
        subMenu.getItem().setIcon(R.drawable.btn_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        int itemId = item.getItemId();
        Logger.debug(TAG, "onOptionsItemSelected" + String.valueOf(itemId));
        
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == 10) {            
            // Any category other than updatelog deletes from ScanLogs, using the row id received
            // in the logindex extra.
            if (this.logCategory.equalsIgnoreCase("updatelog")) {   
                UpdateLogs.deleteById(getApplicationContext(), logIndex);
            } else {
                ScanLogs.deleteById(getApplicationContext(), logIndex);
            }
            finish();
        } else if (item.getItemId() == 12) {
            finish();
        } else {
            // Items this screen does not handle are passed to the superclass, and its answer is
            // returned.
            result = super.onOptionsItemSelected(item);            
        }
        
        return result;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.threat.LogDetail");
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.threat.LogDetail");
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
}
