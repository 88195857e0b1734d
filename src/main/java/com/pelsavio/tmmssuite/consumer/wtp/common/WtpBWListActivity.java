/*
 * Shows one stored list of URLs (a block list or an allow list) and lets the user add, edit,
 * delete selected or delete every entry. The intent extras pick the list and the function type,
 * and refreshList builds a cursor adapter over the matching table; every change goes through
 * adapter.source and is followed by adapter.refresh. A long press starts an action mode whose
 * selection is a set of cursor positions, shared by the adapter, the dialogs and the delete task.
 * Unless dialogMode is set, each action first opens a password check and resumes in
 * onActivityResult, where the request code doubles as the dialog id. Deletes run in AsyncTasks
 * behind a progress dialog.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.wtp.model.UrlRecord;
import com.pelsavio.tmmssuite.wtp.dao.PcBlackTable;
import com.pelsavio.tmmssuite.wtp.dao.PcWhiteTable;
import com.pelsavio.tmmssuite.wtp.dao.UrlListTable;
import com.pelsavio.tmmssuite.wtp.dao.WtpBlackTable;
import com.pelsavio.tmmssuite.wtp.dao.WtpWhiteTable;
import com.pelsavio.uicomponent.AlertDialog2.AlertDialogBuilder;

import java.util.HashSet;

/**
 * Hosts the list, its selection mode and the managed dialogs; the cursor is reloaded in onStart,
 * deactivated in onStop and closed in onDestroy.
 */
@SuppressLint("NewApi")
public class WtpBWListActivity extends TrackedActivity {
    /**
     * Navigation position 0 maps to the block list and any other position to the allow list.
     */
    private static final int LIST_TYPE_BLACK = 1;
    private static final int LIST_TYPE_WHITE = 2;
    /**
     * Any other function type chooses the Pc tables and puts password checks in front of the
     * actions.
     */
    private static final int FUNC_TYPE_WTP = 1;

    private static final int MENUITEM_DELETE_SELECTED = 10;
    private static final int MENUITEM_DELETE_ALL = 11;
    private static final int MENUITEM_ACTIONBAR_CANCEL = 12;
    private static final int MENUITEM_EDIT_SELECTED = 16;

    /**
     * DIALOG_ADD_URL, DIALOG_EDIT_EXCEPTION and DIALOG_WARNING are also used as password-check
     * request codes, so onActivityResult can reopen the same dialog; REQUEST_DELETE_SELECTED is
     * only a request code.
     */
    private static final int DIALOG_ADD_URL = 258;
    private static final int DIALOG_EDIT_EXCEPTION = 259;
    private static final int REQUEST_DELETE_SELECTED = 260;
    private static final int DIALOG_WARNING = 261;
    private static final int DIALOG_PROGRESS = 263;

    // result code returned by the password check on success
    private static final int RESULT_PASSWORD_OK = 100;

    private ListView listView;
    private BwListAdapter adapter;

    /**
     * Holds cursor positions, not row ids, so it stays valid only until the cursor is reloaded
     * with different rows.
     */
    private HashSet<Integer> selectedPositions = null;
    private ActionMode actionMode = null;
    private RelativeLayout addItemLayout;
    private TextView addText;
    private ImageView addIcon;
    /**
     * Row id of the entry being edited; it is set when the edit dialog is built or prepared and
     * read by its save button.
     */
    private int selectedId;

    private int listType = LIST_TYPE_BLACK;
    private int funcType = FUNC_TYPE_WTP;

    /**
     * Static, so the value is shared by every instance of this activity; it is set after each
     * change and cleared by adapter.refresh.
     */
    private static boolean listChanged = false;
    /**
     * When true, actions open their dialogs directly; it starts true for the WTP function type and
     * becomes true after the first successful password check.
     */
    private boolean dialogMode = false;
    private boolean inSelection = false;

    /**
     * Created on the thread that builds the activity, so posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();

    private void initViews() {
        // get list and function type
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            listType = extras.getInt("wtp_list_type", LIST_TYPE_BLACK);
            funcType = extras.getInt("wtp_func_type", FUNC_TYPE_WTP);
        }

        // Only the WTP function type skips the password check from the start.
        if (funcType == FUNC_TYPE_WTP) {
            dialogMode = true;
        }

        listView = (ListView) findViewById(android.R.id.list);
        // Highlighting is drawn by bindView from selectedPositions, not from the ListView's own
        // checked state.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        addItemLayout = (RelativeLayout) this.findViewById(R.id.rl_wtp_add_item);
        addItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogMode) {
                    showDialog(DIALOG_ADD_URL);
                }
                else {
                    startPasswordCheck(DIALOG_ADD_URL);
                }
            }
        });

        addText = (TextView) this.findViewById(R.id.tv_wtp_add);
        addIcon = (ImageView) this.findViewById(R.id.iv_wtp_add);

        // Must exist before any click, dialog or adapter bind reads it.
        selectedPositions = new HashSet<Integer>();
    }

    private void startPasswordCheck(int reqCode) {
        Intent intent = new Intent(this, PasswordCheckActivity.class);
        Bundle extras = new Bundle();
        // Passes uninstall as 0 to the password screen; reqCode comes back in onActivityResult,
        // where result code 100 reopens the matching action.
        extras.putInt("uninstall", 0);
        intent.putExtras(extras);
        this.startActivityForResult(intent, reqCode);
    }

    private boolean isValidUrl(String url) {
        boolean valid = !(null == url || 0 >= url.trim().length() || url.trim()
                .matches("http://"));

        return valid;
    }

    private String stripScheme(String ur) {
        if (!TextUtils.isEmpty(ur)) {
            String url = ur.toLowerCase();
            int index = url.lastIndexOf("://");
            if (index > 0 && url.startsWith("http")) {
                ur = ur.substring(index + 3);
            }
            return ur;
        }
        return ur;
    }

    /**
     * Replaces the title with a drop-down of two entries from R.array.white_black_list; choosing
     * one switches listType and rebuilds the adapter.
     */
    private void setupNavigation() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                getSupportActionBar().getThemedContext(), R.array.white_black_list,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        getSupportActionBar()
                .setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {

                    @Override
                    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                        if (itemPosition == 0) {
                            listType = LIST_TYPE_BLACK;
                        }
                        else {
                            listType = LIST_TYPE_WHITE;
                        }

                        refreshList();
                        invalidateOptionsMenu();

                        // Returns false, so the event is reported as not handled even though the
                        // list has already been switched.
                        return false;
                    }
                });

        // Preselects the drop-down entry that matches the list type read from the intent.
        if (listType == LIST_TYPE_WHITE) {
            getSupportActionBar().setSelectedNavigationItem(1);
        }
        else {
            getSupportActionBar().setSelectedNavigationItem(0);
        }
    }

    private String addHttpPrefix(String url) {
        if (url == null || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            url = "http(s)://" + url;
        }

        return url;
    }

    /**
     * Picks one of four tables from listType × funcType, sets the matching title and replaces the
     * adapter; the adapter also serves as the click and long-click listener.
     */
    private void refreshList() {
        UrlListTable urlTable = null;

        if (listType == LIST_TYPE_BLACK) {
            getSupportActionBar().setTitle(R.string.black_list);

            if (funcType == FUNC_TYPE_WTP) {
                urlTable = new WtpBlackTable(this);
            }
            else {
                urlTable = new PcBlackTable(this);
            }
        }
        else {
            getSupportActionBar().setTitle(R.string.white_list);

            if (funcType == FUNC_TYPE_WTP) {
                urlTable = new WtpWhiteTable(this);
            }
            else {
                urlTable = new PcWhiteTable(this);
            }
        }

        adapter = new BwListAdapter(this, R.layout.wtp_bwlist_item, urlTable);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(adapter);
        listView.setOnItemClickListener(adapter);
    }

    private String buildWildcardUrl(String url) {
        String newUrl = url;

        try {
            if (newUrl.endsWith("/")) {
                newUrl = newUrl + "*";
            }
            else if (!url.contains("*")) {
                int index = url.indexOf("//");

                // With no "//", index becomes -2, so the substring below starts at 0 and the whole
                // text is searched for a path slash.
                if (index < 0) {
                    index = -2;
                }

                if (!url.substring(index + 2).contains("/")) {
                    newUrl = newUrl + "/*";
                }
            }

            if (newUrl.contains("//www.") || newUrl.startsWith("www.")) {
                // replaceFirst takes a regular expression, so the "." in the pattern matches any
                // character.
                newUrl = newUrl.replaceFirst("www.", "*.");
            }

            if (newUrl.contains("//m.") || newUrl.startsWith("m.")) {
                newUrl = newUrl.replaceFirst("m.", "*.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.warn("assistUrl: " + newUrl);
        return newUrl;
    }

    /**
     * Greys out and disables the add row while rows are selected; onDestroyActionMode restores it.
     */
    private void startSelectionMode() {
        actionMode = startActionMode(new SelectionCallback());
        addItemLayout.setClickable(false);
        addText.setTextColor(getResources().getColor(R.color.gray));
        addIcon.setBackgroundResource(R.drawable.ico_add_disabled);

        inSelection = true;

        updateSelectionTitle();
    }

    private void updateSelectionTitle() {
        if (actionMode != null) {
            int selectedCount = selectedPositions.size();
            // The selected count is formatted into the R.string.selected pattern, so three
            // selected rows give "3" in the title.
            String titleStr = String.format(getString(R.string.selected),
                    String.valueOf(selectedCount));
            actionMode.setTitle(titleStr);
        }
    }

    /**
     * actionMode.finish leads to onDestroyActionMode, which clears selectedPositions and reloads
     * the cursor.
     */
    private void finishSelectionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    private void clearListChanged() {
        if (listChanged)
            listChanged = false;
    }

    /**
     * Posts the refresh to the handler, so the cursor is reloaded after the current click has been
     * handled.
     */
    private void notifyAdapterChanged() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.refresh();
                }
            });
        }
    }

    /**
     * Deactivates the adapter's current cursor while the activity is stopped; onStart's
     * reloadCursor replaces it.
     */
    public void deactivateCursor(SimpleCursorAdapter list) {
        if (list != null) {
            Cursor cursor = list.getCursor();
            if (null != cursor) {
                Logger.debug("UICursorHelper", "DeactivateListViewCursor()");
                cursor.deactivate();
            }
        }
    }

    /**
     * Called from onDestroy to release the adapter's last cursor.
     */
    public void closeCursor(SimpleCursorAdapter list) {
        if (list != null) {
            Cursor cursor = list.getCursor();
            if (null != cursor) {
                Logger.debug("UICursorHelper", "CloseListViewCursor()");
                cursor.close();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // During selection, Back ends selection mode instead of leaving; both the key-down and the
        // key-up event are consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && inSelection) {
            finishSelectionMode();

            return true;
        }
        else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("onActivityResult", "check resultCode" + String.valueOf(resultCode));
        // 100 is the password check's success code; any other result code leaves every dialog
        // closed.
        if (RESULT_PASSWORD_OK == resultCode) {
            switch (requestCode) {
                case DIALOG_ADD_URL:
                    showDialog(DIALOG_ADD_URL);
                    break;
                case DIALOG_EDIT_EXCEPTION:
                    showDialog(DIALOG_EDIT_EXCEPTION);
                    finishSelectionMode();
                    break;
                case REQUEST_DELETE_SELECTED:
                    showDialog(DIALOG_PROGRESS);
                    new DeleteSelectedTask().execute();
                    break;
                case DIALOG_WARNING:
                    showDialog(DIALOG_WARNING);
                    break;
                default:
                    break;

            }
            // After one successful check, later actions in this activity skip the password screen.
            dialogMode = true;
        }
        // A tap outside selection mode adds a position before the password check; it is dropped
        // here, whether or not the check passed.
        if (requestCode == DIALOG_EDIT_EXCEPTION && !inSelection) {
            selectedPositions.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(WtpBWListActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wtp_bw_list);

        // initViews must come first: it reads the extras and finds the ListView that refreshList
        // fills. refreshList must run before onResume and onCreateOptionsMenu use the adapter.
        initViews();
        setupNavigation();
        refreshList();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Non-cancellable, so it stays until the delete task's onPostExecute dismisses it.
            case DIALOG_PROGRESS:
                ProgressDialog progressDlg = new ProgressDialog(this);
                dialog = progressDlg;
                progressDlg.setMessage(getString(R.string.wait_deleting));
                progressDlg.setIndeterminate(true);
                progressDlg.setCancelable(false);
                break;
            case DIALOG_ADD_URL:
                final LayoutInflater factory = LayoutInflater.from(this);
                final View view = factory.inflate(R.layout.add_url_exception, null);

                EditText nameEdit = (EditText) view.findViewById(R.id.alitem_name);
                nameEdit.setText("");
                nameEdit.requestFocus();
                EditText urlEdit = (EditText) view.findViewById(R.id.alitem_url);
                // The URL field starts with "http(s)://"; stripScheme removes it on save, and
                // isValidUrl rejects what remains if it is blank.
                urlEdit.setText("http(s)://");

                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this);
                dialog = dialogBuilder
                        .setTitle(getString(R.string.Add_URL))
                        .setView(view)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String name = ((EditText) view.findViewById(R.id.alitem_name))
                                        .getText().toString();
                                String url = ((EditText) view.findViewById(R.id.alitem_url))
                                        .getText().toString().trim();

                                if (0 >= name.length()) {
                                    name = "";
                                }

                                if (0 >= url.length()) {
                                    url = "";
                                }

                                url = stripScheme(url);

                                // Begin valid check
                                if (!isValidUrl(url)) {
                                    Toast.makeText(getApplicationContext(), R.string.Invalid_URL,
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }

                                boolean status1 = adapter.source.insertEntry(url, name);
                                boolean status2 = adapter.source.insertEntry(buildWildcardUrl(url),
                                        name);
                                if (status1 || status2) {
                                    listChanged = true;

                                    adapter.refresh();
                                    invalidateOptionsMenu();

                                    // The WTP function type adds without a confirming toast; the
                                    // other type reports a blocked or approved URL.
                                    if (funcType != FUNC_TYPE_WTP) {
                                        String message = getString(R.string.wtp_url_blocked_added);
                                        if (listType != LIST_TYPE_BLACK) {
                                            message = getString(R.string.wtp_url_approved_added);
                                        }

                                        Toast.makeText(getApplicationContext(), message,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.add_exception_failed, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).create();
                break;
            case DIALOG_EDIT_EXCEPTION:
                final LayoutInflater edit_factory = LayoutInflater.from(this);
                final View edit_layout = edit_factory.inflate(R.layout.add_url_exception, null);

                // Managed dialogs are built once; later openings refill the fields in
                // onPrepareDialog.
                final Cursor cursor = adapter.getCursor();

                // With an empty selection no edit dialog is built, and null is returned.
                if (selectedPositions == null || selectedPositions.size() <= 0) {
                    Logger.debug("WTPBWListActivity", "Wrong in restoring managed dialogs.");
                    break;
                }
                // we show dialogs only when there is only one row been
                // selected.
                cursor.moveToPosition(selectedPositions.iterator().next());
                // Uses the first position in the set; the edit item is offered only when exactly
                // one row is selected, and a tap adds a single position.
                final int index0 = cursor.getColumnIndex("_id");
                selectedId = cursor.getInt(index0);
                final int index = cursor.getColumnIndex("name");
                final String name = cursor.getString(index);
                final int index1 = cursor.getColumnIndex("url");
                final String url = cursor.getString(index1);

                ((EditText) edit_layout.findViewById(R.id.alitem_name)).setText(name);
                ((EditText) edit_layout.findViewById(R.id.alitem_url)).setText(addHttpPrefix(url));

                AlertDialogBuilder dialogEditBuilder = new AlertDialogBuilder(this);
                dialog = dialogEditBuilder
                        .setTitle(getString(R.string.Edit_URL))
                        .setView(edit_layout)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String name = ((EditText) edit_layout.findViewById(R.id.alitem_name))
                                        .getText().toString();
                                // Unlike the add dialog, the URL is not trimmed before the scheme
                                // is stripped and the text is checked.
                                String url = ((EditText) edit_layout.findViewById(R.id.alitem_url))
                                        .getText().toString();

                                if (0 >= name.length()) {
                                    name = "";
                                }

                                if (0 >= url.length()) {
                                    url = "";
                                }

                                url = stripScheme(url);

                                // Begin valid check
                                if (!isValidUrl(url)) {
                                    Toast.makeText(getApplicationContext(), R.string.Invalid_URL,
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // Updates the row by the id read when the dialog was built or
                                // prepared, not by its position.
                                if (adapter.source.updateById(selectedId, url, name)) {
                                    listChanged = true;

                                    adapter.refresh();
                                    Toast.makeText(getApplicationContext(),
                                            R.string.wtp_url_edited, Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.add_exception_failed, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        }).create();
                break;

            case DIALOG_WARNING:
                // Confirms deleting every entry; OK shows the progress dialog and then starts
                // DeleteAllTask.
                dialog = new AlertDialogBuilder(this).setTitle(R.string.confirm)
                        .setMessage(R.string.wtp_confirm_delete_all)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showDialog(DIALOG_PROGRESS);
                                new DeleteAllTask().execute();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
                break;
            default:
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With rows, shows a delete-all submenu with a confirm and a cancel entry; when the list
        // is empty, a disabled item with an empty title is added instead.
        if (adapter.getCount() > 0) {
            SubMenu deleteAllMenu = menu.addSubMenu(R.string.delete_all);
            deleteAllMenu.add(0, MENUITEM_DELETE_ALL, 0, R.string.delete_all);
            deleteAllMenu.add(0, MENUITEM_ACTIONBAR_CANCEL, 0, R.string.cancel);
            deleteAllMenu.getItem().setIcon(R.drawable.btn_action_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        else {
            MenuItem deleteAllMenuItem = menu.add("");
            deleteAllMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            deleteAllMenuItem.setEnabled(false);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeCursor(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Delete-all opens the confirmation directly in dialogMode; otherwise it first runs a
        // password check whose request code is DIALOG_WARNING.
        if (item.getItemId() == MENUITEM_DELETE_ALL) {
            if (dialogMode) {
                showDialog(DIALOG_WARNING);
            }
            else {
                startPasswordCheck(DIALOG_WARNING);
            }
        }
        else if (item.getItemId() == MENUITEM_ACTIONBAR_CANCEL) {
            // This cancel belongs to the options menu and leaves the activity.
            ActivityUtil.finishActivity(this);
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case DIALOG_ADD_URL:
                // reset the text view.
                ((EditText) dialog.findViewById(R.id.alitem_name)).setText("");
                ((EditText) dialog.findViewById(R.id.alitem_name)).requestFocus();
                ((EditText) dialog.findViewById(R.id.alitem_url)).setText("http(s)://");
                break;

            // Refills the reused edit dialog with the row at the selected position and updates
            // selectedId before the dialog is shown again.
            case DIALOG_EDIT_EXCEPTION:
                final Cursor cursor = adapter.getCursor();

                cursor.moveToPosition(selectedPositions.iterator().next());
                final int index0 = cursor.getColumnIndex("_id");
                selectedId = cursor.getInt(index0);
                final int index = cursor.getColumnIndex("name");
                final String name = cursor.getString(index);
                final int index1 = cursor.getColumnIndex("url");
                final String url = cursor.getString(index1);

                ((EditText) dialog.findViewById(R.id.alitem_name)).setText(name);
                ((EditText) dialog.findViewById(R.id.alitem_url)).setText(addHttpPrefix(url));
                break;

            default:
                break;
        }

        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(WtpBWListActivity.class.getName());
        super.onResume();

        // Reloads the rows and rebuilds the menu, so the delete-all item tracks whether the list
        // is empty.
        adapter.refresh();
        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(WtpBWListActivity.class.getName());
        super.onStart();

        Logger.debug("BWListActivity", "onStart()");

        // Requeries the table, since onStop deactivated the previous cursor.
        adapter.reloadCursor();
    }

    @Override
    protected void onStop() {
        super.onStop();

        deactivateCursor(adapter);
    }

    /**
     * Runs the action bar shown during selection: delete acts on every selected row, and edit is
     * offered only when one row is selected.
     */
    protected class SelectionCallback implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case MENUITEM_DELETE_SELECTED:
                    // Delete runs at once in dialogMode; otherwise REQUEST_DELETE_SELECTED sends
                    // it through the password check first.
                    if (dialogMode) {
                        showDialog(DIALOG_PROGRESS);
                        new DeleteSelectedTask().execute();
                    }
                    else {
                        startPasswordCheck(REQUEST_DELETE_SELECTED);
                    }
                    break;
                case MENUITEM_EDIT_SELECTED: {
                    if (dialogMode) {
                        showDialog(DIALOG_EDIT_EXCEPTION);
                        // The dialog has already read the position in onCreateDialog or
                        // onPrepareDialog, so ending selection, which clears the set, is safe
                        // here.
                        finishSelectionMode();
                    }
                    else {
                        startPasswordCheck(DIALOG_EDIT_EXCEPTION);
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            SubMenu deleteSelectedMenu = menu.addSubMenu(R.string.delete);
            deleteSelectedMenu.add(0, MENUITEM_DELETE_SELECTED, 0, R.string.delete);
            deleteSelectedMenu.add(0, MENUITEM_ACTIONBAR_CANCEL, 0, R.string.cancel);
            deleteSelectedMenu.getItem().setIcon(R.drawable.btn_action_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the action mode in any way drops the selection and restores the add row; the
            // reload also redraws the rows without highlight.
            selectedPositions.clear();
            addItemLayout.setClickable(true);
            addText.setTextColor(getResources().getColor(R.color.charcoal));
            addIcon.setBackgroundResource(R.drawable.ico_add);
            adapter.reloadCursor();

            inSelection = false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Adds or removes the edit item on each invalidate, so it exists only while exactly
            // one row is selected.
            if (selectedPositions.size() == 1) {
                if (menu.findItem(MENUITEM_EDIT_SELECTED) == null) {
                    MenuItem menuItem = menu.add(0, MENUITEM_EDIT_SELECTED, 0, R.string.edit);
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
            else {
                if (menu.findItem(MENUITEM_EDIT_SELECTED) != null) {
                    menu.removeItem(MENUITEM_EDIT_SELECTED);
                }
            }
            return true;
        }
    }

    /**
     * Cursor adapter over the chosen table that also handles taps and long presses; it binds rows
     * itself through a ViewHolder.
     */
    private class BwListAdapter extends SimpleCursorAdapter implements
            AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        protected UrlListTable source;

        public BwListAdapter(Context ctx, int layoutId, UrlListTable table) {
            // Starts with no cursor and empty column mappings, so SimpleCursorAdapter binds
            // nothing on its own; bindView fills the rows.
            super(ctx, layoutId, null, new String[0], new int[0]);

            source = table;
            reloadCursor();
        }

        public void reloadCursor() {
            // changeCursor swaps in the new query result and closes the previous cursor.
            changeCursor(source.queryAll());
        }

        /**
         * Requeries, redraws the list and clears the listChanged flag.
         */
        public void refresh() {
            reloadCursor();

            notifyDataSetChanged();

            clearListChanged();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            ViewHolder holder = (ViewHolder) view.getTag();

            // Each bound row is read from the cursor at its current position into a UrlRecord.
            UrlRecord record = new UrlRecord(cursor);

            holder.urlView.setText(addHttpPrefix(record.url));
            holder.nameView.setText(record.name);
            holder.id = record.rowId;

            // Rows are highlighted by cursor position, the same key that selectedPositions uses.
            if (WtpBWListActivity.this.selectedPositions.contains(cursor.getPosition())) {
                view.setBackgroundResource(R.drawable.list_selector_background);
            }
            else {
                view.setBackgroundColor(WtpBWListActivity.this.getResources().getColor(
                        android.R.color.transparent));
            }
        }

        /**
         * Looks up the two text views once per row view and keeps them in its tag for bindView.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = super.newView(context, cursor, parent);

            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.exception_name);
            holder.urlView = (TextView) view.findViewById(R.id.exception_url);

            view.setTag(holder);

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
            // A plain tap outside selection mode edits that row: the position is held only until
            // showDialog has read it.
            if (!inSelection) {
                selectedPositions.add(position);
                if (dialogMode) {
                    showDialog(DIALOG_EDIT_EXCEPTION);
                    selectedPositions.clear();
                }
                else {
                    startPasswordCheck(DIALOG_EDIT_EXCEPTION);
                }
            }
            else {
                // In selection mode a tap toggles the row; removing the last selected row ends
                // selection mode.
                if (selectedPositions.contains(position)) {
                    // HashSet has only remove(Object), so position is boxed and removed as a
                    // value, not as an index.
                    selectedPositions.remove(position);
                    if (selectedPositions.size() <= 0) {
                        finishSelectionMode();
                    }
                    else if (actionMode != null) {
                        updateSelectionTitle();

                        actionMode.invalidate();
                    }
                    notifyAdapterChanged();
                }
                else {
                    // A new row is added only while an action mode exists.
                    if (actionMode != null) {
                        selectedPositions.add(position);

                        actionMode.invalidate();

                        updateSelectionTitle();

                        notifyAdapterChanged();
                    }
                }
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) {
            // A long press on a row that is already selected changes nothing; true is returned
            // either way, so no tap follows.
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position);

                // The first selected row starts the action mode, which sets actionMode before the
                // invalidate below.
                if (selectedPositions.size() == 1) {
                    startSelectionMode();
                }

                updateSelectionTitle();

                notifyAdapterChanged();

                actionMode.invalidate();
            }

            return true;
        }
    }

    /**
     * Caches the row's text views; id holds the bound row id.
     */
    private class ViewHolder {
        TextView urlView;
        TextView nameView;
        int id;
    }

    /**
     * Deletes every row of the current table on a worker thread, then refreshes the list and menu
     * on the UI thread.
     */
    private class DeleteAllTask extends AsyncTask<Void, Void, Void> {

        protected Void deleteAll(Void... params) {
            // Runs in doInBackground, off the UI thread.
            adapter.source.deleteAll();

            return null;
        }

        protected void onDeleteAllDone(Void results) {
            // Runs in onPostExecute on the UI thread; it closes the progress dialog shown before
            // the task started.
            dismissDialog(DIALOG_PROGRESS);

            listChanged = true;

            adapter.refresh();
            invalidateOptionsMenu();

            Toast.makeText(WtpBWListActivity.this, R.string.deleted_item, Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return deleteAll(arg0);
        }

        @Override
        protected void onPostExecute(Void arg0) {
            onDeleteAllDone(arg0);
        };
    }

    private class DeleteSelectedTask extends AsyncTask<Void, Void, Void> {
        /**
         * Row ids collected in onPreExecute, one slot per selected position.
         */
        private int[] pos2;

        @Override
        protected void onPreExecute() {
            // Positions are first turned into row ids here, on the UI thread, before the refresh
            // in onResume (right after a password check) can close the adapter's cursor; the
            // deletes run in a second pass, because deleting rows while still walking the cursor
            // would shift the positions that follow.
            Integer[] pos1 = new Integer[selectedPositions.size()];
            pos2 = new int[selectedPositions.size()];
            Integer[] pos3 = selectedPositions.toArray(pos1);
            Cursor cur = adapter.getCursor();
            boolean isSucceed = true;
            int columnIndex = -1;

            for (int i = 0; i < pos3.length; i++) {
                // If a position can no longer be reached, its slot keeps the default 0.
                isSucceed = cur.moveToPosition(pos3[i]);
                Logger.debug("TMMS", "isSucceed to move position:" + isSucceed);
                if (isSucceed) {
                    columnIndex = cur.getColumnIndex("_id");
                    pos2[i] = cur.getInt(columnIndex);
                }
            }
        }

        protected Void deleteSelected(Void... params) {
            // Runs on a background thread with the row ids gathered in onPreExecute;
            // finishSelectionMode, which clears the set through onDestroyActionMode, is only
            // called after the delete has finished.
            UrlListTable table = adapter.source;
            if (table != null) {
                try {
                    // One deleteById call per slot; any exception stops the rest of the loop and
                    // is only printed.
                    for (int i = 0; i < pos2.length; ++i) {
                        table.deleteById(pos2[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        /**
         * Refreshes first, then ends selection mode and rebuilds the menu, so the delete-all item
         * matches the new row count.
         */
        protected void onDeleteSelectedDone(Void results) {
            dismissDialog(DIALOG_PROGRESS);

            listChanged = true;

            adapter.refresh();
            finishSelectionMode();
            invalidateOptionsMenu();

            Toast.makeText(WtpBWListActivity.this, R.string.deleted_item, Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return deleteSelected(arg0);
        }

        @Override
        protected void onPostExecute(Void arg0) {
            onDeleteSelectedDone(arg0);
        };

    }

}
