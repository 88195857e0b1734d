package com.pelsavio.tmmssuite.supporttool.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.pelsavio.tmmssuite.supporttool.logstore.LogHistoryStore;
import com.pelsavio.tmmssuite.tracker.BaseSherlockListActivity;

import java.util.Date;

/**
 * The logs sent to support: each upload's support token and when it was sent, newest first.
 */
public class LogHistoryActivity extends BaseSherlockListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cursor cursor = LogHistoryStore.getInstance(getApplicationContext()).queryLogs();
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{"Token", "logTime"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view.getId() != android.R.id.text2) {
                    return false;
                }
                Date time = new Date(cursor.getLong(columnIndex));
                ((TextView) view).setText(DateFormat.getDateFormat(view.getContext()).format(time) + " "
                        + DateFormat.getTimeFormat(view.getContext()).format(time));
                return true;
            }
        });
        setListAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        Cursor cursor = ((SimpleCursorAdapter) getListAdapter()).getCursor();
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
