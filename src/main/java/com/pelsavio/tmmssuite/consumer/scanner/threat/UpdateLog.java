/*
 * Lists update log rows from UpdateLogs in an activity built on BaseLogActivity; a tap opens
 * LogDetail and a long press starts multi-select. LogListAdapter binds each cursor row to a
 * LogItemHolder kept as the view tag, labels it by record type, and keeps selected row ids in
 * selectedIds. Each selection change sets the action mode title to the count and posts a refresh
 * to handler, so the list redraws after the click returns.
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
import com.pelsavio.tmmssuite.antimalware.db.UpdateLogs;
import com.pelsavio.tmmssuite.antimalware.model.ScanRecord;
import com.pelsavio.tmmssuite.consumer.antispam.DateFormatter;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.LogTags;

public class UpdateLog extends BaseLogActivity {
    private static final String LOG_TAG = LogTags.makeTag(UpdateLog.class);

    /**
     * Created once per row view in newView. bindView fills the text fields so a click can pass
     * them on without reading the cursor again.
     */
    class LogItemHolder {
        TextView scanTypeView;
        TextView timeView;
        int logIndex;

        String typeText;
        String resultText;
        String timeText;

    }


    @Override
    protected void onResume() {
        // Each lifecycle step reports its time to AppStartTrace under this class name before
        // calling super.
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.threat.UpdateLog");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.threat.UpdateLog");
        super.onStart();
    }

    @Override
    public void onCreate(Bundle icicle) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.threat.UpdateLog");
        // logType is set before super.onCreate. The adapter is created after it, using
        // pendingCount, and then setUp runs.
        logType = 1;
        super.onCreate(icicle);
        adapter = new LogListAdapter(this, R.layout.threat_log_item, pendingCount);
        setUp();
    }


    public class LogListAdapter extends BaseLogActivity.LogAdapter {

        /**
         * Opens the update log cursor straight away. A null cursor is logged as count -1, and
         * reloadCursor runs either way.
         */
        public LogListAdapter(Context context, int layout, int pendingCount) {
            super(context, layout, pendingCount);
            cursor = UpdateLogs.query(context);
            Logger.debug(LOG_TAG, "LogListAdapter: count = " + Integer.toString(cursor == null ? -1 : cursor.getCount()));
            reloadCursor();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            LogItemHolder holder = (LogItemHolder) view.getTag();
            ScanRecord record = new ScanRecord(cursor);

            String scanType;

            // Type 1 gets the secheduletimeupdate label, 2 the manual label, and any other value
            // the server label. The row text is the label, the separator and the result.
            if (record.type == 1) {
                scanType = (String) getText(R.string.secheduletimeupdate);

            } else if (record.type == 2) {
                scanType = (String) getText(R.string.manualupdate);
            } else {
                scanType = (String) getText(R.string.serverdriveupdate);
            }

            holder.typeText = scanType;
            holder.scanTypeView.setText(scanType + getText(R.string.log_sep) + record.result);
            holder.timeView.setText(DateFormatter.formatRelativeDate(UpdateLog.this.context, record.date));
            holder.timeText = DateFormatter.formatRelativeDate(UpdateLog.this.context, record.date);
            holder.resultText = record.result;
            holder.logIndex = record.rowId;

            // The background is set in both branches because row views are reused; without the
            // else, a recycled row would keep a stale selection background.
            if (selectedIds.contains(holder.logIndex)) {
                view.setBackgroundResource(R.drawable.list_selector_background);
            } else {
                view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The holder is attached once here, so bindView and the click handlers can cast getTag
            // back to it.
            View v = super.newView(context, cursor, parent);

            LogItemHolder holder = new LogItemHolder();
            holder.scanTypeView = (TextView) v.findViewById(R.id.scan_type);
            holder.timeView = (TextView) v.findViewById(R.id.time);
            v.setTag(holder);
            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // There are three cases. A selected row is deselected, and selection mode closes when
            // none remain. Any other row is added while selection mode is open. Outside selection
            // mode, and only while refreshNeeded is false, the row's stored texts and id open
            // LogDetail.
            LogItemHolder holder = (LogItemHolder) v.getTag();

            //When selectID had contained this logIndex
            if (selectedIds.contains(holder.logIndex)) {
                // remove it
                selectedIds.remove(Integer.valueOf(holder.logIndex));
                if (selectedIds.size() <= 0) {
                    finishSelectionMode();
                } else {
                    int count = selectedIds.size();
                    String title = String.format(getString(R.string.selected), String.valueOf(count));
                    actionMode.setTitle(title);
                }
                // The refresh is posted rather than called, so it runs after this click handler
                // has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });

            //When in selection mode
            } else if (actionMode != null) {
                //add this logIndex to selectedIds
                selectedIds.add(Integer.valueOf(holder.logIndex));
                int count = selectedIds.size();
                String title = String.format(getString(R.string.selected), String.valueOf(count));
                actionMode.setTitle(title);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            //this is click item without selection mode
            }else if(!refreshNeeded) {
                Intent intent = new Intent();
                if(holder != null) {
                    intent.putExtra("logcategory", "updatelog");
                    intent.putExtra("logtype", holder.typeText);
                    intent.putExtra("logresult", holder.resultText);
                    intent.putExtra("logtime",holder.timeView.getText());
                    intent.putExtra("logindex", holder.logIndex);
                    intent.setClass(getApplicationContext(), LogDetail.class);
                    startActivity(intent);
                }
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only unselected rows change. The first one opens selection mode before the title is
            // set, because the title goes through actionMode. Returning true consumes the long
            // press, so no click follows.
            LogItemHolder holder = (LogItemHolder) view.getTag();
            // add to selected list first
            if (!selectedIds.contains(holder.logIndex)) {

                selectedIds.add(Integer.valueOf(holder.logIndex));
                if (selectedIds.size() == 1) {
                    showSelectionMode();
                }
                int count = selectedIds.size();
                String title = String.format(getString(R.string.selected), String.valueOf(count));
                actionMode.setTitle(title);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
            return true;
        }

    }

}
