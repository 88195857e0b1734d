/*
 * Shows one type of web-threat log as a list read from WtpDbHelper, and lets the user open a row,
 * multi-select rows for deletion, or delete every row of that type. The type comes from the
 * "WtpHistoryType" intent extra. HistoryAdapter owns the cursor and is both click listener and
 * long-click listener; a long click starts an ActionMode whose title tracks the size of
 * selectedPositions, and each selection change posts a cursor reload so rows rebind with the right
 * background. Deletions run in AsyncTasks behind progress dialog 263, and while pwdChecked is
 * false only after PasswordCheckActivity returns result code 100, with the request code naming
 * which delete to resume.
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
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.DateFormatter;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.tracker.BaseSherlockListActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;
import com.pelsavio.uicomponent.AlertDialog2.AlertDialogBuilder;

import java.sql.Date;
import java.util.HashSet;

public class WtpHistoryActivity extends BaseSherlockListActivity {
	private static final String TAG = LogTags.makeTag(WtpHistoryActivity.class);

	/**
	 * 0 is the default when the extra is absent; onCreate treats 0 as one log source and any other
	 * value as the other.
	 */
	private int historyType = 0;
	private HistoryAdapter adapter = null;
	/**
	 * Holds list positions of the selected rows, not row ids; DeleteSelectedTask converts them to
	 * ids just before deleting.
	 */
	private HashSet<Integer> selectedPositions = null;
	/**
	 * True from startSelectionMode until onDestroyActionMode; decides whether a click opens
	 * details or toggles selection, and whether Back is consumed.
	 */
	private boolean inActionMode = false;
	private ActionMode actionMode = null;
	/**
	 * Created on the UI thread with the activity, so posted reloads run there after the current
	 * click handler returns.
	 */
	private Handler handler = new Handler();
	/**
	 * When true, delete actions skip PasswordCheckActivity; set at creation for history type 0 and
	 * after a password check returns 100 or the detail screen returns 1.
	 */
	private boolean pwdChecked = false;
	private String logSource = null;

	/**
	 * Caches the three text views of a row so bindView does not search the layout each time;
	 * newView stores it as the row's tag.
	 */
	private class ViewHolder {
		TextView timeView;
		TextView typeView;
		TextView urlView;
	}

	/**
	 * The from and to arrays are empty because bindView fills every view itself;
	 * SimpleCursorAdapter only inflates rows and manages the cursor.
	 */
	private class HistoryAdapter extends SimpleCursorAdapter implements
			AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		/**
		 * Field initializers run after the superclass constructor, so this query is done before
		 * the constructor body applies it.
		 */
		private Cursor cursor = WtpDbHelper.getLogsByType(
				getApplicationContext(), historyType);

		public HistoryAdapter(Context context, int layout) {
			super(context, layout, null, new String[] {}, new int[] {});
			applyCursor();
		}

		/**
		 * Reads the row at position and starts WtpLogDetailActivity with request code 13, passing
		 * its id, formatted time, URL, category text, type, level and the current pwdChecked so
		 * the detail screen can skip its own password check.
		 */
		private void openDetail(int position) {
			Logger.debug(TAG, "start history detail info activity");
			
			Cursor cursor = getCursor();
			cursor.moveToPosition(position);

			int iCategory = this.cursor.getInt(this.cursor.getColumnIndex("Category"));

			String sCategroy = null;
			// Category -1 means the name is stored as text in Category_str instead of being
			// resolved by ActivityUtil.getCategoryName.
			if (iCategory == -1) {
				sCategroy = this.cursor.getString(this.cursor.getColumnIndex("Category_str"));
			} else {
				sCategroy = ActivityUtil.getCategoryName(iCategory, WtpHistoryActivity.this);
			}

			Intent i = new Intent();
			i.setClass(getApplicationContext(), WtpLogDetailActivity.class);
			i.putExtra("itemid", cursor.getInt(cursor.getColumnIndex("_id")));
			i.putExtra("blocktime",
					DateFormatter.formatRelativeDate(
							getApplicationContext(), new Date(cursor.getLong(cursor
											.getColumnIndex("DateCreated")))));
			i.putExtra("blockurl", cursor.getString(cursor.getColumnIndex("URL")));
			i.putExtra("category", sCategroy);
			i.putExtra("detailType", cursor.getInt(cursor.getColumnIndex("Type")));
			i.putExtra("risklevel", cursor.getString(cursor.getColumnIndex("Level")));
			i.putExtra("isPwdChecked", pwdChecked);

			// A result of 1 for this request marks the password as checked in onActivityResult.
			startActivityForResult(i, 13);
		}
		
		/**
		 * changeCursor also closes the cursor it replaces, so each reload releases the previous
		 * query.
		 */
		public void applyCursor() {
			try {
				this.changeCursor(cursor);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		public Cursor currentCursor() {
			return getCursor();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Relies on the ViewHolder tag that newView attached to every row.
			ViewHolder holder = (ViewHolder) view.getTag();
			int type = cursor.getInt(cursor
					.getColumnIndex("Type"));

			holder.timeView.setText(DateFormatter.formatRelativeDate(
					getApplicationContext(), new Date(cursor.getLong(cursor
							.getColumnIndex("DateCreated")))));

			// Types 2 and 3 show the black-list label instead of a category; a row of type 3 with
			// Category 5 still reads as on the black list.
			if (type == 2 || type == 3) {
				holder.typeView.setText(R.string.on_black_list);
			} else {
				int iCategory = cursor.getInt(cursor
						.getColumnIndex("Category"));
                if (iCategory == -1) {
                    String sCategory = cursor.getString((cursor.getColumnIndex("Category_str")));
                    holder.typeView.setText(sCategory);
                } else {
                    holder.typeView.setText(ActivityUtil.getCategoryName(iCategory,
                            WtpHistoryActivity.this));
                }
			}
			holder.urlView
					.setText(cursor.getString(cursor
							.getColumnIndex("URL")));

			// The highlight follows selectedPositions, which is why selection changes reload the
			// cursor: rebinding is what repaints the rows.
			if (selectedPositions.contains(cursor.getPosition())) {
				view.setBackgroundResource(R.drawable.list_selector_background);
			} else {
				view.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
		}

		/**
		 * Removes every row of historyType from the database; DeleteAllTask calls this off the UI
		 * thread, and the list changes only after reloadCursor.
		 */
		public void deleteAllLogs() {
			Logger.debug(TAG, "delete all privacy log from database");
			WtpDbHelper.deleteLogsByType(getApplicationContext(), historyType);
		}

		/**
		 * Runs a fresh query so the list reflects database changes and every visible row is bound
		 * again.
		 */
		public void reloadCursor() {

			cursor = WtpDbHelper.getLogsByType(getApplicationContext(), historyType);
			applyCursor();
			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = super.newView(context, cursor, parent);

			ViewHolder holder = new ViewHolder();
			holder.timeView = (TextView) v.findViewById(R.id.block_time);
			holder.typeView = (TextView) v.findViewById(R.id.block_type);
			holder.urlView = (TextView) v.findViewById(R.id.block_url);
			v.setTag(holder);

			return v;
		}

		/**
		 * Outside selection mode a click opens the detail screen. Inside it the click toggles the
		 * position: with {1, 4} selected, clicking 4 leaves {1} and the title count becomes 1, and
		 * clicking 1 next empties the set and ends the mode.
		 */
		@Override
		public void onItemClick(AdapterView<?> list, View view, int position,
				long id) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// Ignores views that lack the ViewHolder tag set in newView.
			if (holder == null) {
				return;
			}

			if (!inActionMode) {
				openDetail(position);
			} else {
				if (selectedPositions.contains(position)) {
					selectedPositions.remove(position);
					if (selectedPositions.size() <= 0) {
						// Ending the ActionMode triggers onDestroyActionMode, which clears the set
						// and resets inActionMode.
						finishSelectionMode();
					} else {
						int selectCount = selectedPositions.size();
						String title = String.format(
								getString(R.string.selected),
								String.valueOf(selectCount));
						actionMode.setTitle(title);
					}
					// The reload is posted, not run now, so rebinding happens after this click
					// handler returns.
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.reloadCursor();
						}
					});
				} else {
					selectedPositions.add(position);
					int selectCount = selectedPositions.size();
					String title = String.format(
							getString(R.string.selected),
							String.valueOf(selectCount));
					actionMode.setTitle(title);
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.reloadCursor();
						}
					});
				}
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> list, View view,
				int position, long id) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// An already selected row only consumes the long click; returning true keeps an
			// ordinary click from following it.
			if (holder != null && selectedPositions.contains(position)) {
				return true;
			}

			selectedPositions.add(position);

			// The first selected row opens the ActionMode, which must exist before
			// actionMode.setTitle below.
			if (selectedPositions.size() == 1) {
				startSelectionMode();
			}

			int selectCount = selectedPositions.size();
			String title = String.format(
					getString(R.string.selected),
					String.valueOf(selectCount));
			actionMode.setTitle(title);

			handler.post(new Runnable() {
				@Override
				public void run() {
					reloadCursor();
				}
			});
			return true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The delete-all submenu is added only when the list has rows; onResume and both delete
		// tasks call invalidateOptionsMenu so the menu is rebuilt after the count changes. Item 11
		// asks to delete all and item 12 closes the screen.
		if (adapter.getCount() > 0) {
			SubMenu subSetting = menu.addSubMenu(R.string.delete_all);
			subSetting.add(0, 11, 0, R.string.delete_all);
			subSetting.add(0, 12, 0, R.string.cancel);
			subSetting.getItem().setIcon(R.drawable.btn_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {

		// Closes the last cursor the adapter holds; earlier ones were closed when changeCursor
		// replaced them.
		if (adapter != null && adapter.getCursor() != null && !adapter.getCursor().isClosed()) {
			adapter.getCursor().close();
		}

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		AppStartTrace.setLauncherActivityOnCreateTime(WtpHistoryActivity.class
				.getName());
		
		Logger.debug(TAG, "onCreate()");

		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

		this.setContentView(R.layout.wtp_history_detail);

		ActivityUtil.setupActivity(this);

		historyType = getIntent().getIntExtra("WtpHistoryType", 0);
		// Type 0 needs no password, so pwdChecked starts true there; any other type starts
		// unchecked.
		if (historyType == 0) {
			logSource = "WtpHistoryActivity_wrs";
			getSupportActionBar().setTitle(R.string.wtp_log_title);
			pwdChecked = true;
		} else {
			logSource = "WtpHistoryActivity_pc";
			getSupportActionBar().setTitle(R.string.pc_log_title);
		}
		this.getListView().setEmptyView(findViewById(R.id.empty));

		// The adapter queries the database while it is built, so historyType must already be set.
		adapter = new HistoryAdapter(this, R.layout.wtp_log_item);
		this.setListAdapter(adapter);
		
		getListView().setOnItemClickListener(adapter);
		getListView().setOnItemLongClickListener(adapter);

		selectedPositions = new HashSet<Integer>();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {

		AppStartTrace.setLauncherActivityOnResumeTime(WtpHistoryActivity.class
				.getName());

		Logger.debug(TAG, "onResume()");

		super.onResume();

		// Requeries on every resume so rows deleted from the detail screen disappear, then
		// rebuilds the menu for the new count.
		adapter.reloadCursor();

		invalidateOptionsMenu();
	}

	@Override
	protected void onStart() {

		AppStartTrace.setLauncherActivityOnStartTime(WtpHistoryActivity.class
				.getName());

		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * Deletes every log of historyType in the background, then on the UI thread dismisses progress
	 * dialog 263 shown by the confirm dialog, reloads, rebuilds the menu and shows a toast.
	 */
	private class DeleteAllTask extends AsyncTask<Void, Void, Void> {

		protected Void deleteAllInBackground(Void... urls) {
			adapter.deleteAllLogs();
			return null;
		}

		@SuppressLint("NewApi")
		protected void onDeleteAllFinished(Void result) {
			dismissDialog(263);
			adapter.reloadCursor();
			invalidateOptionsMenu();
			Toast.makeText(getApplicationContext(), R.string.deleted,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return deleteAllInBackground(params);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			onDeleteAllFinished(result);
		}

	}

	/**
	 * Deletes the rows picked in the ActionMode; callers show dialog 263 before execute, and
	 * onDeleteSelectedFinished dismisses it and ends selection mode.
	 */
	private class DeleteSelectedTask extends AsyncTask<Void, Void, Void> {
		private Integer[] selectArray = null;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before any reload can replace the adapter's cursor, so the
			// positions still match the rows as they were when they were selected.
			if (selectedPositions.size() > 0) {
				Integer[] selectPositionsArray = new Integer[selectedPositions
						.size()];
				selectArray = selectedPositions
						.toArray(selectPositionsArray);
				Cursor c = adapter.currentCursor();
				
				// Replace each selected list position with the row id stored there
				for(int i = 0; i < selectArray.length; i ++) {
					// Positions 0 and 3 holding rows whose _id is 17 and 42 turn the array into 17
					// and 42, in the set's iteration order.
					c.moveToPosition(selectArray[i]);
					selectArray[i] = c.getInt(c.getColumnIndex("_id"));
				}
			}
		}

		protected Void deleteSelectedInBackground(Void... urls) {
			// selectArray stays null when nothing was selected, and then nothing is deleted.
			if (selectArray != null) {
				int temp = 0;
				
				while (temp < selectArray.length) {
					// Deletes one row per id within historyType, with one database call each.
					WtpDbHelper.deleteLogById(
							getApplicationContext(), historyType, selectArray[temp]);
					temp++;
				}
			}
			return null;
		}

		@SuppressLint("NewApi")
		protected void onDeleteSelectedFinished(Void result) {
			dismissDialog(263);
			adapter.reloadCursor();
			finishSelectionMode();
			invalidateOptionsMenu();
			Toast.makeText(getApplicationContext(), R.string.deleted,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return deleteSelectedInBackground(params);
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			onDeleteSelectedFinished(result);
		}
	}

	/**
	 * The request code equals the menu id, 10 or 11, so onActivityResult can resume that delete
	 * once the check returns 100.
	 */
	private void startPasswordCheck(int delType) {
		
		Intent intent = new Intent(WtpHistoryActivity.this,
				PasswordCheckActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("uninstall", 4);

		intent.putExtras(bundle);

		startActivityForResult(intent, delType);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int iId = item.getItemId();
		// Home and item 12 close the screen. Item 11 shows confirm dialog 265 directly when the
		// password is already checked, otherwise only after the password check.
		if (iId == android.R.id.home) {
			this.finish();
		} else if (iId == 11) {
			if (pwdChecked)
				showDialog(265);
			else
			  startPasswordCheck(11);
		} else if (iId == 12) {
				finish();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int iId) {
		Dialog dialog = null;
		// Dialog 265 confirms deleting all logs, and its positive button shows 263 and starts
		// DeleteAllTask. Dialog 263 is indeterminate and cannot be cancelled, so it stays until a
		// delete task dismisses it. Other ids give null.
		switch (iId) {
		case 265:
			dialog = new AlertDialogBuilder(this)
					.setTitle(R.string.confirm)
					.setMessage(R.string.all_history_delete)
					.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
								showDialog(263);
								new DeleteAllTask().execute();
							}
					})
					.setNegativeButton(R.string.cancel, 
							new android.content.DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).create();
			break;
		case 263:
			ProgressDialog pdialog = new ProgressDialog(this);
			pdialog.setMessage(getString(R.string.wait_deleting));
			pdialog.setIndeterminate(true);
			pdialog.setCancelable(false);
			dialog = pdialog;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bDispatched = true;
		// While rows are being selected, Back ends selection mode and is consumed instead of
		// closing the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && inActionMode) {
			finishSelectionMode();
		} else {
			bDispatched = super.dispatchKeyEvent(event);
		}

		return bDispatched;
	}

	/**
	 * Called by onItemLongClick for the first selection; the title is R.string.selected filled
	 * with the current count, such as "1".
	 */
	private void startSelectionMode() {
		actionMode = startActionMode(new ActionModeCallback());

		int selectCount = selectedPositions.size();
		String title = String.format(getString(R.string.selected),
				String.valueOf(selectCount));

		actionMode.setTitle(title);
		inActionMode = true;
	}

	/**
	 * Setting actionMode to null makes repeat calls do nothing; the selection state itself is
	 * reset in onDestroyActionMode.
	 */
	private void finishSelectionMode() {
		if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
	}

	protected class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Item 10 deletes at once when the password is checked, otherwise after
			// PasswordCheckActivity with request code 10; other items, including 12, only return
			// true.
			switch (item.getItemId()) {
			case 10:
				if (pwdChecked) {
					showDialog(263);
					new DeleteSelectedTask().execute();
				} else {
						startPasswordCheck(10);					
				}
				break;
			default:
				break;
			}
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			SubMenu subSetting = menu.addSubMenu(R.string.delete);
			subSetting.add(0, 10, 0, R.string.delete);
			subSetting.add(0, 12, 0, R.string.cancel);
			subSetting.getItem().setIcon(R.drawable.btn_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Runs however the mode ends (Back, a finished delete or the last row deselected),
			// clearing the selection and rebinding rows without highlights.
			selectedPositions.clear();
			adapter.reloadCursor();
			inActionMode = false;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug("onActivityResult", "check resultCode"
				+ String.valueOf(resultCode));
		// Code 13 with result 1 comes from the detail screen after it deleted behind a password,
		// so the check is recorded and nothing else runs. Result 100 from a password check resumes
		// the delete named by the request code and records the check.
		if (requestCode == 13 && resultCode == 1) {
			pwdChecked = true;
			return;
		}		
		
		if (100 == resultCode) {
			switch (requestCode) {
			case 10:
				showDialog(263);
				new DeleteSelectedTask().execute();
				break;
			case 11:
				showDialog(265);
				break;
			default:
				break;
			}
			pwdChecked = true;
		}
	}

}
