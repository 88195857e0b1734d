/*
 * Shows one editable list of URLs, either a block list or an approved list, for either web threat
 * protection or parental controls, as chosen by the "wtp_list_type" and "wtp_func_type" extras.
 * onCreate must run initViews before setupNavigation and setupList, because those two read
 * listType and funcType. setupList uses them to pick one of four DAO providers and hands it to a
 * BwListAdapter, which also acts as the item click and long-click listener. Adding, editing and
 * deleting go through managed dialogs that are built in onCreateDialog and refilled in
 * onPrepareDialog; the edit dialog reads the row at a selected position from the adapter's cursor.
 * For parental controls, delete-all first needs PasswordCheckActivity to return result 100, after
 * which deleteEnabled stays true for this instance.
 */
package com.pelsavio.tmmssuite.consumer.wtp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.theme.ThemeManager;
import com.pelsavio.tmmssuite.tracker.EventTracker;
import com.pelsavio.tmmssuite.wtp.dao.ApprovedListDao;
import com.pelsavio.tmmssuite.wtp.dao.BlockListDao;
import com.pelsavio.tmmssuite.wtp.dao.BwListProvider;
import com.pelsavio.tmmssuite.wtp.dao.SafeSurfApprovedListDao;
import com.pelsavio.tmmssuite.wtp.dao.SafeSurfBlockListDao;

import java.util.HashSet;

/**
 * Black/White List support.
 * 
 */
public class WtpBWListActivity extends SherlockFragmentActivity {
    private ListView listView;
    BwListAdapter adapter;
    RelativeLayout addItemLayout;

    // 1: web threat protection, otherwise parental controls
    private int funcType = 1;

    /**
     * Non-null only while a contextual selection bar is shown; finishSelectionMode sets it back to
     * null.
     */
    ActionMode actionMode = null;
    /**
     * Holds list positions as Integer, not row ids; the edit dialog moves the cursor to one of
     * these positions to read its row.
     */
    HashSet selectedItems = null;
    TextView addTextView;
    ImageView addImageView;
    // 1: black list, otherwise white list
    int listType = 1;
    /**
     * _ID of the row loaded into the edit dialog, set again each time that dialog is created or
     * prepared.
     */
    int selectedId;

    /**
     * Created with the no-argument constructor while the activity is being constructed, so posted
     * work runs on the thread that built the activity, the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Starts true only for web threat protection (funcType 1); otherwise it becomes true once
     * PasswordCheckActivity returns result code 100, and later delete-all requests skip the
     * password prompt.
     */
    boolean deleteEnabled = false;

    /**
     * Must run after setContentView, since it looks up views in the inflated layout; missing
     * extras leave both types at 1, the web threat protection block list. Multiple choice mode
     * lets several rows be checked at once.
     */
    private void initViews() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            listType = bundle.getInt(PARAM_LIST_TYPE, 1);
            funcType = bundle.getInt(PARAM_FUNC_TYPE, 1);
        }
        if (funcType == 1) {
            deleteEnabled = true;
        }
        listView = (ListView) findViewById(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        addItemLayout = (RelativeLayout) findViewById(R.id.rl_wtp_add_item);
        addItemLayout.setOnClickListener(new AddItemClickListener(this));
        addTextView = (TextView) findViewById(R.id.tv_wtp_add);
        addImageView = (ImageView) findViewById(R.id.iv_wtp_add);
        selectedItems = new HashSet<Integer>();
    }

    /**
     * The request code is a dialog id, so onActivityResult can open that same dialog once the
     * password check passes.
     */
    private void startPasswordCheck(int requestCode) {
        Intent intent = new Intent(this, PasswordCheckActivity.class);
        Bundle param = new Bundle();
        param.putInt("uninstall", 0);
        intent.putExtras(param);
        startActivityForResult(intent, requestCode);
    }

    private boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        } else if (url.trim().length() > 0 && !url.trim().matches("http://")) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the title with a drop-down spinner whose selections go to NavigationListener. Only
     * listType 2 selects the second spinner entry; any other value selects the first.
     */
    private void setupNavigation() {
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ArrayAdapter<CharSequence> mSpinnerAdapter = ArrayAdapter.createFromResource(
                getSupportActionBar().getThemedContext(), R.array.white_black_list,
                R.layout.sherlock_spinner_item);
        mSpinnerAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(mSpinnerAdapter, new NavigationListener(this));

        if (listType == 2) {
            getSupportActionBar().setSelectedNavigationItem(1);
        } else {
            getSupportActionBar().setSelectedNavigationItem(0);
        }
    }

    /**
     * Builds a new adapter for the current listType and funcType: listType 1 gives the block list
     * and any other value the approved list, while funcType 1 picks the SafeSurf DAO variants. The
     * adapter is registered as both the click and the long-click listener.
     */
    final void setupList() {
        BwListProvider provider = null;
        if (listType == 1) {
            // Black list;
            getSupportActionBar().setTitle(R.string.black_list);
            if (funcType == 1) {
                provider = new SafeSurfBlockListDao(this);
            } else {
                provider = new BlockListDao(this);
            }
        } else {
            // White list;
            getSupportActionBar().setTitle(R.string.white_list);

            if (funcType == 1) {
                provider = new SafeSurfApprovedListDao(this);
            } else {
                provider = new ApprovedListDao(this);
            }
        }
        adapter = new BwListAdapter(this, this, R.layout.wtp_bwlist_item, provider);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(adapter);
        listView.setOnItemClickListener(adapter);
    }

    /**
     * Greying out the add row and making it unclickable stops new items from being added while
     * rows are selected. inSelectionMode is set so that the back key ends this mode instead of
     * leaving the activity.
     */
    final void startSelectionMode() {
        actionMode = startActionMode(new SelectionCallback(this));
        addItemLayout.setClickable(false);
        addTextView.setTextColor(getResources().getColor(R.color.gray));
        addImageView.setBackgroundResource(R.drawable.ico_add_disabled);
        inSelectionMode = true;
        updateSelectionTitle();

    }

    /**
     * Fills R.string.selected with the size of the selection set, so three selected rows put "3"
     * into the title. Does nothing when no action mode is active.
     */
    final void updateSelectionTitle() {
        if (actionMode != null) {
            int count = selectedItems.size();

            String title = String.format(getString(R.string.selected), String.valueOf(count));
            actionMode.setTitle(title);
        }
    }

    /**
     * Setting actionMode to null makes repeated calls do nothing.
     */
    final void finishSelectionMode() {

        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

    }

    final void resetDialogFlag() {
        if (dialogShown) {
            dialogShown = false;
        }
    }

    /**
     * Static, so every instance of this activity in the process shares the flag and it outlives
     * recreation of the activity.
     */
    static boolean dialogShown = false;

    /**
     * Queues RefreshRunnable on the handler to run later instead of running it inline.
     */
    final void postRefresh() {
        if (handler != null) {
            handler.post(new RefreshRunnable(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable logo = ThemeManager.getInstance(getApplicationContext())
                .getDrawable("ico_action_bar_tball.png");
        getSupportActionBar().setIcon(logo);
        EventTracker.getInstance().activityCreated(this);
        setContentView(R.layout.wtp_bw_list);

        // Order matters: initViews reads the extras that setupNavigation and setupList depend on.
        initViews();
        setupNavigation();
        setupList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter's cursor for good once the activity is gone.
        closeCursor(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Built from the adapter's current count; onResume calls invalidateOptionsMenu, so the
        // menu is rebuilt whenever the list turns empty or non-empty.
        if (adapter.getCount() > 0) {
            SubMenu sub1 = menu.addSubMenu(R.string.delete_all);
            sub1.add(0, OPTION_DELETE_ALL, 0, R.string.delete_all);
            sub1.add(0, OPTION_CANCEL, 0, R.string.cancel);
            sub1.getItem().setIcon(R.drawable.btn_action_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            // should disable the first one;
            MenuItem menuItem = menu.add("");
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == OPTION_DELETE_ALL) {
            // Without earlier authorization, the password check is started with DIALOG_DELETE_ALL
            // as its request code, so the confirmation dialog opens once the check succeeds.
            if (deleteEnabled) {
                showDialog(DIALOG_DELETE_ALL);
            } else {
                startPasswordCheck(DIALOG_DELETE_ALL);
            }
        } else if (item.getItemId() == OPTION_CANCEL) {
            finish();
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    boolean inSelectionMode = false;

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
        // Only result code 100 counts as a pass; any other result, cancellation included, shows
        // nothing and leaves deleteEnabled unchanged. The request code names the dialog or action
        // to resume.
        if (100 == resultCode) {
            switch (requestCode) {
            case DIALOG_ADD_URL_EXCEPTION:
                showDialog(DIALOG_ADD_URL_EXCEPTION);
                break;
            case DIALOG_EDIT_URL_EXCEPTION:
                showDialog(DIALOG_EDIT_URL_EXCEPTION);
                finishSelectionMode();
                break;
            case DIALOG_RESET_TO_DEFAULT:
                // Reset shows the non-cancelable progress dialog first and then starts
                // DeleteAllTask.
                showDialog(DIALOG_DELETE_PROGRESSING);
                DeleteAllTask ddt = new DeleteAllTask(this);
                ddt.execute();
                break;
            case DIALOG_DELETE_ALL:
                showDialog(DIALOG_DELETE_ALL);
                break;

            }
            // Set after any passing result, even when the request code matches none of the cases.
            deleteEnabled = true;
        }
    }

    public void closeCursor(SimpleCursorAdapter adapter) {
        if (adapter != null) {
            Cursor cursor = adapter.getCursor();
            if (cursor != null) {
                Log.d("UICursorHelper", "CloseListViewCursor()");
                cursor.close();
            }
        }
    }

    /**
     * Unlike closeCursor, this leaves the cursor object in place instead of closing it; onStop
     * calls it.
     */
    public void deactivateCursor(SimpleCursorAdapter adapter) {
        if (adapter != null) {
            Cursor cursor = adapter.getCursor();
            if (cursor != null) {
                Log.d("UICursorHelper", "DeactivateListViewCursor()");
                cursor.deactivate();
            }
        }
    }

    /**
     * For managed dialogs this runs once per id; later showDialog calls reuse the built dialog and
     * only onPrepareDialog runs again, so the dialog fields are refilled there.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        LayoutInflater inflater = null;

        switch (id) {
        case DIALOG_ADD_URL_EXCEPTION:

            inflater = LayoutInflater.from(this);
            final View addView = inflater.inflate(R.layout.add_url_exception, null);
            final EditText nameET = (EditText) addView.findViewById(R.id.alitem_name);
            nameET.setText("");
            nameET.requestFocus();

            final EditText urlET = (EditText) addView.findViewById(R.id.alitem_url);
            urlET.setText("http://");

            dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.Add_URL))
                    .setView(addView)
                    .setPositiveButton(R.string.save, new SaveAddListener(this, addView))
                    .setNegativeButton(R.string.cancel, new CancelAddListener(this)).create();
            break;
        case DIALOG_EDIT_URL_EXCEPTION:
            inflater = LayoutInflater.from(this);
            final View editView = inflater.inflate(R.layout.add_url_exception, null);
            Cursor cursor = adapter.getCursor();

            // Loading a row needs at least one selected position; without one, no dialog is built
            // and null is returned.
            if (selectedItems != null && selectedItems.size() > 0) {
                String name = null;
                String url = null;
                // HashSet iteration order is undefined, so when several rows are selected any one
                // of them may be loaded; with the set {4} the cursor moves to row 4 and selectedId
                // takes that row's _ID.
                cursor.moveToPosition((Integer) selectedItems.iterator().next());
                selectedId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                name = cursor.getString(cursor.getColumnIndex("name"));
                url = cursor.getString(cursor.getColumnIndex("url"));
                EditText editNameET = (EditText) editView.findViewById(R.id.alitem_name);
                editNameET.setText(name);

                EditText editUrlET = (EditText) editView.findViewById(R.id.alitem_url);
                editUrlET.setText(url);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.Edit_URL))
                        .setView(editView)
                        .setPositiveButton(R.string.save, new SaveEditListener(this, editView))
                        .setNegativeButton(R.string.cancel, new CancelEditListener(this)).create();
            } else {
                Log.d("WTPBWListActivity", "Wrong in restoring managed dialogs.");
            }
            break;
        case DIALOG_DELETE_ALL:
            dialog = new AlertDialog.Builder(this).setTitle(R.string.confirm)
                    .setMessage(R.string.wtp_confirm_delete_all)
                    .setPositiveButton(R.string.ok, new ConfirmDeleteListener(this))
                    .setNegativeButton(R.string.cancel, new CancelDeleteListener(this)).create();
            break;

        // Indeterminate and not cancelable, so the user waits while DeleteAllTask runs.
        case DIALOG_DELETE_PROGRESSING:
            ProgressDialog progressAuto = new ProgressDialog(this);
            dialog = progressAuto;
            progressAuto.setMessage(getString(R.string.wait_deleting));
            progressAuto.setIndeterminate(true);
            progressAuto.setCancelable(false);
            break;
        default:
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
        case DIALOG_ADD_URL_EXCEPTION:
            final EditText nameET = (EditText) dialog.findViewById(R.id.alitem_name);
            nameET.setText("");
            nameET.requestFocus();

            final EditText urlET = (EditText) dialog.findViewById(R.id.alitem_url);
            urlET.setText("http://");

            break;
        // Reloads the row from the current selection, since the cached dialog still holds the row
        // it was built with.
        case DIALOG_EDIT_URL_EXCEPTION:
            Cursor editCursor = adapter.getCursor();
            editCursor.moveToPosition((Integer) selectedItems.iterator().next());
            selectedId = editCursor.getInt(editCursor.getColumnIndex(BaseColumns._ID));
            String name = editCursor.getString(editCursor.getColumnIndex("name"));
            String url = editCursor.getString(editCursor.getColumnIndex("url"));
            EditText nameET2 = (EditText) dialog.findViewById(R.id.alitem_name);
            nameET2.setText(name);

            EditText urlET2 = (EditText) dialog.findViewById(R.id.alitem_url);
            urlET2.setText(url);
            break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    final static String PARAM_LIST_TYPE = "wtp_list_type";
    final static String PARAM_FUNC_TYPE = "wtp_func_type";
    /**
     * Item ids for the delete-all submenu.
     */
    final static int OPTION_CANCEL = 12;
    final static int OPTION_DELETE_ALL = 11;

    /**
     * Dialog ids that also serve as request codes for PasswordCheckActivity, so one value both
     * starts the check and names the dialog to show afterwards.
     */
    final static int DIALOG_ADD_URL_EXCEPTION = 0x102;
    final static int DIALOG_EDIT_URL_EXCEPTION = 0x103;
    final static int DIALOG_RESET_TO_DEFAULT = 0x104;
    final static int DIALOG_DELETE_ALL = 0x105;

    static final int DIALOG_DELETE_PROGRESSING = 0x107;

    @Override
    protected void onStop() {
        super.onStop();
        deactivateCursor(adapter);

        EventTracker.getInstance().activityStopped(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("BWListActivity", "onStart()");
        adapter.onActivityStart();

        // listType 1 maps to the BLACK screen names and any other value to WHITE; funcType 1 picks
        // the WTP names and any other value the PC names.
        String trackerName = "";
        if (funcType == 1) {
            trackerName = listType == 1 ? "ApprovedListActivity_WTP_BLACK"
                    : "ApprovedListActivity_WTP_WHITE";
        } else {
            trackerName = listType == 1 ? "ApprovedListActivity_PC_BLACK"
                    : "ApprovedListActivity_PC_WHITE";
        }
        EventTracker.getInstance().trackScreen(trackerName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onActivityResume();
        // Rebuilds the options menu so the delete-all entry follows the current item count.
        invalidateOptionsMenu();
    }

}
