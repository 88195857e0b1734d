/*
 * Lets the user move a subscription seat to another device. On creation it asks NetworkJobManager
 * for the transferable list, then waits for broadcasts while a progress dialog and a 60-second
 * timer run. The receiver stops both, fills the shared items list through populateList, and the
 * adapter draws group headers and device rows from that list. Tapping a device row either opens
 * its URL in a browser or, after confirmation, starts a transfer job whose result comes back
 * through the same receiver. Errors, timeouts and back presses go through showDialog or showError,
 * and some of these end the activity.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.HelpActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.TransferableDeviceInfo;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TransferLicense extends TrackedActivity {
	private static final String TAG = LogTags.makeTag(TransferLicense.class);
	/**
	 * Pending 60-second timeout; null when none is running, because cancelTimeout clears it after
	 * cancelling.
	 */
	CountDownTimer timeoutTimer = null;
	/**
	 * Current wait dialog; reset to null only when dismissProgress closes a dialog that is
	 * showing.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Read from the GK_KEY extra in onCreate and passed unchanged to the list request; it is null
	 * if the extra is absent.
	 */
	private String gkKey = "";
	private NetworkJobManager jobManager;

	private TransferItemAdapter adapter;
	private ListView listView = null;
	/**
	 * Rows in display order, mixing group headers and devices. The adapter is built over this same
	 * list, so populateList appends here and then calls notifyDataSetChanged.
	 */
	private List<ListItem> items = new ArrayList<ListItem>();

	/**
	 * Loaded once in onCreate and shared by every row: the add icon marks free seats, and the
	 * other two mark desktop or mobile devices.
	 */
	private Drawable addDeviceIcon;
	private Drawable desktopIcon;
	private Drawable mobileIcon;

	/**
	 * Reads the JobResult from the broadcast extras. Returns 0 when there is none; otherwise its
	 * result is unboxed as an Integer and logged.
	 */
	private int getErrorCode(Intent intent) {
		JobResult jobResult = JobResult.getJobResult(intent.getExtras());
		int err = 0;
		if (jobResult == null) {
			err = 0;
		} else {
			err = (Integer) jobResult.result;
			Logger.error(TAG, "err:" + err);
		}
		return err;
	}

	/**
	 * Chooses the message by code. Codes below 90000000 get the generic connection text, exactly
	 * 98000007 gets the server-unavailable text, and any other code gets a custom dialog with a
	 * help link and the code itself. finishActivity decides whether closing the dialog also closes
	 * the screen.
	 */
	private void showError(int err, final boolean finishActivity) {
		if (err < 90000000) {
			showDialog(getString(R.string.unable_contact_tm), getString(R.string.unable_connect_internet_2),
					finishActivity);
		} else{
			if (err == 98000007){
				showDialog(getString(R.string.unable_contact_tm), getString(R.string.server_unavailable_msg),
						finishActivity);
			}
			else {
				// The transfer_error string takes the help URL and the code as format arguments
				// and is rendered as HTML; LinkMovementMethod makes its links tappable.
				LayoutInflater vi = (LayoutInflater)getLayoutInflater();
				View view = vi.inflate(R.layout.iap_dialog_message, null);
				TextView itemDescription = (TextView) view.findViewById(R.id.tv_dialog_message);

				String errMessage = String
						.format(getResources().getString(R.string.transfer_error), HelpActivity.buildHelpUrl(this), err);

				itemDescription.setMovementMethod(LinkMovementMethod.getInstance());
				itemDescription.setText(Html.fromHtml(errMessage));

				AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(this);

				// The dialog is not cancelable, so it closes only through OK or the back key;
				// either one finishes the activity when finishActivity is set.
				builder.setTitle(R.string.unable_to_continue)

						.setView(view)

						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (finishActivity)
									finish();
							}
						})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								boolean result = false;
								// Only the back key is consumed; other keys return false and keep
								// their default handling.
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
									if (finishActivity)
										finish();
									result = true;
								}
								return result;
							}
						});
				builder.setCancelable(false);
				builder.create().show();
			}
		}
	}

	/**
	 * Builds a non-cancelable title-and-message dialog, but only while isRunning() reports true.
	 * Any exception from building or showing it is printed and swallowed, and then no dialog
	 * appears.
	 */
	private void showDialog(String title, String content, final boolean finishActivity) {
		if (isRunning()) {
			try {
				AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(this);

				builder.setTitle(title).setMessage(content)

						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (finishActivity)
									finish();
							}
						}).setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								boolean result = false;
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
									if (finishActivity)
										finish();
									result = true;
								}
								return result;
							}
						});
				builder.setCancelable(false);
				builder.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * One list row: when isGroup is true, data holds a GroupTag, otherwise a
	 * TransferableDeviceInfo. getView and the click listener cast data on that basis.
	 */
	class ListItem {
		public boolean isGroup;
		public Object data;

		public ListItem(boolean isGroup, Object data) {
			this.isGroup = isGroup;
			this.data = data;
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// arg2 is the row position, which indexes items directly because the adapter is backed
			// by that list. Header rows are also disabled in isEnabled, and the isGroup check
			// ignores them here as well.
			ListItem li = items.get(arg2);
			if (!li.isGroup) {
				final TransferableDeviceInfo info = (TransferableDeviceInfo) li.data;
				Logger.error(TAG, "click: " + info.toString());
				// A device with a URL opens it in a browser instead of transferring; a failure to
				// start that activity is printed and ignored.
				if (!TextUtils.isEmpty(info.URL)) {
					Logger.error(TAG, "URL: " + info.URL);
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);

						intent.setData(Uri.parse(info.URL));

						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Free seats and occupied seats get different confirmation texts; the occupied
					// text includes the device's DisplayName.
					String message = "";
					if (info.IsAvailbleSeat) {
						message = getString(R.string.transfer_from_free);
					} else {
						message = getString(R.string.transfer_from_used, info.DisplayName);
					}

					AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(arg1.getContext());
					builder.setTitle(R.string.transfer_titles)

							.setMessage(message)

							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Progress and timeout start before the job, so the receiver's
									// dismissProgress and cancelTimeout have something to stop.
									// The outcome arrives as an ExtTransferLicenseRequest
									// broadcast.
									showProgress();
									startTimeout();
									jobManager.startExtTransferLicense(false, info);
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Do nothing
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {

								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									boolean result = false;
									// Back only dismisses the dialog and logs; unlike the error
									// dialogs, it never finishes the activity.
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										dialog.dismiss();
										Logger.error(TAG, "user canceled");
										result = true;
									}
									return result;
								}
							});
					builder.setCancelable(false);
					builder.create().show();
				}
			}
		}
	}

	/**
	 * Sorts the devices with DisplayComparator and appends them to items, adding a header row
	 * whenever the grouping key changes between neighbouring entries. Null or empty input leaves
	 * both the list and the adapter untouched.
	 */
	private void populateList(TransferableDeviceInfo[] devices) {

		if (devices == null || devices.length == 0)
			return;

		// Arrays.asList is backed by the array, so the sort below also reorders the caller's
		// array.
		List<TransferableDeviceInfo> infoList = Arrays.asList(devices);
		if (infoList.size() > 0) {
			// Sort
			Collections.sort(infoList, new TransferableDeviceInfo.DisplayComparator());

			String currentPN = null;
			String currentSN = null;
			// insert tag
			for (int i = 0; i < infoList.size(); i++) {
				TransferableDeviceInfo info = infoList.get(i);
				// Called on every entry before its Serial or ProductName is compared.
				info.makeSureStringNotNull();
				boolean inclueTag = false;
				// The first entry always opens a group, since both keys start out null.
				if (TextUtils.isEmpty(currentSN) && TextUtils.isEmpty(currentPN)) {
					inclueTag = true;
				}
				// The key is the Serial for TI licenses and the ProductName otherwise. Example:
				// sorted entries A and B (product P, not TI) followed by C (TI, serial S1) give
				// header P, A, B, then a header with C's product name and S1, then C.
				if (info.isTiLicense()) {
					if (!info.Serial.equals(currentSN))
						inclueTag = true;
				}
				if (!info.isTiLicense()) {
					if (!info.ProductName.equals(currentPN))
						inclueTag = true;
				}
				if (inclueTag) {
					// Only TI headers carry a serial; a null serial later hides the serial text in
					// getView. Both keys are updated from this entry, whichever one triggered the
					// header.
					ListItem groupLi = new ListItem(true, new GroupTag(info.ProductName,
							info.isTiLicense() ? info.Serial : null));
					items.add(groupLi);
					currentPN = info.ProductName;
					currentSN = info.Serial;
				}
				ListItem li = new ListItem(false, info);
				items.add(li);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles the four job-result actions. Every broadcast, even one without an action, first
	 * closes the progress dialog and cancels the timeout.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dismissProgress();
			cancelTimeout();
			if (intent == null || intent.getAction() == null)
				return;
			String action = intent.getAction();
			Logger.error(TAG, "Receive: " + action);
			if (action.equals("com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.succ")) {
				JobResult jr = JobResult.getJobResult(intent.getExtras());
				if (jr != null) {
					// A success broadcast without a JobResult leaves the list empty and the screen
					// open.
					populateList((TransferableDeviceInfo[]) jr.result);
				}

			} else if (action.equals("com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.erro")) {
				int err = getErrorCode(intent);
				// A failed list load finishes the activity once the error dialog is dismissed.
				showError(err, true);

			} else if (action.equals("com.pelsavio.tmmssuite.ExtTransferLicenseRequest.succ")) {
				// A completed transfer goes to the main entry screen, shows a toast and closes
				// this screen.
				Intent intent1 = new Intent(TransferLicense.this, TmmsSuiteComMainEntry.class);
				startActivity(intent1);
				Toast.makeText(getApplicationContext(), getString(R.string.subscription_updated), Toast.LENGTH_LONG)
						.show();
				finish();
			} else if (action.equals("com.pelsavio.tmmssuite.ExtTransferLicenseRequest.erro")) {
				int err = getErrorCode(intent);
				// A failed transfer keeps the activity open so another device can be chosen.
				showError(err, false);
			}
		}
	};

	/**
	 * onCreate calls this before the list request, so the result broadcast cannot arrive before a
	 * receiver exists. The package name is added as a category the filter accepts.
	 */
	private void registerLicenseReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.succ");
		filter.addAction("com.pelsavio.tmmssuite.ExtGetTransferLicenseListRequest.erro");
		filter.addAction("com.pelsavio.tmmssuite.ExtTransferLicenseRequest.succ");
		filter.addAction("com.pelsavio.tmmssuite.ExtTransferLicenseRequest.erro");
		filter.addCategory(getPackageName());
		ActivityUtil.registerReceiver(this, receiver, filter);
	}

	/**
	 * Any exception from unregistering is swallowed.
	 */
	private void unregisterLicenseReceiver() {

		try {
			ActivityUtil.unregisterReceiver(this, receiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Gives a request 60 * 1000 = 60000 ms. Ticks every 1000 ms are ignored; on expiry the
	 * progress dialog closes and a connection-error dialog appears, which finishes the activity
	 * when dismissed.
	 */
	private void startTimeout() {
		timeoutTimer = new CountDownTimer(60*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				Logger.debug(TAG, "timeout when load transfer license page");
				dismissProgress();
				showDialog(getString(R.string.unable_contact_tm), getString(R.string.unable_connect_internet_2),
						true);
			}
		}.start();
	}

	/**
	 * Called by the receiver for every broadcast and by onDestroy, so onFinish cannot fire after a
	 * result has arrived or after the activity is gone.
	 */
	private void cancelTimeout() {
		try {
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing while a dialog is already showing, so repeated calls don't stack dialogs.
	 * Cancelling the dialog, for example with back, finishes the activity.
	 */
	private void showProgress() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			Logger.debug(TAG, "showProgressDlg");
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dlg) {
					finish();
				}
			});
			// Exceptions from show are swallowed, which leaves progressDialog set but not showing.
			try {
				progressDialog.show();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only a showing dialog is dismissed and cleared; a dialog that was created but never shown
	 * stays referenced until showProgress replaces it.
	 */
	private void dismissProgress() {
		Logger.debug(TAG, "dismissProgressDlg");
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Each row inflates one layout holding both a header section and a device section. getView
	 * toggles their visibility, so any recycled view can show either kind of row.
	 */
	class ViewHolder {
		public GroupViewHolder groupHolder = new GroupViewHolder();
		public ItemViewHolder itemHolder = new ItemViewHolder();
	}

	class GroupViewHolder {
		public View groupLayout;
		public TextView description;
		public TextView serialNumber;
	}

	class ItemViewHolder {
		public View layout;
		public ImageView icon;
		public TextView displayName;
		public TextView status;
	}

	/**
	 * Header row data: the product name as title and, for TI license groups only, the serial.
	 */
	class GroupTag {
		public String title;
		public String serial;

		public GroupTag(String title, String sn) {
			this.title = title;
			this.serial = sn;
		}

		@Override
		public String toString() {
			StringBuilder o = new StringBuilder();
			o.append("GroupTag [").append(this.title).append(", ").append(this.serial).append("]");
			return o.toString();
		}
	}

	/**
	 * Passes resource id 0 because getView inflates transfer_item itself instead of using
	 * ArrayAdapter's default view.
	 */
	private class TransferItemAdapter extends ArrayAdapter<ListItem> {
		public TransferItemAdapter(Context context, List<ListItem> items) {
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ListItem li = getItem(position);
			ViewHolder vh = null;

			// Views are looked up once per inflated row and cached in its tag; later reuse reads
			// them back from there.
			if (convertView == null) {
				convertView = LayoutInflater.from(TransferLicense.this).inflate(R.layout.transfer_item, null);

				vh = new ViewHolder();
				vh.groupHolder.groupLayout = convertView.findViewById(R.id.ly_group_tag);
				vh.groupHolder.description = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.groupHolder.serialNumber = (TextView) convertView.findViewById(R.id.tv_sn);

				vh.itemHolder.layout = convertView.findViewById(R.id.ly_transfer_item);
				vh.itemHolder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
				vh.itemHolder.displayName = (TextView) convertView.findViewById(R.id.tv_display_name);
				vh.itemHolder.status = (TextView) convertView.findViewById(R.id.tv_status);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			if (li.isGroup) {
				GroupTag tag = (GroupTag) li.data;
				vh.groupHolder.groupLayout.setVisibility(View.VISIBLE);
				vh.itemHolder.layout.setVisibility(View.GONE);

				vh.groupHolder.description.setText(tag.title);
				if (TextUtils.isEmpty(tag.serial)) {
					vh.groupHolder.serialNumber.setVisibility(View.GONE);
				} else {
					vh.groupHolder.serialNumber.setVisibility(View.VISIBLE);
					vh.groupHolder.serialNumber.setText(String.format(getString(R.string.serial_number), tag.serial));
				}

			} else {
				vh.groupHolder.groupLayout.setVisibility(View.GONE);
				vh.itemHolder.layout.setVisibility(View.VISIBLE);
				TransferableDeviceInfo info = (TransferableDeviceInfo) li.data;
				// ExpirationDate is parsed as a number; an unparsable value leaves timestamp at 0.
				long timestamp = 0;
				try {
					timestamp = Long.parseLong(info.ExpirationDate);
				} catch (Exception e) {
				}
				// Values below 32000000000 are multiplied by 1000 into milliseconds and shown in
				// the device's date format, so a 0 from a failed parse shows the epoch date.
				// Larger values hide the status text but keep its space.
				if (timestamp < 32000000000l) {
					Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
					try {
						calendar.setTimeInMillis(Long.valueOf(timestamp) * 1000);
					} catch (NumberFormatException e) {
						calendar.setTimeInMillis(0);
					}

					String date = DateFormat.getDateFormat(TransferLicense.this).format(calendar.getTime());
					vh.itemHolder.status.setVisibility(View.VISIBLE);
					vh.itemHolder.status.setText(String.format(getString(R.string.expiration_date), date));
				} else {
					vh.itemHolder.status.setVisibility(View.INVISIBLE);
				}

				// Free seats show a fixed label and the add icon in place of a device name;
				// occupied seats pick the mobile or desktop icon from isMobileDevice.
				if (info.IsAvailbleSeat) {
					vh.itemHolder.displayName.setText(R.string.free_seat);
					vh.itemHolder.icon.setImageDrawable(addDeviceIcon);
				} else {
					vh.itemHolder.displayName.setText(info.DisplayName);
					vh.itemHolder.icon.setImageDrawable(info.isMobileDevice() ? mobileIcon : desktopIcon);
				}
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			ListItem li = getItem(position);
			if (li.isGroup)
				return false;
			else
				return super.isEnabled(position);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Sets up the list, adapter and icons first. It then registers the receiver, starts the
	 * timeout and shows progress before sending the list request, so no result arrives before the
	 * screen can handle it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The launch timing calls here, in onStart and in onResume each run before the matching
		// super call.
		AppStartTrace.setLauncherActivityOnCreateTime(TransferLicense.class.getName());
		super.onCreate(savedInstanceState, true);
		Logger.debug(TAG, "onCreate");
		setContentView(R.layout.transfer_license);

		getSupportActionBar().setTitle(getString(R.string.transfer_license_popup_title));

		ActivityUtil.setupActivity(this);

		gkKey = getIntent().getStringExtra("GK_KEY");
		jobManager = NetworkJobManager.getInstance(this);

		adapter = new TransferItemAdapter(this, items);
		listView = (ListView) findViewById(R.id.transferablelist);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());


		addDeviceIcon = getResources().getDrawable(R.drawable.ico_add_device);
		desktopIcon = getResources().getDrawable(R.drawable.ico_device_desktop);
		mobileIcon = getResources().getDrawable(R.drawable.ico_device_mobile);


		registerLicenseReceiver();
		startTimeout();
		showProgress();
		jobManager.startExtGetTransferLicenseList(
				false, gkKey);
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled so its onFinish cannot show a dialog on a destroyed activity, and
		// the receiver is removed so no more broadcasts reach it.
		Logger.debug(TAG, "onDestroy");
		super.onDestroy();
		cancelTimeout();
		unregisterLicenseReceiver();
	}




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(this.getClass().getName());
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime(this.getClass().getName());
		super.onStart();
	}

}
