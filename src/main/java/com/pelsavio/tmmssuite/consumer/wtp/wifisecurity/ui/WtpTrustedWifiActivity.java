/*
 * Lists the trusted Wi-Fi entries stored through WtpDbHelper and lets the user delete some or all
 * of them. A cursor adapter renders each row with a checkbox, and the selection is kept as a set
 * of list positions shared by the adapter, the click handlers and the delete tasks. Deleting goes
 * through a confirmation dialog, a non-cancelable progress dialog and a background task; when the
 * task finishes it clears the selection, requeries the database and updates the empty view and
 * footer. The selection is cleared before the reload in onResume and after each deletion, because
 * stored positions only make sense for the cursor they were taken from.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.tracker.BaseSherlockListActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.HashSet;

public class WtpTrustedWifiActivity extends BaseSherlockListActivity {

  /**
   * Clears the whole table off the UI thread, then on the UI thread hides the progress dialog,
   * drops the selection, requeries and refreshes the empty state.
   */
  private class DeleteAllTask extends
          AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      adapter.deleteAllTrustedWifi();
      return null;
    }

    @SuppressLint("NewApi")
    protected void onDeleteAllDone(Void result){

      dismissDialog(DIALOG_PROGRESS);
      selectedPositions.clear();
      adapter.reloadCursor();
      updateEmptyState();

      Toast.makeText(getApplicationContext(), R.string.deleted, Toast.LENGTH_SHORT).show();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPostExecute(Void result) {
      onDeleteAllDone(result);
    }
  }

  /**
   * The adapter is also the list's item-click listener, and its cursor field holds the most recent
   * query result. Field initializers run after the super constructor, which receives a null
   * cursor, so the query result is applied in the constructor body.
   */
  private class TrustedWifiAdapter extends SimpleCursorAdapter implements AdapterView.OnItemClickListener {
    private Cursor cursor = WtpDbHelper.getWifiList(getApplicationContext());

    public TrustedWifiAdapter(Context context, int layoutResourceId) {
      // Empty from and to arrays mean no automatic column binding; bindView fills each row
      // instead.
      super(context, layoutResourceId, null, new String[]{}, new int[]{});

      applyStoredCursor();
    }

    /**
     * @pre cursor is created
     */
    public void applyStoredCursor(){
      // changeCursor swaps in the stored cursor and closes the previous one, so each reload
      // releases the old query.
      changeCursor(cursor);
    }

    public Cursor currentCursor(){
      return getCursor();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
      // The holder was attached in newView, so a recycled row reuses its looked-up views.
      ViewHolder holder = (ViewHolder)view.getTag();
      // The position is captured per binding so the listener below records the row this view
      // currently shows.
      final int position = cursor.getPosition();

      holder.tvWifiBSSID.setText(cursor.getString(cursor.getColumnIndex("WifiBSSID")));
      holder.tvWifiName.setText(cursor.getString(cursor.getColumnIndex("WifiName")));
      // The listener is replaced before setChecked runs, so the state change made while restoring
      // a recycled row is reported for this row's position rather than the row the view showed
      // earlier; that call only re-adds or re-removes the same position.
      holder.checkBoxSelected.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          Logger.debug(TAG, "onCheckedChanged position:" + position);
          if (isChecked)
            selectedPositions.add(position);
          else
            selectedPositions.remove(position);
        }
      });
      // autorestore check box state
      if (selectedPositions.contains(cursor.getPosition()))
        holder.checkBoxSelected.setChecked(true);
      else
        holder.checkBoxSelected.setChecked(false);
    }

    public void deleteAllTrustedWifi(){
      Logger.debug(TAG, "delete all trusted wifi from database");
      WtpDbHelper.clearWifi(getApplicationContext());
    }

    /**
     * Requeries and swaps the cursor, which makes the list rebind every visible row and so redraws
     * the checkboxes from selectedPositions.
     */
    public void reloadCursor(){
      cursor = WtpDbHelper.getWifiList(getApplicationContext());
      applyStoredCursor();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      View view = super.newView(context, cursor, parent);
      // One holder is created per inflated view; bindView relies on this tag being present.
      view.setTag(new ViewHolder(view));
      return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      Logger.debug(TAG, "onItemClick position:" + position);

      ViewHolder holder = (ViewHolder)view.getTag();
      if (holder != null) { // a real wifi item
        // Clicking a row toggles its position, e.g. a selection of {0, 2} becomes {2} after
        // clicking row 0; the reload then redraws the checkbox.
        if (selectedPositions.contains(position))
          selectedPositions.remove(position);
        else
          selectedPositions.add(position);

        reloadCursor();
      }
    }


  }

  private static final String TAG = LogTags.makeTag(WtpTrustedWifiActivity.class);

  /**
   * Distinct ids passed to showDialog; onCreateDialog switches on them to build each dialog.
   */
  private static final int DIALOG_PROGRESS = 263;
  private static final int DIALOG_CONFIRM_DELETE_SINGLE = 264;
  private static final int DIALOG_CONFIRM_DELETE_MULTI = 265;
  CheckBox checkboxSelectAllWifi;
  Button btnDelete;
  TextView empty;
  ListView list;
  RelativeLayout rlDeleteFooter;
  private TrustedWifiAdapter adapter = null;

  /**
   * Positions of checked rows in the current cursor; created in onCreate and read by bindView, the
   * click handlers and both delete tasks.
   */
  private HashSet<Integer> selectedPositions = null;

  /**
   * Uses the database row count rather than the adapter's, showing the delete footer only when at
   * least one entry exists and the empty text otherwise.
   */
  private void updateEmptyState() {

    if (WtpDbHelper.getWifiCount(this) == 0) {
        rlDeleteFooter.setVisibility(View.GONE);
        empty.setVisibility(View.VISIBLE);
    } else {
        rlDeleteFooter.setVisibility(View.VISIBLE);
        empty.setVisibility(View.GONE);
    }

    // An empty selection also unchecks select-all, so the box does not stay checked after a
    // deletion or resume has cleared the selection.
    if (selectedPositions.size() == 0) {
        checkboxSelectAllWifi.setChecked(false);
    }
  }

  @OnClick
  public void deleteTrustWifi() {

    // No dialog opens when nothing is selected; exactly one selection gets the singular wording,
    // two or more get the plural one.
    if (selectedPositions.size() == 1) {
      showDialog(DIALOG_CONFIRM_DELETE_SINGLE);
    } else if (selectedPositions.size() > 1) {
      showDialog(DIALOG_CONFIRM_DELETE_MULTI);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpTrustedWifiActivity");
    Logger.debug(TAG, "onCreate()");
    super.onCreate(savedInstanceState);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(false);
    setContentView(R.layout.wtp_wifi_detail);
    // Binding must follow setContentView because it looks views up in the inflated layout.
    ButterKnife.bind(this);

    ActivityUtil.setupActivity(this);

    getSupportActionBar().setTitle(R.string.white_list);
    adapter = new TrustedWifiAdapter(this, R.layout.wtp_wifi_item);
    setListAdapter(adapter);
    // The adapter handles row clicks itself by toggling the clicked position.
    getListView().setOnItemClickListener(adapter);

    selectedPositions = new HashSet<Integer>();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    switch (id) {
      case DIALOG_PROGRESS:
        // Non-cancelable, so back cannot dismiss it while a delete task runs; the tasks dismiss it
        // from onPostExecute.
        ProgressDialog pd = new ProgressDialog(this);
        dialog = pd;
        pd.setMessage(getString(R.string.wait_deleting));
        pd.setIndeterminate(true);
        pd.setCancelable(false);
        break;

      case DIALOG_CONFIRM_DELETE_SINGLE:
        dialog = new AlertDialog2.AlertDialogBuilder(this)
                .setTitle(R.string.wifi_trust_delete_single_title)
                .setMessage(R.string.wifi_trust_delete_single_desc)
                .setPositiveButton(R.string.advice_remove,
                        new DialogInterface.OnClickListener() {

                          @Override
                          public void onClick(DialogInterface dialog,
                                              int which) {
                            // The progress dialog is shown before the task starts, and the task's
                            // completion handler dismisses it on the UI thread.
                            showDialog(DIALOG_PROGRESS);
                            new DeleteSelectedTask().execute();
                          }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                          @Override
                          public void onClick(DialogInterface dialog,
                                              int which) {
                            // just cancel
                          }
                        }).create();
        break;

      case DIALOG_CONFIRM_DELETE_MULTI:
        dialog = new AlertDialog2.AlertDialogBuilder(this)
                .setTitle(R.string.wifi_trust_delete_plural_title)
                .setMessage(R.string.wifi_trust_delete_plural_desc)
                .setPositiveButton(R.string.advice_remove,
                        new DialogInterface.OnClickListener() {

                          @Override
                          public void onClick(DialogInterface dialog,
                                              int which) {
                            showDialog(DIALOG_PROGRESS);
                            // The whole table is cleared only when select-all is checked, more
                            // than one row is selected and every row is selected. Otherwise only
                            // the selected ids are deleted.
                            if (checkboxSelectAllWifi.isChecked() && (selectedPositions.size() > 1)
                                    && (selectedPositions.size() == adapter.getCount()))
                              new DeleteAllTask().execute();
                            else
                              new DeleteSelectedTask().execute();
                          }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                          @Override
                          public void onClick(DialogInterface dialog,
                                              int which) {
                            // just cancel
                          }
                        }).create();
        break;

      default:
        break;
    }
    return dialog;
  }

  @Override
  protected void onDestroy() {
    if (adapter != null) {
      // Closes only the cursor the adapter still holds; earlier ones were closed by changeCursor
      // during reloads.
      if (adapter.getCursor() != null && !adapter.getCursor().isClosed()) {
        adapter.getCursor().close();
      }
    }

    super.onDestroy();
  }

  @Override
  @SuppressLint("NewApi")
  public void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpTrustedWifiActivity");
    Logger.debug(TAG, "onResume()");
    super.onResume();

    // Requeries on every resume so rows added or removed elsewhere appear. Stored positions point
    // into the old cursor, so they are dropped before the reload.
    selectedPositions.clear();
    adapter.reloadCursor();
    updateEmptyState();
  }

  @Override
  protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpTrustedWifiActivity");
    super.onStart();


  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @OnClick
  public void selectAllTrustWifi() {

    if (checkboxSelectAllWifi.isChecked()) {
      // Selects positions 0 to count minus 1 from the database count; with 3 stored entries the
      // selection becomes {0, 1, 2}. Unchecking clears it, and the reload redraws every checkbox.
      int count = WtpDbHelper.getWifiCount(this);
      for (int i = 0; i < count; i++) {
        selectedPositions.add(i);
      }
    } else {
      selectedPositions.clear();
    }

    adapter.reloadCursor();
  }

  private class DeleteSelectedTask extends
          AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      // Translates positions into database ids before deleting anything, reusing the array: with
      // selection {0, 2}, idArr starts as [0, 2] and each slot is overwritten with the _id of the
      // row at that position. HashSet order is unspecified, which does not matter since every
      // collected id is deleted.
      if (selectedPositions.size() > 0) {
        Integer[] idArr = new Integer[selectedPositions.size()];
        idArr = selectedPositions.toArray(idArr);

        Cursor c = adapter.currentCursor();

        for (int i = 0; i < selectedPositions.size(); i++) {
          c.moveToPosition(idArr[i]);
          idArr[i] = c.getInt(c.getColumnIndex("_id"));
        }

        // remove the corresponding items from db
        for (int i = 0; i < idArr.length; i++) {
          WtpDbHelper.deleteWifiById(WtpTrustedWifiActivity.this.getApplicationContext(), idArr[i]);
        }
      }
      return null;
    }

    @SuppressLint("NewApi")
    protected void onDeleteSelectedDone(Void result) {
      // Same completion steps as the clear-all task: the selection is dropped before the requery
      // because its positions referred to rows that were just deleted.
      dismissDialog(DIALOG_PROGRESS);
      selectedPositions.clear();
      adapter.reloadCursor();
      updateEmptyState();

      Toast.makeText(getApplicationContext(), R.string.deleted, Toast.LENGTH_SHORT).show();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onPostExecute(Void result) {
      onDeleteSelectedDone(result);
    }

  }

  /**
   * Cached views of one list row, filled by ButterKnife from the row's ids; newView creates one
   * per inflated row.
   */
  class ViewHolder {

    TextView tvWifiBSSID;

    TextView tvWifiName;

    CheckBox checkBoxSelected;

    public ViewHolder(View v) {
      ButterKnife.bind(this, v);
    }
  }
}
