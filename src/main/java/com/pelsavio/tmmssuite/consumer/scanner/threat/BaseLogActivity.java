package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.db.UpdateLogs;
import com.pelsavio.tmmssuite.antimalware.db.legacy.ScanLogs;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * A log list (logType 0 scan logs, 1 update logs) whose rows are selected by a long press; the
 * action mode then deletes the selected rows by their row ids.
 */
public class BaseLogActivity extends TrackedActivity {
    protected int logType;
    protected LogAdapter adapter;
    protected int pendingCount;
    protected Context context;
    protected final Set<Integer> selectedIds = new HashSet<Integer>();
    protected ActionMode actionMode;
    protected final Handler handler = new Handler();
    protected boolean refreshNeeded;

    private final ActionMode.Callback selectionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(0, 1, 0, R.string.delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            for (Integer id : selectedIds) {
                if (logType == 1) {
                    UpdateLogs.deleteById(context, id);
                } else {
                    ScanLogs.deleteById(context, id);
                }
            }
            finishSelectionMode();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectedIds.clear();
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.threat_log_list);
        getSupportActionBar().setTitle(logType == 1 ? R.string.update_log : R.string.scan_log);
    }

    /** Puts the adapter the subclass made on the list. */
    protected void setUp() {
        ListView list = (ListView) findViewById(R.id.log_list);
        list.setEmptyView(findViewById(R.id.log_empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter);
        list.setOnItemLongClickListener(adapter);
    }

    protected void refresh() {
        if (adapter != null) {
            adapter.reloadCursor();
        }
    }

    protected void showSelectionMode() {
        actionMode = startSupportActionMode(selectionCallback);
    }

    protected void finishSelectionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    /** The rows of one log; the subclass sets cursor to its query and calls reloadCursor. */
    public abstract class LogAdapter extends ResourceCursorAdapter
            implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        protected Cursor cursor;

        public LogAdapter(Context context, int layout, int pendingCount) {
            super(context, layout, null, 0);
        }

        /** Shows the rows of the current query again. */
        public void reloadCursor() {
            if (cursor != null && !cursor.isClosed() && cursor == getCursor()) {
                cursor = logType == 1 ? UpdateLogs.query(context) : ScanLogs.query(context);
            }
            changeCursor(cursor);
        }
    }
}
