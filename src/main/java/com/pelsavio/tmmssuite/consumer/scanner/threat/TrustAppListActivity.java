/*
 * Shows the apps and files stored in PrivacyApprovedDb as a list. A cursor adapter binds each
 * row's name and info, and a tap on a row opens ScanDetailActivity with that row's columns passed
 * as extras. On each resume the cursor is requeried, and the activity finishes when no rows
 * remain. The cursor is closed in onDestroy.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.db.PrivacyApprovedDb;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

public class TrustAppListActivity extends TrackedActivity {
    private ListView listView;
    private ApprovedAppAdapter adapter;
    private class ViewHolder {
        TextView nameView;
        TextView infoView;
    }

    /**
     * This must be set before the adapter is constructed, because the adapter's cursor field
     * initializer queries PrivacyApprovedDb with it. onCreate assigns it just before creating the
     * adapter.
     */
    private Context context = null;

    private class ApprovedAppAdapter extends SimpleCursorAdapter implements
            AdapterView.OnItemClickListener {
        /**
         * Field initializers run after the SimpleCursorAdapter constructor returns, so this query
         * exists by the time the constructor calls changeCursor.
         */
        private Cursor cursor = PrivacyApprovedDb.getInstance(context).queryAll();

        /**
         * Combines the leak string and the vulnerability level. A non-empty leak with level 2
         * gives "Privacy;Vulnerability", an empty leak with level 0 gives null, and one alone
         * gives "Privacy" or "Vulnerability".
         */
        private String getThreatType(Cursor c) {
            String mars_leak = c.getString(c.getColumnIndex("MarsLeak"));
            int mars_vuln_level = c.getInt(c.getColumnIndex("MarsVulLevel"));
            String marsPVType = null;
            if (!TextUtils.isEmpty(mars_leak) && (mars_vuln_level > 0)) {
                marsPVType = "Privacy;Vulnerability";
            } else if (!TextUtils.isEmpty(mars_leak)) {
                marsPVType = "Privacy";
            } else if ((mars_vuln_level > 0)) {
                marsPVType = "Vulnerability";
            }
            return marsPVType;
        }

        /**
         * Moves the adapter's cursor to the tapped position and copies that row's columns into
         * extras. KEY_FROM_APPROVE_LIST marks the detail screen as opened from this list.
         */
        private void openDetail(int position) {
            Intent intent = null;
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);
            intent = new Intent();
            intent.setClass(context, ScanDetailActivity.class);
            intent.putExtra("KEY_PACKAGE_NAME",
                    cursor.getString(cursor.getColumnIndex("PackageName")));
            intent.putExtra("KEY_APP_NAME",
                    cursor.getString(cursor.getColumnIndex("AppName")));
            intent.putExtra("KEY_LEAK_BITS",
                    cursor.getString(cursor.getColumnIndex("MarsLeak")));
            intent.putExtra("KEY_FILE_PATH",
                    cursor.getString(cursor.getColumnIndex("FileLocate")));
            intent.putExtra("KEY_TYPE",
                    cursor.getInt(cursor.getColumnIndex("Type")));
            intent.putExtra("KEY_VUL_BITS",
                    cursor.getString(cursor.getColumnIndex("MarsVulLeak")));
            intent.putExtra("KEY_HIGH_VUL_LIST",
                    cursor.getString(cursor.getColumnIndex("MarsHighVul")));
            intent.putExtra("KEY_MEDIUM_VUL_LIST",
                    cursor.getString(cursor.getColumnIndex("MarsMediumVul")));
            intent.putExtra("KEY_LOW_VUL_LIST",
                    cursor.getString(cursor.getColumnIndex("MarsLowVul")));
            intent.putExtra("KEY_VIRUS_TYPE", getThreatType(cursor));
            intent.putExtra("KEY_FROM_APPROVE_LIST", true);

            intent.putExtra("KEY_NEW_ADD_LEAK_BITS", cursor.getString(cursor
                    .getColumnIndex("MarsNewAddLeak")));
            intent.putExtra("KEY_NEW_ADD_LEAK_LEVEL", cursor.getInt(cursor
                    .getColumnIndex("MarsNewAddPrivacyLevel")));
            intent.putExtra("KEY_NEW_ADD_VUL_BITS", cursor.getString(cursor
                    .getColumnIndex("MarsNewAddVulLeak")));
            intent.putExtra("KEY_NEW_ADD_VUL_LEVEL",
                    cursor.getInt(cursor.getColumnIndex("MarsNewAddVulLevel")));
            startActivity(intent);
        }

        /**
         * Requeries the cursor only while it is open, then notifies the outer adapter field, which
         * refers to this same instance once onCreate has run.
         */
        public void refresh() {
            if (cursor != null && !cursor.isClosed()) {
                cursor.requery();
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder was attached as the tag in newView, so the two text views are not looked
            // up again on each bind.
            ViewHolder holder = (ViewHolder) view.getTag();
            String line1 = "";
            String line2 = "";
            int type = cursor.getInt(cursor.getColumnIndex("Type"));
            // For type 1 (app) the rows show the app name and a version line. For type 2 (file)
            // they show the file path with an empty second line. Any other type leaves both lines
            // empty.
            if (type == 1) {
                line1 = cursor.getString(cursor.getColumnIndex("AppName"));
                String version = cursor.getString(cursor
                        .getColumnIndex("VersionName"));
                line2 = getString(R.string.scansversion) + version;
            } else if (type == 2) {
                line1 = cursor.getString(cursor.getColumnIndex("FileLocate"));
            }
            holder.nameView.setText(line1);
            holder.infoView.setText(line2);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = super.newView(context, cursor, parent);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) v.findViewById(R.id.tv_item_name);
            holder.infoView = (TextView) v.findViewById(R.id.tv_item_info);
            v.setTag(holder);
            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            openDetail(position);
        }

        public ApprovedAppAdapter(Context context, int resource) {
            // The from and to arrays are empty because bindView fills the views by hand. The
            // cursor starts as null and is then replaced by the database cursor.
            super(context, resource, null, new String[] {}, new int[] {});
            changeCursor(cursor);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.scanner.threat.TrustAppListActivity");

        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.risks_trusted_app);
        setContentView(R.layout.security_scan_trust_app_list);
        context = this;
        listView = (ListView) findViewById(R.id.scan_approved_list);
        adapter = new ApprovedAppAdapter(context, R.layout.privacy_approved_list_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed only if it is still open, because the adapter owns it and nothing
        // else closes it.
        if (adapter != null && adapter.getCursor() != null && !adapter.getCursor().isClosed()) {
            adapter.getCursor().close();
        }
    }

    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.scanner.threat.TrustAppListActivity");

        super.onResume();
        adapter.refresh();
        // An empty trusted list is never left on screen: if a resume finds zero rows, the activity
        // closes.
        if (adapter.getCount() == 0) {
            finish();
        }
    }

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.scanner.threat.TrustAppListActivity");

        super.onStart();
        // Rebuilds the options menu each time the activity becomes visible.
        invalidateOptionsMenu();
    }
}
