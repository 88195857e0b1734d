package com.pelsavio.tmmssuite.consumer.scanner.scandevice;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.db.ScanHistoryDb;
import com.pelsavio.tmmssuite.consumer.antispam.DateFormatter;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.util.Date;

/**
 * The threats the scans have found over time, newest first. A row opens ScanDetailActivity, whose
 * menu deletes the row by its position here.
 */
public class ScanHistoryActivity extends TrackedActivity {
    private ResourceCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.threat_log_list);
        getSupportActionBar().setTitle(R.string.scan_history);
        ListView list = (ListView) findViewById(R.id.log_list);
        list.setEmptyView(findViewById(R.id.log_empty));
        adapter = new ResourceCursorAdapter(this, R.layout.threat_log_item, null, 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                ((TextView) view.findViewById(R.id.scan_type)).setText(ActivityUtil.getString(cursor, "AppName")
                        + getText(R.string.log_sep) + ActivityUtil.getString(cursor, "ThreatName"));
                ((TextView) view.findViewById(R.id.time)).setText(DateFormatter.formatRelativeDate(context,
                        new Date(cursor.getLong(cursor.getColumnIndexOrThrow("Time")))));
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = adapter.getCursor();
                if (!c.moveToPosition(position)) {
                    return;
                }
                String threat = ActivityUtil.getString(c, "ThreatName");
                int type = ActivityUtil.getInt(c, "Type");
                Intent intent = new Intent(ScanHistoryActivity.this, ScanDetailActivity.class);
                intent.putExtra("KEY_VIRUS_NAME", threat);
                intent.putExtra("KEY_VIRUS_TYPE", threat != null && threat.contains(":") ? threat.substring(0, threat.indexOf(':')) : threat);
                intent.putExtra("KEY_PACKAGE_NAME", ActivityUtil.getString(c, "PackageName"));
                intent.putExtra("KEY_APP_NAME", ActivityUtil.getString(c, "AppName"));
                intent.putExtra("KEY_FILE_PATH", type == 1 ? ActivityUtil.getString(c, "PackageName") : ActivityUtil.getString(c, "FilePath"));
                intent.putExtra("KEY_TYPE", type);
                intent.putExtra("KEY_HISTORY_POS", position);
                intent.putExtra("KEY_FROM_HISTORY_LIST", true);
                intent.putExtra("KEY_FLAG", "FROM ScanHistoryActivity");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.changeCursor(ScanHistoryDb.getInstance(this).queryAll());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.changeCursor(null);
    }
}
