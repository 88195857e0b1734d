/*
 * Builds the options tab of the privacy scanner: a real-time scan row, an sdcard scan row and a
 * history row. onActivityCreated finds every view through the host activity, so the layout must
 * already be attached by then. It seeds both checkboxes from AntimalwareSettings before
 * setUpListeners attaches the change listeners, so loading the stored values does not fire them.
 * Each onResume rewrites the three summary texts from the checkbox states, AntiTheftPrefs and the
 * HistoryDatabase row count. refreshStatusFragment lets code holding this fragment make the
 * sibling status fragment redraw.
 */
package com.pelsavio.tmmssuite.consumer.scanner.privacy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.config.AntimalwareSettings;
import com.pelsavio.tmmssuite.antimalware.db.HistoryDatabase;
import com.pelsavio.tmmssuite.settings.AntiTheftPrefs;
import com.pelsavio.tmmssuite.util.RowCheckToggle;

public class PrivacyOptionFragment extends SherlockFragment {

	Context appContext = null;
	private SherlockFragmentActivity hostActivity = null;

	private RelativeLayout realtimeLayout;
	CheckBox realtimeCheckBox;
	TextView realtimeResultText;

	private RelativeLayout sdcardLayout;
	CheckBox sdcardCheckBox;
	TextView sdcardDescText;

	private TextView historyCountText;
	private LinearLayout historyLayout;

	private void setUpListeners() {
		new RowCheckToggle(realtimeLayout, realtimeCheckBox).bindToggle();
		// Change listeners are attached only here, after onActivityCreated has already applied the
		// stored checked states.
		realtimeCheckBox
				.setOnCheckedChangeListener(new RealtimeCheckedChangeListener(
						this));

		new RowCheckToggle(sdcardLayout, sdcardCheckBox).bindToggle();
		sdcardCheckBox.setOnCheckedChangeListener(new SdcardCheckedChangeListener(this));

		historyLayout.setOnClickListener(new HistoryClickListener(this));
	}

	/**
	 * Requires the status fragment to be present under R.id.privacy_status_fragment, where
	 * PrivacyScannerMainActivity adds it, because the lookup result is cast and used with no null
	 * check.
	 */
	final void refreshStatusFragment() {
		PrivacyStatusFragment privacyStatusFrag = (PrivacyStatusFragment) hostActivity
				.getSupportFragmentManager().findFragmentById(
						R.id.privacy_status_fragment);
		privacyStatusFrag.refreshStatus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.privacy_option_fragment,
				container, false);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle state) {
		hostActivity = this.getSherlockActivity();
		appContext = hostActivity.getApplicationContext();
		// realtime scan part
		realtimeCheckBox = (CheckBox) hostActivity.findViewById(R.id.cb_realtime_scan);
		realtimeLayout = (RelativeLayout) hostActivity.findViewById(R.id.ly_privacy_realtime_scan);
		// The stored setting must be a non-null Boolean, since the cast result is unboxed into
		// setChecked.
		realtimeCheckBox.setChecked((Boolean) AntimalwareSettings.getInstance().get(
				AntimalwareSettings.KEY_REALTIME_SCAN));
		// sdcard scan part
		sdcardCheckBox = (CheckBox) hostActivity.findViewById(R.id.cb_sdcard_scan);
		sdcardLayout = (RelativeLayout) hostActivity.findViewById(R.id.ly_privacy_sdcard_scan);

		realtimeResultText = (TextView) hostActivity.findViewById(R.id.realtime_scan_result);
		
		historyCountText = (TextView) hostActivity.findViewById(R.id.history_result_count);
		sdcardDescText = (TextView) hostActivity.findViewById(R.id.tv_sdcard_scan_desc);

		historyLayout = (LinearLayout) hostActivity.findViewById(R.id.layout_history);


		sdcardCheckBox.setChecked((Boolean) AntimalwareSettings.getInstance().get(AntimalwareSettings.KEY_SDCARD_SCAN));


		setUpListeners();

		super.onActivityCreated(state);
	}
	
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// A retained instance keeps its fields across configuration changes, but every view field
		// is looked up again in onActivityCreated for the new views.
		setRetainInstance(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		// AntiTheftPrefs is initialised with the application context before getRealtimeScanSummary
		// is read below.
		AntiTheftPrefs.init(appContext);
		// Display enabled string if realtime scan is enabled.
		if (realtimeCheckBox.isChecked()) {
			// The resource is a format pattern whose single placeholder receives the real-time
			// scan summary.
			String realtimeScanResultRawText = getString(R.string.privacy_rt_scan_result);
			String realtimeScanResultStr = String.format(
					realtimeScanResultRawText,
					AntiTheftPrefs.getRealtimeScanSummary());
			realtimeResultText.setText(realtimeScanResultStr);
		} else {
			realtimeResultText.setText(R.string.disabled);
		}

		// The description follows the checkbox state rather than the stored setting, so it matches
		// what the user sees.
		if (sdcardCheckBox.isChecked()) {
			sdcardDescText.setText(R.string.privacy_sdcard_switch_text);
		} else {
			sdcardDescText.setText(R.string.disabled);
		}

		// Recomputed on every resume, so the count reflects history rows added while the screen
		// was hidden.
		String historyCountStr = getString(R.string.privacy_history_count);
		historyCountText.setText(String.format(historyCountStr, HistoryDatabase
				.getInstance(appContext).getCount()));

		super.onResume();
	}



}
