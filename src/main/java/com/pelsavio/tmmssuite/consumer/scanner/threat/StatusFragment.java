/*
 * Drives the threat-scan status card. When idle, the card is colored from the saved risk count and
 * the real-time scan setting; while the shared ScanAgent runs, it shows live progress. It also
 * shows a no-internet tip bar and a scan button. initViews, called from onActivityCreated, looks
 * up views and creates the handler. refreshStatus runs on resume and from onStatusChanged, and in
 * the running case registers this fragment as the scan listener. The listener callbacks update the
 * shared percent field and post message 2 (progress text) or 3 (scan done) to ProgressHandler,
 * which applies them to the views. startScan checks the license, pattern updates and connectivity
 * before launching DeviceScanActivity.
 */
package com.pelsavio.tmmssuite.consumer.scanner.threat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.antimalware.settings.ScanSettings;
import com.pelsavio.tmmssuite.antimalware.scan.NetworkAlert4Cloud;
import com.pelsavio.tmmssuite.antimalware.scan.ScanAgent;
import com.pelsavio.tmmssuite.antimalware.scan.ScanListener;
import com.pelsavio.tmmssuite.antimalware.scan.ScanUtil;
import com.pelsavio.tmmssuite.antimalware.ui.ScanNotifier;
import com.pelsavio.tmmssuite.antimalware.update.UpdatePatternAgent;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.main.ui.RemainingTime;
import com.pelsavio.tmmssuite.consumer.scanner.healthcheck.DeviceScanActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.uicomponent.AlertDialog2;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class StatusFragment extends Fragment implements ScanListener
{
	private static final String logTag = LogTags.makeTag(StatusFragment.class);
	private LinearLayout scanningLayout = null;
	private TextView percentageText = null;
	private ImageView arrowImage = null;
	private TextView statusText = null;
	private TextView descText = null;
	private ImageView backgroundImage = null;
	private Button scanButton = null;
	private ImageView statusIcon = null;
	private Context appContext = null;
	/**
	 * Created in initViews; the scan callbacks post to it, so they must not arrive before
	 * onActivityCreated.
	 */
	private ProgressHandler handler;
	private ThreatScannerMain activity = null;
	private ScanAgent scanner;
	private int threatCount = 0;
	/**
	 * Last progress reported by the scanner. A value of 100 or more makes refreshStatus treat the
	 * scan as done; it is reset to 0 on INIT, when the idle view is drawn, and when instance state
	 * is saved.
	 */
	private int percent = 0;
	private LinearLayout permTipBar = null;

	private void initViews()
	{
		// initViews runs on the main thread, so the handler is bound to the main looper; scan
		// callbacks reach the views through it.
		handler = new ProgressHandler(activity);
		permTipBar = (LinearLayout) getActivity().findViewById(R.id.perm_tip_bar);

		statusIcon = (ImageView) getActivity().findViewById(R.id.iv_status_icon);
		statusText = (TextView) getActivity().findViewById(R.id.tv_status);
		descText = (TextView) getActivity().findViewById(R.id.tv_status_desc);
		scanningLayout = (LinearLayout) getActivity().findViewById(R.id.ly_status_scanning);
		percentageText = (TextView) getActivity().findViewById(R.id.tv_percentage);
		arrowImage = (ImageView) getActivity().findViewById(R.id.img_status_arrow);
		backgroundImage = (ImageView) getActivity().findViewById(R.id.status_background);
		scanButton = (Button) getActivity().findViewById(R.id.bt_scan);

		// Clickable only for non-media scans, as set in refreshStatus; a tap reopens the scan
		// screen.
		scanningLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(appContext, DeviceScanActivity.class);
				intent.putExtra("is_source", "security_scan");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}

		});

		descText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity, ScanningResultActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startScan();
			}

		});

	}

	private void refreshStatus()
	{
		// getResources and getActivity would fail on a detached fragment, so nothing is drawn
		// then.
		if (!isAdded() || isDetached())
			return;
		updateNoInternetTip();
		scanner = ScanAgent.getInstance();
		Logger.debug(logTag, "scanning status:" + DeviceScanActivity.scanCanceled + ",mPercent:" + percent);
		// Idle view when the scan was canceled, no agent exists, it is not running, or percent has
		// reached 100. A FINISHED callback sets percent to 100, so the idle view wins even if
		// isRunning still reports true.
		if (DeviceScanActivity.scanCanceled || scanner == null || !scanner.isRunning() || percent >= 100)
		{
			// Cleared so the next run's first progress callback counts as a change.
			percent = 0;

			scanningLayout.setVisibility(View.GONE);
			statusText.setVisibility(View.VISIBLE);

			scanButton.setClickable(true);
			scanButton.setTextColor(getResources().getColor(R.color.charcoal));

			threatCount = AppPrefs.getScanTotalRisks();

			// Precedence: red when saved risks are above 0, otherwise green when real-time scan is
			// on, otherwise yellow with a prompt to enable it.
			if (threatCount > 0)
			{
				backgroundImage.setBackgroundResource(R.drawable.bg_ss_status_red);
				statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_ss_status_red));
				statusText.setText(R.string.status_action_required);
				statusText.setTextColor(getResources().getColor(R.color.health_check_poor));
				scanButton.setBackgroundResource(R.drawable.btn_things_scan_red);
				descText.setVisibility(View.VISIBLE);
				showThreatsFound();
			}
			else if (ScanSettings.getInstance().get(ScanSettings.rtScan))
			{
				scanButton.setBackgroundResource(R.drawable.btn_things_scan_green);
				backgroundImage.setBackgroundResource(R.drawable.bg_ss_status_green);
				statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_ss_status_green));
				statusText.setText(R.string.status_protected);
				statusText.setTextColor(getResources().getColor(R.color.status_green));
				descText.setVisibility(View.GONE);
			}
			else
			{
				backgroundImage.setBackgroundResource(R.drawable.bg_ss_status_yellow);
				statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_ss_status_yellow));
				statusText.setText(R.string.at_risk);
				statusText.setTextColor(getResources().getColor(R.color.scan_issues_yellow));
				scanButton.setBackgroundResource(R.drawable.btn_things_scan_yellow);
				descText.setVisibility(View.VISIBLE);
				descText.setText(R.string.enable_real_time_scan);

			}
		}
		else
		{
			// Registers this fragment so progress and state callbacks reach the handler; it is
			// removed in onDestroy.
			scanner.addListener(this);
			scanner.notifyProgress();

			statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.btn_ss_scan_blue_medium));

			// Rotation shows the scan is active; it is cleared on message 3 and in onDetach.
			Animation rotation = AnimationUtils.loadAnimation(activity, R.anim.feature_card_scanning_rotate);
			statusIcon.startAnimation(rotation);

			statusText.setVisibility(View.GONE);
			descText.setVisibility(View.GONE);
			scanningLayout.setVisibility(View.VISIBLE);

			scanButton.setBackgroundResource(R.drawable.btn_things_scan_gray);

			scanButton.setTextColor(getResources().getColor(R.color.scan_now_disable));

			scanButton.setClickable(false);

			// During a media scan the card is not clickable and the arrow is hidden; otherwise a
			// tap opens DeviceScanActivity.
			if (scanner.isMediaScanEnabled())
			{
				scanningLayout.setClickable(false);

				arrowImage.setVisibility(View.GONE);
			}
			else
			{
				scanningLayout.setClickable(true);
				arrowImage.setVisibility(View.VISIBLE);
			}

		}

	}

	private void updateNoInternetTip()
	{
		// isNetworkConnected also returns false when detached, so the next check stops before any
		// view is touched in that case.
		if (isNetworkConnected())
		{
			permTipBar.setVisibility(View.GONE);
		}
		else if (!isAdded() || isDetached())
			return;
		else
		{
			permTipBar.setVisibility(View.VISIBLE);
			ImageView tipClose = (ImageView) getActivity().findViewById(R.id.tip_close);
			TextView tip = (TextView) getActivity().findViewById(R.id.tv_expire_in_days);
			View tipDesc = getActivity().findViewById(R.id.tv_desc);
			View tipArrowUp = getActivity().findViewById(R.id.img_arrow_up);
			View tipArrowDown = getActivity().findViewById(R.id.img_arrow_down);
			// The tip bar layout is shared with other tips; only the no-internet text stays
			// visible.
			tipDesc.setVisibility(View.GONE);
			tipArrowUp.setVisibility(View.GONE);
			tipArrowDown.setVisibility(View.GONE);
			tip.setText(R.string.no_internet_desc);

			tipClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					permTipBar.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * True only when the fragment is attached, the connectivity service exists, and the active
	 * network reports connected.
	 */
	private boolean isNetworkConnected()
	{
		if (!isAdded() || isDetached())
		{
			return false;
		}

		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
		{
			return false;
		}
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null)
		{
			boolean isConnected = networkInfo.isConnected();
			Logger.debug(logTag, "Netowrk status is " + isConnected);
			return isConnected;
		}
		else
		{
			return false;
		}
	}

	public void showThreatsFound()
	{

		String featureCount = Integer.toString(AppPrefs.getScanTotalRisks());
		long tiemstamp = AppPrefs.getLastThreatScanTime();
		HashMap<String, String> riskListMap = new HashMap<String, String>();
		// One entry maps the risk count to the last scan time. RemainingTime's value chooses the
		// zero, singular or plural string, and its display text fills the placeholder.
		riskListMap.put(featureCount, String.valueOf(tiemstamp));

		RemainingTime time = RemainingTime.fromMap(riskListMap, false);
		String htmlcontent = ActivityUtil.getQuantityString(activity, R.string.main_threat_found_zero, R.string.main_threat_found_singular,
				R.string.main_threat_found_plural, time.getValue(), new Object[] { time.getDisplayText(activity) });

		Spanned spanned = Html.fromHtml(htmlcontent);

		SpannableString textCourse = new SpannableString(spanned);
		// The whole text is underlined because tapping descText opens ScanningResultActivity.
		textCourse.setSpan(new UnderlineSpan(), 0, textCourse.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		descText.setText(textCourse);

	}

	protected void showLicenseExpired(int escope)
	{
		// Only scope 100 shows a dialog; other values do nothing.
		switch (escope)
		{
		case 100:
			new AlertDialog2.AlertDialogBuilder(getActivity()).setMessage(getResources().getString(AntiSpamEnv.isCessp() ? R.string.license_expired4cessp : R.string.license_expired)).setCancelable(true)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Clears feature state before finishing the hosting activity.
							LicenseManager.clearFeatureState(appContext);
							dialog.dismiss();
							getActivity().finish();
						}
					}).create().show();
			break;

		}
	}

	/* ScanListener interfaces */
	@Override
	public void onScanFinished(int progress, String filePath, int fileType, int fileStatus, int totalFileCount,
			int securedFileCount, int threatCount, String treatName, String threatAppName)
	{
		int oldPercent = percent;
		percent = progress;
		// Posts only on change; two consecutive reports of 42, for example, send a single message
		// 2.
		if (oldPercent != percent)
		{
			handler.sendEmptyMessage(2);
			Logger.debug(logTag, "refreshProgress mPercent: " + percent);
		}
	}

	@Override
	public void onScanStateChanged(ScanState newState, int totalThreats, int processedFiles, int threatsDeleted,
			int threatsIgnored)
	{
		// INIT resets progress. FINISHED and ERROR_STOPPED force 100 and post message 3 so the
		// idle view is redrawn. Other states leave percent unchanged.
		if (newState == ScanState.INIT)
		{
			percent = 0;
		}
		else if (newState == ScanState.FINISHED || newState == ScanState.ERROR_STOPPED)
		{
			percent = 100;
			handler.sendEmptyMessage(3);
		}

		Logger.debug(logTag, "refreshUI mPercent: " + percent);
	}

	public void startScan()
	{
		// Checked first, so an expired license never reaches the conflict or network checks.
		if (!FeatureGate.isFeatureEnabled(appContext, FeatureGate.FeatureType.THREAT_SCAN))
		{
			Logger.debug(logTag, "License expired!");
			showLicenseExpired(100);
			return;
		}

		Logger.debug(logTag, "ThreatScanner click ScanNow");

		// make sure has no conflict with manual update
		if (UpdatePatternAgent.getInstance().isUpdating())
		{
			// No scan starts while a pattern update is running; the conflict dialog is shown
			// instead.
			Logger.debug(logTag, "Yes,ManualScanConflictWithAU.");
			ScanUtil.showConflictDialog(null, 2);
		}
		else
		{
			ScanNotifier.cancelNotifications(appContext);
			Logger.debug(logTag, "No, no conflict,startActivity:ScanningActivity.");

			ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo network = cm.getActiveNetworkInfo();
			// With no connected or connecting network, the alert is started for a result. In
			// onActivityResult, result code 1 launches the scan anyway, flagged as a network
			// error.
			if (network == null || !network.isConnectedOrConnecting())
			{
				Intent intent01 = new Intent(appContext, NetworkAlert4Cloud.class);
				intent01.putExtra("alert_type", 2);
				startActivityForResult(intent01, 0);
			}
			else
			{
				// The pending flag and the scanning preference are set before DeviceScanActivity
				// starts.
				DeviceScanActivity.startScanPending = true;
				AppPrefs.setIsScanning(true);
				Intent intent = new Intent(appContext, DeviceScanActivity.class);

				intent.putExtra("is_source", "security_scan");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}

		}
	}

	public void onStatusChanged()
	{
		Logger.debug(logTag, "onStatusChanged");
		refreshStatus();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Logger.debug(logTag, "onActivityCreated");
		appContext = getActivity().getApplicationContext();
		activity = (ThreatScannerMain) this.getActivity();
		initViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode; only code 1 acts.
		switch (resultCode)
		{

		case 1:

			// Marks that this scan starts without a network.
			AppPrefs.setScanNetworkError(true);

			DeviceScanActivity.startScanPending = true;
			AppPrefs.setIsScanning(true);

			Intent intent = new Intent(appContext, DeviceScanActivity.class);
			intent.putExtra("is_source", "security_scan");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retains the instance across configuration changes; fields such as scanner and percent
		// carry over.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.threat_status_fragment, container, false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Unregistering and dropping queued messages stops callbacks from reaching views after
		// destroy.
		if (scanner != null)
		{
			scanner.removeListener(this);
		}
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		Logger.debug(logTag, "call onDestroy");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Stops the rotation started by refreshStatus in the running case.
		statusIcon.clearAnimation();
		Logger.debug(logTag, "call onDetach");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Logger.debug(logTag, "onResume");
		refreshStatus();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Resetting means a stale 100 won't force the idle view after return; the next callback
		// redraws real progress.
		percent = 0;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	private class ProgressHandler extends Handler
	{
		/**
		 * Held weakly so queued messages don't keep the activity reachable.
		 */
		private WeakReference<ThreatScannerMain> activityRef;

		public ProgressHandler(ThreatScannerMain activity)
		{
			this.activityRef = new WeakReference<ThreatScannerMain>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			ThreatScannerMain activtiyWeakReference = activityRef.get();
			if (activtiyWeakReference != null)
			{
				try
				{
					// Messages are dropped unless the activity reports it is running.
					if (activtiyWeakReference.isRunning())
					{
						switch (msg.what)
						{

						// Message 2 writes the latest percent, e.g. "42%".
						case 2:

							percentageText.setText(percent + "%");

							break;
						// Message 3 stops the rotation and redraws; percent is 100 at this point,
						// so refreshStatus takes the idle branch.
						case 3:
							statusIcon.clearAnimation();

							refreshStatus();

							Logger.debug(logTag, "scan complete");

							break;
						}
					}
				}
				catch (Exception e)
				{
					// Exceptions from view updates are printed and swallowed, so the handler keeps
					// running.
					e.printStackTrace();
				}

			}

		}
	}
}
