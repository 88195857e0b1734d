/*
 * Shows how many scan history entries and update log entries exist, and opens each list when its
 * row is tapped. onCreateView inflates the layout, and onActivityCreated binds the views and click
 * handlers once the activity's view hierarchy exists. refreshCounts runs on every onResume and
 * reads the fields set by bindViews, so the totals are current after returning from either list.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.db.ScanHistoryDb;
import com.pelsavio.tmmssuite.antimalware.db.UpdateLogs;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanHistoryActivity;

public class HistoryFragment extends Fragment {
    
    private TextView scanLogNumberView = null;    
    private TextView updateNumberView = null;    
    private LinearLayout scanHistoryLayout = null;    
    private LinearLayout updateHistoryLayout = null;
    
    /**
     * Views are looked up in the activity rather than in the fragment's own view, so this has to
     * run after the activity is created. The retained fragment rebinds its fields to the new views
     * each time this runs.
     */
    private void bindViews() {
        scanHistoryLayout = (LinearLayout)getActivity().findViewById(R.id.ll_scan_history);        
        updateHistoryLayout = (LinearLayout)getActivity().findViewById(R.id.ll_update_history);        
        scanLogNumberView = (TextView)getActivity().findViewById(R.id.tv_scan_log_number);
        updateNumberView = (TextView)getActivity().findViewById(R.id.tv_update_number);
        scanHistoryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScanHistoryActivity.class);
                startActivity(intent);
            }
        });
        
        updateHistoryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UpdateLog.class);
                startActivity(intent);
            }
        });
    }
    
    /**
     * The scan count comes from ScanHistoryDb.countOwnHistory. The update count is the number of
     * rows in the UpdateLogs cursor, and a null cursor counts as 0.
     */
    private void refreshCounts() {        
        Cursor hitCursor = UpdateLogs.query(getActivity().getApplicationContext());
        scanLogNumberView.setText(Integer.toString(ScanHistoryDb.getInstance(getActivity().getApplicationContext()).countOwnHistory()));
        updateNumberView.setText(Integer.toString(hitCursor == null ? 0 : hitCursor.getCount()));        
        // The cursor is used only for its count and is closed here if it is still open.
        if (hitCursor != null && !hitCursor.isClosed()) {
            hitCursor.close();
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState); 
      bindViews();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes. Its view fields are refreshed
        // because onActivityCreated calls bindViews again.
        setRetainInstance(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.threat_log, container, false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        refreshCounts();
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
