/*
 * Lists legacy scan logs on top of BaseLogActivity. onCreate sets logType to 0, calls the base
 * class, then builds LogListAdapter over a ScanLogs cursor. Each row caches its views and record
 * data in a ViewHolder. Row ids in the shared selectedIds collection drive highlighting and the
 * selection-mode title. A tap opens LogDetail or toggles a row while selection mode is active, and
 * a long press starts a selection.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.db.legacy.ScanLogs;
import com.pelsavio.tmmssuite.antimalware.model.LegacyScanRecord;
import com.pelsavio.tmmssuite.consumer.antispam.DateFormatter;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.LogTags;

public class ScanLog extends BaseLogActivity {
	/**
	 * Holds the row's views together with the data captured at bind time, so the click handlers
	 * can read a row's values without going back to the cursor.
	 */
	class ViewHolder {
		TextView typeView;
		TextView timeView;
		String timeText;
		String scanTypeText;
		String resultText;
		int installType;
		int logIndex;
	}

	private static final String TAG2 = LogTags.makeTag(ScanLog.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.threat.ScanLog");
		// logType is set before super.onCreate so the value is already in place while the base
		// class's onCreate runs.
		logType = 0;
		super.onCreate(savedInstanceState);
		adapter = new LogListAdapter(this, R.layout.threat_log_item,
		        pendingCount);
		setUp();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.threat.ScanLog");
		super.onResume();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.threat.ScanLog");
		super.onStart();
	}

	public class LogListAdapter extends BaseLogActivity.LogAdapter {

		public LogListAdapter(Context context, int viewRes, int clickable) {
			super(context, viewRes, clickable);
			cursor = ScanLogs.query(context);
			// The log shows -1 when ScanLogs.query returns null, which tells that case apart from
			// an empty table.
			Logger.debug(TAG2, "LogListAdapter: count = " + Integer.toString(cursor == null ? -1 : cursor.getCount()));
			reloadCursor();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String scanType;
			ViewHolder holder = (ViewHolder) view.getTag();

			LegacyScanRecord scanLog = new LegacyScanRecord(cursor);

			// Type 2 is a manual scan, anything else a real-time scan
			if (scanLog.type == 2) {
				scanType = (String) (getText(R.string.manualscanlog));
			} else {
				scanType = (String) (getText(R.string.realtimescanlog));
			}
			holder.scanTypeText = scanType;
			// The row text is the scan type, the log_sep string, then the raw result, e.g. type +
			// separator + "X|/sdcard/a.apk".
			holder.typeView.setText(scanType + getText(R.string.log_sep)
			        + scanLog.result);
			holder.installType = scanLog.installType;
			holder.timeView.setText(DateFormatter.formatRelativeDate(ScanLog.this.context,
			        scanLog.date));
			holder.timeText = String.valueOf(DateFormatter.formatRelativeDate(
			        ScanLog.this.context, scanLog.date));
			holder.resultText = scanLog.result;
			// The row id is the key for selection and the logindex extra that LogDetail deletes
			// by.
			holder.logIndex = scanLog.rowId;

			// Row views are reused by the adapter, so both branches must set the background.
			// Otherwise a recycled view could keep another row's highlight.
			if (selectedIds.contains(holder.logIndex)) {
				view.setBackgroundResource(R.drawable.list_selector_background);
			} else {
				view.setBackgroundColor(getResources().getColor(
				        android.R.color.transparent));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = super.newView(context, cursor, parent);
			ViewHolder holder = new ViewHolder();

			holder.typeView = (TextView) v.findViewById(R.id.scan_type);
			holder.timeView = (TextView) v.findViewById(R.id.time);
			v.setTag(holder);
			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ViewHolder holder = (ViewHolder) view.getTag();

			if (selectedIds.contains(holder.logIndex)) {
				// The boxed Integer makes this remove by value. With a List, a bare int would
				// select remove(int) and remove by position.
				selectedIds.remove(Integer.valueOf(holder.logIndex));
				if (selectedIds.size() <= 0) {
					finishSelectionMode();
				} else {
					int count = selectedIds.size();
					String title = String.format(
					        getString(R.string.selected),
					        String.valueOf(count));

					actionMode.setTitle(title);
				}
				// The refresh is posted to the handler, so it runs after this click callback
				// returns rather than during it.
				handler.post(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			} else if (actionMode != null) {
				selectedIds.add(Integer.valueOf(holder.logIndex));
				int count = selectedIds.size();
				String title = String.format(getString(R.string.selected),
				        String.valueOf(count));
				actionMode.setTitle(title);
				handler.post(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			} else {
				// Outside selection mode, a tap opens LogDetail, unless refreshNeeded is set, in
				// which case the tap does nothing.
				if (!refreshNeeded) {
					Intent it = new Intent();
					if (holder != null) {
						// These extra keys and the "scanlog" value are the ones LogDetail reads to
						// choose its scan log layout.
						it.putExtra("logcategory", "scanlog");

						it.putExtra("logtype", holder.scanTypeText);
						it.putExtra("logresult", holder.resultText);
						it.putExtra("logtime", holder.timeView.getText());
						it.putExtra("loginstalltype", holder.installType);
						it.putExtra("logindex", holder.logIndex);

						it.setClass(getApplicationContext(), LogDetail.class);
						startActivity(it);
					}
				}
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			ViewHolder holder = (ViewHolder) view.getTag();

			// A long press on an unselected row adds it, and only the first selection opens
			// selection mode. A long press on a row that is already selected changes nothing.
			if (!selectedIds.contains(holder.logIndex)) {
				selectedIds.add(Integer.valueOf(holder.logIndex));
				if (selectedIds.size() == 1) {
					showSelectionMode();
				}
				int count = selectedIds.size();
				String title = String.format(
				        getString(R.string.selected),
				        String.valueOf(count));
				actionMode.setTitle(title);
				handler.post(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}
			// Returning true consumes the long press in every case.
			return true;
		}
	}
}
