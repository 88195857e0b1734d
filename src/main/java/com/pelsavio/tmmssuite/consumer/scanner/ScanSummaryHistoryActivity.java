/*
 * Lists past scan summaries for one risk type and opens a detail screen for the tapped row.
 * onCreate reads the risk type from the intent, and HistoryAdapter queries ScanSummaryDb once for
 * a cursor it keeps for the activity's lifetime. onResume requeries that cursor so rows added in
 * the meantime appear, and onDestroy closes it. The adapter is also the list's click listener and
 * copies the clicked row's columns into extras for ScanSummaryDetailActivity.
 */
package com.pelsavio.tmmssuite.consumer.scanner;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.db.ScanSummaryDb;
import com.pelsavio.tmmssuite.consumer.antispam.DateFormatter;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.BaseSherlockListActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

import java.sql.Date;

public class ScanSummaryHistoryActivity extends BaseSherlockListActivity {
    private static final String TAG = LogTags
            .makeTag(ScanSummaryHistoryActivity.class);
    private HistoryAdapter adapter = null;
    /**
     * Defaults to 1 when the launching intent carries no "scan_summary_risk_type" extra.
     */
    private int riskType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.ScanSummaryHistoryActivity");
        Logger.debug(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_summary);
        getSupportActionBar().setTitle(R.string.scan_summary_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActivityUtil.setupActivity(this);
        // The view with id empty is shown in place of the list when the cursor has no rows.
        getListView().setEmptyView(findViewById(R.id.empty));

		riskType = getIntent().getIntExtra("scan_summary_risk_type", 1);

        adapter = new HistoryAdapter(this, R.layout.scan_summary_item,
				riskType);
        setListAdapter(adapter);
        getListView().setOnItemClickListener(adapter);

    }

    @Override
    protected void onDestroy() {
        // The adapter's cursor is released here. The checks skip the case where the adapter or its
        // cursor is missing or already closed.
        if (adapter != null && adapter.getCursor() != null
                && !adapter.getCursor().isClosed()) {
            adapter.getCursor().close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
    	AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.ScanSummaryHistoryActivity");
        Logger.debug(TAG, "onResume()");
        super.onResume();
        // Requeries the kept cursor so scans recorded while this screen was in the background are
        // listed.
        adapter.refresh();
    }

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.ScanSummaryHistoryActivity");
		super.onStart();
	}

	@Override
    protected void onStop() {
		super.onStop();
    }

    private class HistoryAdapter extends SimpleCursorAdapter implements
            AdapterView.OnItemClickListener {

        private Cursor cursor;

		public HistoryAdapter(Context context, int resource, int queryRiskType) {
			// The base adapter starts with no cursor and empty column mappings, so it binds
			// nothing itself. bindView fills the rows, and applyCursor installs the query result.
			super(context, resource, null, new String[0], new int[0]);
			ScanSummaryDb scanDb = ScanSummaryDb
					.getInstance(getApplicationContext());
			this.cursor = scanDb.queryAllByRiskType(queryRiskType);
			this.applyCursor();
		}

		public void applyCursor() {
			this.changeCursor(this.cursor);
		}

		/**
		 * requery reruns the cursor's query in place. A null or closed cursor is left alone, and
		 * only the change notification is sent.
		 */
		public void refresh() {

			if (this.cursor != null && !this.cursor.isClosed()) {
				this.cursor.requery();
			}

			// This is the outer field, which refers to this same adapter once onCreate has
			// assigned it.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The holder was attached in newView, so the view lookups are not repeated on each
			// bind.
			ScanHistoryViewHolder vh = (ScanHistoryViewHolder) view.getTag();

			Long time = cursor.getLong(cursor
					.getColumnIndex("ScanTime"));
			int scanType = cursor
					.getInt(cursor
							.getColumnIndex("ScanType"));
			int scannedFileNum = cursor
					.getInt(cursor
							.getColumnIndex("ScannedFileNum"));

			vh.timeView.setText(DateFormatter.formatDate(context, new Date(time.longValue())));

			String summary;
			// Scan type 1 is shown as a real-time scan. Any other type shows the manual-scan
			// label, a separator and the scanned-file count formatted into scan_summary_info.
			if (scanType == 1) {
				summary = getString(R.string.realtimescan);
			} else {
				summary = getString(R.string.manualscanlog)
						+ getString(R.string.log_sep);
				summary += String.format(
						getString(R.string.scan_summary_info), scannedFileNum);
			}
			vh.infoView.setText(summary);

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = super.newView(context, cursor, parent);
			ScanHistoryViewHolder vh = new ScanHistoryViewHolder();
			vh.timeView = (TextView) v.findViewById(R.id.tv_summary_time);
			vh.infoView = (TextView) v.findViewById(R.id.tv_summary_info);
			vh.icon = (ImageView) v.findViewById(R.id.scan_summary_detail);
			// Taken from the row the view was first inflated for; bindView does not update it.
			vh.rowId = cursor.getInt(cursor
					.getColumnIndex("_id"));
			v.setTag(vh);
			return v;
		}

        private void showDetail(int position) {
            Cursor cursor = this.getCursor();
            // Moves the adapter's shared cursor, so the columns read below come from the tapped
            // row.
            cursor.moveToPosition(position);
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(),
                    ScanSummaryDetailActivity.class);
            intent.putExtra("scan_time",
                    cursor.getLong(cursor
                    		.getColumnIndex("ScanTime")));
            intent.putExtra("scan_file_num",
                    cursor.getInt(cursor
                    		.getColumnIndex("ScannedFileNum")));
            intent.putExtra("scan_found_risk",
                    cursor.getInt(cursor
                    		.getColumnIndex("RiskFileNum")));
            intent.putExtra("risk_type",
                    cursor.getInt(cursor
                    		.getColumnIndex("RiskType")));
            intent.putExtra("scan_type",
                    cursor.getInt(cursor
                    		.getColumnIndex("ScanType")));
            startActivity(intent);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            ScanHistoryViewHolder vh = (ScanHistoryViewHolder) view.getTag();
            // A view without a holder tag is ignored and opens nothing.
            if (vh != null) {
                showDetail(position);
            }
        }
    }

    class ScanHistoryViewHolder {
        ImageView icon;
        TextView timeView;
        TextView infoView;
        int rowId;
    }

}
