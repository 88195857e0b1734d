/*
 * Lists blocked-site history, either browser history (extra "WtpHistoryType" 0, the default) or
 * parental controls history (any other value), through a HistoryAdapter that is also the list's
 * click and long-click listener. Delete-all uses menu id 11: for browser history it shows
 * confirmation dialog 265 at once, while for parental controls history it first starts
 * PasswordCheckActivity with request code 11. onActivityResult reopens dialog 265, or for request
 * 10 shows progress dialog 263 and runs DeleteHistoryTask. After a passing result,
 * deleteAllEnabled stays true for this instance. The adapter's cursor is closed in onDestroy.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.theme.ThemeManager;
import com.pelsavio.tmmssuite.tracker.EventTracker;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.HashSet;

/**
 * WTP History/Logs support.
 * 
 */
public class WtpHistoryActivity extends SherlockListActivity {
    final static String TAG = LogTags.makeTag(WtpHistoryActivity.class);

    // 0: browser history, otherwise parental controls history
    int historyType = 0;
    HistoryAdapter adapter = null;
    /**
     * Integer list positions checked during selection mode; its size is the count shown in the
     * action mode title.
     */
    HashSet selectedItems = null;
    Handler handler = new Handler();

    /**
     * True from the start only for browser history; otherwise it is set once a password check
     * passes.
     */
    boolean deleteAllEnabled = false;

    private String trackerName = null;

    final void startPasswordCheck(int requestCode) {
        Intent intent = new Intent(this, PasswordCheckActivity.class);
        Bundle param = new Bundle();
        param.putInt("uninstall", 4);
        intent.putExtras(param);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The title count is read from the set right away, so a single selected row gives "1";
     * inSelectionMode lets the back key end this mode.
     */
    final void startSelectionMode() {
        actionMode = startActionMode(new HistorySelectionCallback(this));
        int count = selectedItems.size();
        String title = String.format(getString(R.string.selected), String.valueOf(count));
        actionMode.setTitle(title);
        inSelectionMode = true;
    }

    final void finishSelectionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean res = false;
        // Back ends the selection mode and the event is consumed, so the activity does not finish.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && inSelectionMode) {
            finishSelectionMode();
            res = true;
        } else {
            res = super.dispatchKeyEvent(event);
        }
        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult", "check resultCode" + String.valueOf(resultCode));
        // Request 13 with result 1 only grants delete permission and opens no dialog. Otherwise
        // result 100 is the passing code: request 10 deletes behind progress dialog 263, and
        // request 11 reopens confirmation dialog 265.
        if (requestCode == 13
                && resultCode == 1) {
            deleteAllEnabled = true;
        } else if (100 == resultCode) {
            switch (requestCode) {
            case 10:
                showDialog(263);
                DeleteHistoryTask ddt = new DeleteHistoryTask(this);
                ddt.execute();
                break;
            case 11:
                showDialog(265);
                break;
            }
            deleteAllEnabled = true;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable logo = ThemeManager.getInstance(getApplicationContext())
                .getDrawable("ico_action_bar_tball.png");
        getSupportActionBar().setIcon(logo);

        EventTracker.getInstance().activityCreated(this);

        setContentView(R.layout.wtp_history_detail);
        // A missing extra gives 0, browser history, for which delete-all needs no password.
        historyType = getIntent().getIntExtra("WtpHistoryType", 0);
        if (historyType == 0) {
            this.trackerName = "WtpHistoryActivity_wrs";
            getSupportActionBar().setTitle(R.string.wtp_log_title);
            deleteAllEnabled = true;
        } else {
            this.trackerName = "WtpHistoryActivity_pc";
            getSupportActionBar().setTitle(R.string.pc_log_title);
        }
        // The R.id.empty view is shown while the adapter has no rows.
        this.getListView().setEmptyView(findViewById(R.id.empty));
        adapter = new HistoryAdapter(this, this, R.layout.wtp_log_item);
        setListAdapter(adapter);
        getListView().setOnItemClickListener(adapter);
        getListView().setOnItemLongClickListener(adapter);
        selectedItems = new HashSet<Integer>();
    }

    @Override
    protected void onDestroy() {
        // Closed before super.onDestroy, and skipped when there is no cursor or it is already
        // closed.
        if (adapter != null && adapter.getCursor() != null && !adapter.getCursor().isClosed()) {
            adapter.getCursor().close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no rows the menu stays empty; onResume invalidates it, so the delete entry appears
        // or disappears with the count.
        if (adapter.getCount() > 0) {
            SubMenu sub1 = menu.addSubMenu(R.string.delete_all);
            sub1.add(0, 11, 0, R.string.delete_all);
            sub1.add(0, 12, 0, R.string.cancel);
            sub1.getItem().setIcon(R.drawable.btn_action_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
        adapter.onActivityResume();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == 11) {
            if (deleteAllEnabled) {
                showDialog(265);
            } else {
                startPasswordCheck(11);
            }
        } else if (item.getItemId() == 12) {
            finish();
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    ActionMode actionMode = null;
    boolean inSelectionMode = false;

    /**
     * Only id 265 (delete-all confirmation) and id 263 (non-cancelable progress while deleting)
     * are built; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 265:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.confirm)
                    .setMessage(R.string.all_history_delete)
                    .setPositiveButton(R.string.ok, new ConfirmHistoryListener(this))
                    .setNegativeButton(R.string.cancel, new CancelHistoryListener(this)).create();
            break;
        case 263:
            ProgressDialog progressAuto = new ProgressDialog(this);
            dialog = progressAuto;
            progressAuto.setMessage(getString(R.string.wait_deleting));
            progressAuto.setIndeterminate(true);
            progressAuto.setCancelable(false);
            break;
        }
        return dialog;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // trackerName is set in onCreate, which runs before onStart.
        EventTracker.getInstance().trackScreen(this.trackerName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventTracker.getInstance().activityStopped(this);
    }

}
