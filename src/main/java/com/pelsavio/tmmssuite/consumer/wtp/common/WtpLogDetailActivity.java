/*
 * Shows one log entry passed in intent extras by WtpHistoryActivity and lets the user delete it.
 * Deletion happens at once when the caller sent isPwdChecked as true; otherwise
 * PasswordCheckActivity runs first and a result of 100 triggers the delete. After a delete behind
 * the password, this screen returns result 1 so the list records the password as checked.
 */
package com.pelsavio.tmmssuite.consumer.wtp.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;

public class WtpLogDetailActivity extends TrackedActivity {
	private static final String TAG = LogTags
			.makeTag(WtpLogDetailActivity.class);
	/**
	 * Row id taken from the "itemid" extra; stays -1 when no extras arrive.
	 */
	private int itemId = -1;
	private String blockTime = null;
	private String blockUrl = null;
	private String category = null;
	private int detailType = 0;
	private String riskLevel = null;
	private boolean pwdChecked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		AppStartTrace.setLauncherActivityOnCreateTime(WtpLogDetailActivity.class.getName());
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.wtp_log_item_detail);
		getSupportActionBar().setTitle(R.string.details);
		
		ActivityUtil.setupActivity(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			itemId = bundle.getInt("itemid");
			blockTime = bundle.getString("blocktime");
			blockUrl = bundle.getString("blockurl");
			detailType = bundle.getInt("detailType");
			category = bundle.getString("category");
			riskLevel = bundle.getString("risklevel");
			// Defaults to false when the extra is absent, so a caller that does not send it gets
			// the password check.
			pwdChecked = bundle.getBoolean("isPwdChecked", false);
			
			TextView labTime = (TextView) this.findViewById(R.id.wtp_log_time);
			TextView labType = (TextView) this.findViewById(R.id.wtp_log_type);
			TextView labUrl = (TextView) this.findViewById(R.id.wtp_log_url);
			TextView labRiskType = (TextView) this.findViewById(R.id.wtp_log_level);
			String sRiskLevel = "";
			// Levels "0" to "3" map to their names; any other value leaves the label empty.
			if(riskLevel.equals("0")){
				sRiskLevel = this.getString(R.string.risk_type_name_0);
			}else if(riskLevel.equals("1")){
				sRiskLevel = this.getString(R.string.risk_type_name_1);
			}else if(riskLevel.equals("2")){
				sRiskLevel = this.getString(R.string.risk_type_name_2);
			}else if(riskLevel.equals("3")){
				sRiskLevel = this.getString(R.string.risk_type_name_3);
			}
			labTime.setText(blockTime);
			labUrl.setText(blockUrl);
			labRiskType.setText(sRiskLevel);
			labType.setText(category);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item 10 deletes this entry and item 12 closes the screen.
		SubMenu subSetting = menu.addSubMenu(R.string.delete);
		subSetting.add(0, 10, 0, R.string.delete);
		subSetting.add(0, 12, 0, R.string.cancel);
		subSetting.getItem().setIcon(R.drawable.btn_action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}

	@Override 
    protected Dialog onCreateDialog(int iId)  {
    	ProgressDialog dialog = null;
    	// Only id 263 creates a dialog: an indeterminate progress dialog that the user cannot
    	// cancel. Other ids return null.
    	switch(iId) {
    	case 263:
			dialog = new ProgressDialog(WtpLogDetailActivity.this);
			dialog.setMessage(WtpLogDetailActivity.this.getString(R.string.wait_deleting));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
    		break;
    	}
		return dialog;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int tmmsMenuId = item.getItemId();

		Logger.debug(TAG,
				"onOptionsItemSelected" + String.valueOf(tmmsMenuId));

		if (item.getItemId() == 10) {
			if(pwdChecked) {
				// Detail type 0 is stored in history type 0, every other type in history type 1
				int iDetailType = detailType == 0 ? 0 : 1;
				// Deletes on the UI thread and finishes without setting a result, so the list
				// keeps its own pwdChecked and drops the row when it requeries in onResume.
				WtpDbHelper.deleteLogById(getApplicationContext(), iDetailType, itemId);
				Toast.makeText(getApplicationContext(), R.string.deleted, Toast.LENGTH_SHORT).show();
				ActivityUtil.finishActivity(this);
				return true;
			}
			Intent intent = new Intent(WtpLogDetailActivity.this,
					PasswordCheckActivity.class);

			Bundle bundle = new Bundle();
			bundle.putInt("uninstall", 0);
			intent.putExtras(bundle);

			// Request code 10 matches the menu id, so onActivityResult knows to delete this row
			// when the check returns 100.
			startActivityForResult(intent, 10);
		} else if (item.getItemId() == 12) {
			ActivityUtil.finishActivity(this);
			return true;
		}

		// Reached after starting the password check as well as for any other item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(WtpLogDetailActivity.class.getName());
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		Logger.debug("onActivityResult", "check resultCode"
				+ String.valueOf(resultCode));

		// Result 100 means the password check passed: the row is deleted, result 1 tells
		// WtpHistoryActivity to mark its own check as done, and the screen closes.
		if (100 == resultCode) {
			switch (requestCode) {
			case 10:
				// Detail type 3, for example, deletes from history type 1.
				int iType = this.detailType == 0 ? 0 : 1;  
				WtpDbHelper.deleteLogById(getApplicationContext(), iType, itemId);
				Toast.makeText(getApplicationContext(), R.string.deleted,
						Toast.LENGTH_SHORT).show();
				this.setResult(1);
				finish();				
				break;
			default:
				break;
			}
			pwdChecked = true;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		
		AppStartTrace.setLauncherActivityOnStartTime(WtpLogDetailActivity.class.getName());
		
		super.onStart();
	}
}
