/*
 * Lists candidate apps from BillingAppHelper and lets the user select several of them to add to
 * PayGuard. onCreate shows the apps already known. On the first onStart a scan runs: the adapter
 * is disabled while BillingAppHelper loads apps and posts messages to ScanHandler, which refreshes
 * the list on message 10 and re-enables it on message 11. Clicks and long clicks drive a
 * contextual action mode whose state lives in selectedApps and in each AppInfo.selected flag. Add
 * passes the map to BillingAppHelper and closes the screen, and ending the mode by any route
 * clears both.
 */
package com.pelsavio.billingsecurity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.billingsecurity.common.AppInfo;
import com.pelsavio.billingsecurity.common.BillingAppHelper;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PayGuardAppAddActivity extends TrackedActivity implements ActionMode.Callback,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ListView appListView;
    private ActionMode mActionMode;
    private SecurityItemAdapter appAdapter;
    /**
     * WAITING until the first onStart starts a scan, SCANNING while loading, and FINISHED_SCAN
     * after message 11.
     */
    private ScanState scanState = ScanState.WAITING;
    /**
     * Created along with the activity, so it uses the looper of the thread that builds the
     * activity, and messages from loadCandidateApps are handled there.
     */
    private ScanHandler scanHandler = new ScanHandler();
    /**
     * Selection keyed by appName; two apps with the same appName share one entry.
     */
    private HashMap<String, AppInfo> selectedApps = new HashMap<String, AppInfo>();
    private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

    public enum ScanState {
        WAITING,
        SCANNING,
        FINISHED_SCAN
    }


    public static void launch(Activity context) {
        Intent intent = new Intent(context, PayGuardAppAddActivity.class);
        context.startActivity(intent);
    }

    @SuppressLint("HandlerLeak")
    private class ScanHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10: {
                    // Replaces the list with the latest candidates; positions from later clicks
                    // index into this new list.
                    apps = BillingAppHelper.getInstance().getCandidateApps();
                    appAdapter.setItems(apps);
                    break;
                }
                // Scan done: rows are re-enabled, the list scrolls to the top and is hidden when
                // no candidates were found.
                case 11:
                    setScanState(ScanState.FINISHED_SCAN);
                    appAdapter.setDisabled(false);
                    appAdapter.notifyDataSetChanged();
                    appListView.setSelection(0);
                    applyAdapter(ScanState.FINISHED_SCAN);

                    if (apps.size() == 0) {
                        appListView.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Both scan states attach the same adapter; WAITING attaches nothing.
     */
    private void applyAdapter(ScanState state) {
        switch (state) {
            case SCANNING:
                appListView.setAdapter(appAdapter);
                break;
            case FINISHED_SCAN:
                appListView.setAdapter(appAdapter);
                break;
        }
    }

    /**
     * Rows are disabled and the state set to SCANNING before the load begins; message 11 reverses
     * both.
     */
    private void beginScan() {
        appAdapter.setDisabled(true);
        appAdapter.notifyDataSetChanged();
        setScanState(ScanState.SCANNING);
        applyAdapter(ScanState.SCANNING);

        // Results arrive through scanHandler rather than as a return value.
        BillingAppHelper.getInstance().loadCandidateApps(this, scanHandler);
    }

    private void startSelectionMode() {
        this.startActionMode(this);
    }

    /**
     * The first selection opens the action mode. Later ones invalidate it, so onPrepareActionMode
     * refreshes the count title or closes the mode at zero.
     */
    private void updateSelectionMode() {
        if (mActionMode == null) {
            startSelectionMode();
        } else {
            mActionMode.invalidate();
        }
    }

    private void finishSelectionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Clears only the per-item flags; selectedApps is emptied separately in onDestroyActionMode.
     */
    private void clearSelection() {
        Iterator<AppInfo> it = apps.iterator();
        while (it.hasNext()) {
            it.next().selected = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.billingsecurity.ui.PayGuardAppAddActivity");
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.payguard_add_title);

        setContentView(R.layout.proguard_app_add);
        appListView = (ListView) findViewById(R.id.app_list);

        setScanState(ScanState.WAITING);
        apps = BillingAppHelper.getInstance().getCandidateApps();
        appAdapter = new SecurityItemAdapter(this, apps);
        appListView.setAdapter(appAdapter);
        appListView.setOnItemClickListener(this);
        appListView.setOnItemLongClickListener(this);
    }

    public ScanState getScanState() {
        return scanState;
    }

    public void setScanState(ScanState state) {
        this.scanState = state;
    }

    public void startScan() {
        try {
            beginScan();
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.billingsecurity.ui.PayGuardAppAddActivity");
        super.onStart();
        // Each instance scans once; on later starts the state is no longer WAITING and only the
        // adapter is reattached.
        if (getScanState() == ScanState.WAITING) {
            startScan();
        } else {
            appListView.setAdapter(appAdapter);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.billingsecurity.ui.PayGuardAppAddActivity");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The import/cancel submenu appears only if the list has rows when the menu is built.
        if (appAdapter != null && appAdapter.getCount() > 0) {
            SubMenu subMenu = menu.addSubMenu(R.string.import_all);
            subMenu.add(0, R.string.import_all, 0, R.string.import_all);
            subMenu.add(0, R.string.cancel, 0, R.string.cancel);
            subMenu.getItem().setIcon(R.drawable.btn_act_add)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        SubMenu subMenu = menu.addSubMenu(R.string.add);
        subMenu.add(0, 10, 0, R.string.add);
        subMenu.add(0, 11, 0, R.string.cancel);
        subMenu.getItem().setIcon(R.drawable.btn_act_add).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Kept so that updateSelectionMode and finishSelectionMode can reach the mode; it is reset
        // to null in onDestroyActionMode.
        mActionMode = mode;
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
        // Without an action mode, a long press selects the row and opens the mode; with one, it
        // toggles the row like a plain click.
        AppInfo appInfo = apps.get(pos);
        if (mActionMode == null) {
            selectedApps.put(appInfo.appName, appInfo);
            appInfo.selected = true;
            appAdapter.notifyDataSetChanged();
            startSelectionMode();
        } else {
            onItemClick(parent, v, pos, id);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            // Apps are handed over before finishSelectionMode, because ending the mode runs
            // onDestroyActionMode, which empties selectedApps.
            case 10: {
                BillingAppHelper.getInstance().addAppsFromMap(this, selectedApps);

                finishSelectionMode();
                Toast.makeText(this, R.string.payguard_toast_added,
                        Toast.LENGTH_LONG).show();

                finish();

                return true;
            }
            // Cancel clears the flags; ending the mode then empties the map and redraws the list.
            case 11: {
                clearSelection();
                finishSelectionMode();
                return true;
            }
        }
        return false;
    }

    /**
     * Runs however the mode ends (Add, Cancel, back, or zero selections) and resets all selection
     * state.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        clearSelection();
        selectedApps.clear();
        appAdapter.notifyDataSetChanged();
        mActionMode = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
        AppInfo appInfo = apps.get(pos);
        // The row's ViewHolder checkbox is set directly, so the tapped row changes without a full
        // adapter refresh.
        SecurityItemAdapter.ViewHolder holder = (SecurityItemAdapter.ViewHolder) v.getTag();
        if (selectedApps.containsKey(appInfo.appName)) {
            selectedApps.remove(appInfo.appName);
            holder.checkBox.setChecked(false);
            if (appInfo != null) {
                appInfo.selected = false;
            }
        } else {
            selectedApps.put(appInfo.appName, appInfo);
            holder.checkBox.setChecked(true);
            if (appInfo != null) {
                appInfo.selected = true;
            }
        }
        updateSelectionMode();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // For example, three selected apps put the count "3" into the selected string; when the
        // last one is deselected the count is 0 and the mode is closed.
        int selectedAppsCount = selectedApps.size();
        if (selectedAppsCount > 0) {
            mode.setTitle(String.format(
                    getString(R.string.selected), String.valueOf(selectedAppsCount)));
        } else {
            finishSelectionMode();
        }
        return true;
    }
}
