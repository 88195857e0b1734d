/*
 * Runs a battery tab that shows the charge level in a circular progress view, a charging or
 * time-remaining message, an optimize button with a result panel, and two feature switches whose
 * availability depends on feature and license checks. Battery events come through listener objects
 * registered with BatteryMonitor in onCreate and removed in onDestroy. updateBatteryInfo stores
 * the level and the charging flags, and refreshInfo and updateUiForState later redraw the screen
 * from those cached fields. Every UI method reads view fields bound in onCreateView, so it must
 * run after that method. onConfigurationChanged inflates and binds the views again before it
 * reapplies the current state.
 */
package com.pelsavio.optimizer.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.pelsavio.optimizer.monitor.BatteryMonitor;
import com.pelsavio.optimizer.batterystatus.business.BatteryStatus;
import com.pelsavio.optimizer.service.battery.listener.BatteryChangeListener;
import com.pelsavio.optimizer.helper.ChargeStats;
import com.pelsavio.optimizer.helper.ChargeStatsHelper;
import com.pelsavio.optimizer.helper.OptimizerTextHelper;
import com.pelsavio.optimizer.widget.CircleClipProgress;
import com.pelsavio.optimizer.widget.ClipProgressListener;
import com.pelsavio.optimizer.widget.Switcher;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamChecker;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.permission.FeatureGate.FeatureType;
import com.pelsavio.tmmssuite.permission.FeatureGate;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BatteryFragment extends OptimizerBaseFragment {

	Context appContext;
	BatteryMonitor batteryMonitor;

	int batteryLevel = 0;
	/**
	 * Feed the finished-result panel: releasedSize is turned into a size and unit by
	 * ChargeStatsHelper.compute, and extendedSeconds is shown as whole minutes.
	 */
	long releasedSize = 0l;
	long extendedSeconds = 0l;
	/**
	 * Cached charging state and the last time values, so that refreshInfo can redraw the message
	 * without waiting for a new battery event.
	 */
	private boolean isCharging = false;
	private boolean isFullyCharged = false;
	private long notChargingSeconds = 0l;
	private long chargingSeconds = 0l;
	/**
	 * Set back to 0 in onDestroy.
	 */
	int stateCode = 0;
	private android.app.ProgressDialog progressDialog = null;
	boolean isPendingUpdate = false;
	boolean isPendingRefresh = false;

	CircleClipProgress circleProgress;
	TextView infoText;
	private ImageView chargeImage;
	Button optimizeButton;
	View resultLayout;
	Switcher jafSwitcher;
	private Switcher smartPowerSaverSwitcher;
	Button doneButton;
	private TextView memoryReleaseText;
	private TextView memoryUnitText;
	private TextView extendBatteryText;
	ScanTask scanTask;

	ImageView translucenceImage;
	private ImageView horizontalShadow;
	private ImageView verticalShadow;
	private View jafLayout;
	private View smartPowerSaverLayout;
	private TextView justAPhoneText;
	private TextView autoJafText;
	private TextView jafExpiredText;
	private TextView smartPowerExpiredText;
	private TextView smartPowerSaverText;
	private ImageView premiumJafImage;
	private ImageView premiumAutoImage;
	private AdView adView;

	/**
	 * Each fragment instance creates its own listener objects once; onDestroy can only unregister
	 * them because the same references were registered in onCreate.
	 */
	private ClipProgressListener clipProgressListener = new ClipProgressHandler(this);

	private BatteryChangeListener batteryChangeListener = new BatteryChangeHandler(this);

	private BatteryStateHandler batteryStateListener = new BatteryStateHandler(this);

	/**
	 * Splits seconds into whole hours and minutes, dropping any leftover seconds, and returns them
	 * as boxed Integers under "hours" and "minutes". For example, 3725 gives 1 hour, a remainder
	 * of 125, and so 2 minutes. An input of 0 reaches the last branch and gives 0 and 0.
	 */
	public static Map splitDuration(long secondsRemaining) {
		int hours = 0;
		int minutes = 0;
		Map map = new HashMap();

		if (secondsRemaining < 0) {
			// A negative input leaves both values at 0.
			hours = 0;
		} else if (secondsRemaining > 0 && secondsRemaining < 60) {
			// Less than a minute is shown as one minute.
			minutes = 1;
		} else {
			// Hours are not split into days, so large inputs give large hour counts; callers clamp
			// them.
			hours = (int) (secondsRemaining / 3600);
			secondsRemaining %= 3600;
			minutes = (int) (secondsRemaining / 60);
		}
		map.put("hours", hours);
		map.put("minutes", minutes);

		return map;
	}

	/**
	 * Builds a new cancelable, indeterminate dialog each time it is called and sends cancel events
	 * to ProgressCancelHandler. If show throws, the error is swallowed and the field still holds
	 * the dialog, which then reports that it is not showing.
	 */
	private void showProgressDialog(int msgId) {
		progressDialog = new android.app.ProgressDialog(getActivity());
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(getString(msgId));
		progressDialog.setOnCancelListener(new ProgressCancelHandler(this));
		try {
			progressDialog.show();
		} catch (Exception ignore) {
		}
	}

	/**
	 * Takes in one battery status. If this tab is current and the state is still WAITING, the
	 * first update starts the scan animation; otherwise the circle jumps straight to the level.
	 * The message is then chosen in order: full and plugged, then charging, then not charging.
	 */
	private void updateBatteryInfo(BatteryStatus batteryinfo) {
		batteryLevel = batteryinfo.getLevel();
		if (isCurrentFragment() && getState() == HistoryState.WAITING) {
			startScan();
		} else {
			circleProgress.setProgress(batteryLevel);
		}

		// A full battery that is unplugged fails this test and also fails the CHARGING check
		// below, so it gets the not-charging message. In this branch isCharging keeps its previous
		// value.
		if (BatteryManager.BATTERY_STATUS_FULL == batteryinfo.getStatus() && 0 != batteryinfo.getPlugged()) {
			showFullyCharged();
			chargeImage.setVisibility(View.VISIBLE);
			isFullyCharged = true;
		} else {
			isFullyCharged = false;
			if (batteryinfo.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
				chargeImage.setVisibility(View.VISIBLE);
				showChargingTime(chargingSeconds);
				isCharging = true;
			} else {
				chargeImage.setVisibility(View.GONE);
				showNotChargingTime(notChargingSeconds);
				isCharging = false;
			}
		}
		// Reports a low-battery flag only when the level is at most 9, another tab is showing, and
		// the device is not charging. For example, level 8, unplugged, with a different tab in
		// front dispatches true.
		if (batteryLevel <= 9 && !isCurrentFragment() && !isCharging) {
			dispatchOptimizeStatus(getFragmentId(), true);
		} else {
			dispatchOptimizeStatus(getFragmentId(), false);
		}

	}

	/**
	 * Stores the value even when the text is not updated, so that a later refreshInfo uses it.
	 * Minutes are truncated, so 150 seconds shows as 2.
	 */
	private void showChargingTime(long chargingTime) {
		this.chargingSeconds = chargingTime;
		if (getState() != HistoryState.FINISHED_CLEAN && !isFullyCharged) {
			int minutesRemaining = (int) (chargingTime / 60);
			infoText.setText(getString(R.string.battery_charging_info, minutesRemaining));
		}
	}

	/**
	 * Does nothing unless the fragment is attached. The shared part resyncs the switches, circle,
	 * feature visibility and message for every state; after that, only the listed states change
	 * the buttons and panels, and any other state, such as SCANNING, stops after the shared part.
	 */
	private void updateUiForState(HistoryState s) {
		Logger.info("Battery Tab: state:" + s.toString());
		if (this.isAdded()) {
			jafSwitcher.setEnable(batteryMonitor.getStatus().isJafEnabled());
			smartPowerSaverSwitcher.setEnable(batteryMonitor.getSmartPowerSaver().isEnabled());
			circleProgress.setProgress(batteryLevel);
			updateFeatureVisibility();
			refreshInfo();
			switch (s) {
			case UN_OPTIMIZEABLE:
				translucenceImage.setVisibility(View.GONE);
				resultLayout.setVisibility(View.GONE);
				doneButton.setVisibility(View.GONE);
				doneButton.setEnabled(false);
				// In this state the button stays visible but disabled, with smaller text saying
				// the battery is already optimized.
				optimizeButton.setTextColor(getResources().getColor(R.color.optimizer_common_text_disable_color));
				optimizeButton.setVisibility(View.VISIBLE);
				optimizeButton.setEnabled(false);
				optimizeButton.setTextSize(12);
				optimizeButton.setText(R.string.already_optimized);
				break;
			case CLEANNING:
				translucenceImage.setVisibility(View.GONE);
				resultLayout.setVisibility(View.GONE);
				doneButton.setVisibility(View.GONE);
				doneButton.setEnabled(false);
				optimizeButton.setTextColor(getResources().getColor(R.color.optimizer_common_text_disable_color));
				optimizeButton.setVisibility(View.VISIBLE);
				optimizeButton.setEnabled(false);
				optimizeButton.setText(R.string.optimizing);
				// The message is hidden while optimizing and shown again when FINISHED_CLEAN is
				// applied.
				infoText.setVisibility(View.INVISIBLE);
				break;
			case FINISHED_CLEAN:
				translucenceImage.setVisibility(View.VISIBLE);
				translucenceImage.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.alpha_in));
				resultLayout.setVisibility(View.VISIBLE);
				optimizeButton.setVisibility(View.GONE);
				ChargeStats state = ChargeStatsHelper.compute(appContext, releasedSize);
				memoryReleaseText.setText(state.memorySize);
				memoryUnitText.setText(state.memoryUnit);
				// Integer division truncates, so 90 seconds shows as 1.
				extendBatteryText.setText(String.valueOf(extendedSeconds / 60));
				infoText.setVisibility(View.VISIBLE);
				infoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_status_safe, 0, 0, 0);
				infoText.setText(R.string.battery_optimized);
				doneButton.setVisibility(View.VISIBLE);
				doneButton.setEnabled(true);
				resultLayout.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.push_down_in));
				break;
			// The end listener is attached only to the result panel animation, and that animation
			// starts only if the panel is currently shown.
			case RESCAN:
				Animation animOut = AnimationUtils.loadAnimation(appContext, R.anim.push_up_out);
				animOut.setAnimationListener(new AnimationEndHandler(this));
				if (resultLayout.isShown()) {
					resultLayout.startAnimation(animOut);
				}
				translucenceImage.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.alpha_out));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stores the remaining time, then writes it as text unless the screen shows the finished
	 * result or a full charge. At level 9 or below the message is plain minutes. Otherwise it is
	 * hours and minutes, with the singular unit used for 0 or 1. For example, 3725 seconds builds
	 * "1 " + short_hour + " 2 " + short_mins.
	 */
	final void showNotChargingTime(long remainingTime) {
		this.notChargingSeconds = remainingTime;
		if (getState() != HistoryState.FINISHED_CLEAN && !isFullyCharged) {
			if (batteryLevel <= 9) {
				int minutesRemaining = (int) (remainingTime / 60);
				infoText.setText(getString(R.string.battery_low_battery_info, minutesRemaining));
				return;
			}
			StringBuilder sb = new StringBuilder(20);
			Map map = splitDuration(remainingTime);
			int hours = Integer.class.cast(map.get("hours"));

			// Set the max value is 999 hours.
			if (hours > 999) {
				// Caps the display at 999 hours.
				hours = 999;
			}
			int minutes = Integer.class.cast(map.get("minutes"));

			String short_hours = getString(R.string.short_hours);
			String short_hour = getString(R.string.short_hour);
			String short_mins = getString(R.string.short_mins);
			String short_min = getString(R.string.short_min);

			if (hours > 1) {
				sb.append(hours).append(" ").append(short_hours).append(" ");
			} else {
				sb.append(hours).append(" ").append(short_hour).append(" ");
			}
			if (minutes > 1) {
				sb.append(minutes).append(" ").append(short_mins);
			} else {
				sb.append(minutes).append(" ").append(short_min);
			}
			String finalStr = sb.toString();
			SpannableString ss = new SpannableString(finalStr);

			if (hours > 1) {
				AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
				ss.setSpan(ass, finalStr.indexOf(short_hours), finalStr.indexOf(short_hours) + short_hours.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
				ss.setSpan(ass, finalStr.indexOf(short_hour), finalStr.indexOf(short_hour) + short_hour.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (minutes > 1) {
				AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
				ss.setSpan(ass, finalStr.indexOf(short_mins), finalStr.indexOf(short_mins) + short_mins.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
				ss.setSpan(ass, finalStr.indexOf(short_min), finalStr.indexOf(short_min) + short_min.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// The text passed into the message format is the plain built string.
			infoText.setText(getString(R.string.battery_not_charging_info, finalStr));
		}
	}

	/**
	 * Opens the key-entry screen when AntiSpamChecker requires one, and the extend-protection
	 * screen otherwise.
	 */
	final void openProtectionPage() {
		Intent i = new Intent(getActivity(),
				AntiSpamChecker.isAkRequired() ? InputAKActivity.class : ExtendProtection.class);
		getActivity().startActivity(i);
	}

	/**
	 * Shows an expired label for each feature that FeatureGate reports disabled. Smart power saver
	 * is also switched off and locked when disabled; when enabled it is only unlocked and its
	 * on/off value is left alone. The JAF switcher is never locked here.
	 */
	private void updateFeatureVisibility() {
		if (FeatureGate.isFeatureEnabled(this.appContext, FeatureType.OPTIMIZER_JUST_A_PHONE)) {
			jafExpiredText.setVisibility(View.GONE);
		} else {
			jafExpiredText.setVisibility(View.VISIBLE);
		}

		if (FeatureGate.isFeatureEnabled(this.appContext, FeatureType.OPTIMIZER_SMART_POWER_SAVER)) {
			smartPowerExpiredText.setVisibility(View.GONE);
			smartPowerSaverSwitcher.setCanChange(true);
		} else {
			smartPowerExpiredText.setVisibility(View.VISIBLE);
			smartPowerSaverSwitcher.setEnable(false);
			smartPowerSaverSwitcher.setCanChange(false);
		}
	}

	private void showFullyCharged() {
		infoText.setText(R.string.battery_full_charged_info);
	}

	/**
	 * Redraws the message from the cached flags alone, with a full charge taking priority over
	 * charging.
	 */
	final void refreshInfo() {
		if (isFullyCharged) {
			showFullyCharged();
		} else {
			if (isCharging) {
				chargeImage.setVisibility(View.VISIBLE);
				showChargingTime(chargingSeconds);
			} else {
				chargeImage.setVisibility(View.GONE);
				showNotChargingTime(notChargingSeconds);
			}
		}
	}

	private void updatePremiumIcons() {
		// License type 1 hides both premium badges; INVISIBLE keeps their layout space.
		if (AntiSpamChecker.getLicenseType() == 1) {
			premiumJafImage.setVisibility(View.INVISIBLE);
			premiumAutoImage.setVisibility(View.INVISIBLE);
		} else {
			premiumJafImage.setVisibility(View.VISIBLE);
			premiumAutoImage.setVisibility(View.VISIBLE);
		}
	}

	private void updateSummaryTexts() {
		justAPhoneText.setText(OptimizerTextHelper.getInstance(appContext).getJustAPhoneText());
		autoJafText.setText(OptimizerTextHelper.getInstance(appContext).getAutoJafText());
	}

	/**
	 * Inflates the alert body without a parent and passes the same checkbox to both button
	 * handlers, so each handler can read its checked state when clicked. Cancelling the dialog is
	 * routed to AlertCancelHandler.
	 */
	final void showJafAlert() {
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View textEntryView = factory.inflate(R.layout.optimizer_jaf_alert_layout, null);
		final CheckBox ignoreCheckBox = (CheckBox) textEntryView.findViewById(R.id.checkbox_ignore_jaf_alert);
		TextView titleText = (TextView) textEntryView.findViewById(R.id.tv_jaf_alrt_title);
		titleText.setText(OptimizerTextHelper.getInstance(appContext).getAlertHeaderText());
		new AlertDialog.Builder(getActivity())
				.setView(textEntryView)
				.setTitle(OptimizerTextHelper.getInstance(appContext).getAlertDialogTitle())
				.setPositiveButton(R.string.enable, new EnableClickHandler(this, ignoreCheckBox))
				.setNegativeButton(R.string.cancel, new IgnoreClickHandler(this, ignoreCheckBox))
				.setOnCancelListener(new AlertCancelHandler(this)).create().show();
	}

	/**
	 * The field is cleared only after a successful dismiss. If dismiss throws, the reference stays
	 * and the stack trace is printed.
	 */
	final void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception ignore) {
				if (ignore != null) {
					ignore.printStackTrace();
				}
			}
		}

	}

	/**
	 * Sets the state before redrawing, so that updateUiForState and later checks see SCANNING. The
	 * circle then animates to the cached level, and its progress callbacks go to
	 * clipProgressListener.
	 */
	@Override
	public void startScan() {
		setState(HistoryState.SCANNING);
		updateUiForState(HistoryState.SCANNING);
		circleProgress.animateTo(batteryLevel);
	}

	/**
	 * Empties the existing root and adds a freshly inflated layout from onCreateView, which also
	 * rebinds every view field and attaches new click and switch handlers. The current state is
	 * then reapplied to the new views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// update the UI
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		ViewGroup viewGroup = ((ViewGroup) getView());
		viewGroup.removeAllViewsInLayout();
		viewGroup.addView(onCreateView(layoutInflater, viewGroup, null));
		updateUiForState(getState());
		OptimizerTextHelper.updateShadows(newConfig, horizontalShadow, verticalShadow);
		updatePremiumIcons();
		updateSummaryTexts();
	}

	/**
	 * Fragment id 0 and the WAITING state are set before the listeners are registered, so the
	 * first battery event sees WAITING and can start the scan. getActivity must be non-null here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fragmentId = 0;
		scanTask = new ScanTask(this);
		setState(HistoryState.WAITING);
		appContext = getActivity().getApplicationContext();
		this.batteryMonitor = BatteryMonitor.getInstance(appContext);
		this.batteryMonitor.registerStateListener(this.batteryStateListener);
		this.batteryMonitor.getStatus().registerChangeListener(this.batteryChangeListener);
	}

	/**
	 * Binds every view field and handler used by the other methods, loads the ad, and fills the
	 * summary texts. It runs both on first creation and on each configuration change.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.optimizer_battery_fragment, container, false);
		circleProgress = (CircleClipProgress) v.findViewById(R.id.imageview_battery_circle);
		circleProgress.setClipProgressListener(this.clipProgressListener);
		infoText = (TextView) v.findViewById(R.id.textview_battery_info);
		optimizeButton = (Button) v.findViewById(R.id.button_battery_optimize);
		chargeImage = ((ImageView) v.findViewById(R.id.imageview_battery_charge));
		chargeImage.setVisibility(View.VISIBLE);

		resultLayout = v.findViewById(R.id.layout_battery_result);
		jafSwitcher = (Switcher) v.findViewById(R.id.jaf_switcher);
		smartPowerSaverSwitcher = (Switcher) v.findViewById(R.id.smart_power_saver_switcher);
		jafLayout = v.findViewById(R.id.layout_battery_jaf);
		smartPowerSaverLayout = v.findViewById(R.id.layout_battery_smart_power_saver);
		jafSwitcher.setOnSwitchListener(new JafSwitchHandler(this));
		smartPowerSaverSwitcher.setOnSwitchListener(new SmartPowerSwitchHandler(this));
		jafLayout.setOnClickListener(new JafClickHandler(this));
		smartPowerSaverLayout.setOnClickListener(new SmartPowerClickHandler(this));

		doneButton = (Button) v.findViewById(R.id.button_battery_done);
		doneButton.setOnClickListener(new DoneClickHandler(this));
		memoryReleaseText = (TextView) v.findViewById(R.id.textview_battery_memory_release);
		memoryUnitText = (TextView) v.findViewById(R.id.textview_battery_memory_unit);
		extendBatteryText = (TextView) v.findViewById(R.id.textview_battery_extend_battery);
		optimizeButton.setOnClickListener(new OptimizeClickHandler(this));
		jafExpiredText = (TextView) v.findViewById(R.id.textivew_jaf_expired);
		smartPowerExpiredText = (TextView) v.findViewById(R.id.textivew_smart_power_expired);
		smartPowerSaverText = (TextView) v.findViewById(R.id.textview_smart_power_saver);
		horizontalShadow = (ImageView) v.findViewById(R.id.horizontal_drop_shadow);
		verticalShadow = (ImageView) v.findViewById(R.id.vertical_drop_shadow);
		translucenceImage = (ImageView) v.findViewById(R.id.imageview_translucence);
		OptimizerTextHelper.updateShadows(getResources().getConfiguration(), horizontalShadow, verticalShadow);

		adView = (AdView) v.findViewById(R.id.adView);
		AdLoader.load(appContext, adView);
		premiumJafImage = (ImageView) v.findViewById(R.id.imge_premium_jaf);
		premiumAutoImage = (ImageView) v.findViewById(R.id.imge_premium_auto);

		justAPhoneText = (TextView) v.findViewById(R.id.textview_just_a_phone);
		autoJafText = (TextView) v.findViewById(R.id.textview_auto_jaf);
		updateSummaryTexts();

		// For any default language other than Japanese or English, the listed texts get smaller
		// fixed sizes.
		final String language = Locale.getDefault().getLanguage();
		if (!language.equalsIgnoreCase("ja") && !language.equalsIgnoreCase("en")) {
			optimizeButton.setTextSize(10);
			justAPhoneText.setTextSize(16);
			autoJafText.setTextSize(16);
			smartPowerSaverText.setTextSize(16);
			jafExpiredText.setTextSize(12);
			smartPowerExpiredText.setTextSize(12);

		}
		return v;
	}

	/**
	 * The ad view is destroyed before the superclass call, and then both battery listeners are
	 * unregistered so the monitor stops calling this fragment. adView must already be bound by
	 * onCreateView.
	 */
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
		batteryMonitor.unregisterStateListener(batteryStateListener);
		batteryMonitor.getStatus().unregisterChangeListener(batteryChangeListener);
		dismissProgressDialog();
		stateCode = 0;
	}

	/**
	 * The ad view is paused before the superclass pause, and resumed after the superclass resume
	 * below.
	 */
	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	/**
	 * Premium badges and feature labels are refreshed on every resume, because the license or
	 * feature state may have changed while the fragment was in the background.
	 */
	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
		updatePremiumIcons();
		updateFeatureVisibility();
	}

	/**
	 * Syncs both switches with the monitor's current settings each time the fragment starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		jafSwitcher.setEnable(batteryMonitor.getStatus().isJafEnabled());
		smartPowerSaverSwitcher.setEnable(batteryMonitor.getSmartPowerSaver().isEnabled());
	}

}
