/*
 * Decides whether to warn about the connected Wi-Fi network and shows the warning as a
 * dialog-style activity without a title. The static checkAlertStatus runs when the network may
 * have changed. If the feature is on and the device is connected, unlocked and on a BSSID not in
 * the trusted database, it starts WifiCheckService, at most once per 1200 ms per BSSID. The
 * activity is started with an action intent: the unsafe action's extras drive processAlertState,
 * which shows the dialog, posts a notification or just finishes, then signals that the check is
 * finished. isAlertShowing is set while an instance is alive, so dismissAlertActivity can send it
 * the safe action, which finishes it.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.billingsecurity.monitor.BillingMonitor;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpEvent;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiCheckService;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.WifiSecurityStatus;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.info.NetworkUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.ConnectivityChecker;
import com.pelsavio.tmmssuite.drs.DrsReportHelper;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.wtp.dao.WtpDbHelper;
import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class WtpWifiAlertActivity extends BaseActivity {
	private static final String LOG_TAG = LogTags.makeTag(WtpWifiAlertActivity.class);
	/**
	 * Static and atomic, so the static helpers can read it without an instance. It is set in
	 * onCreate and onResume and cleared in onDestroy.
	 */
	public static AtomicBoolean isAlertShowing = new AtomicBoolean(false);
	private String certIssuer;
	private String mitmType;
	private boolean wifiStatus;
	private boolean captivePortal;
	/**
	 * Maps each BSSID to the System.currentTimeMillis() value of its last service start.
	 */
	private static Map<String, Long> lastAlertTimeByBssid = new HashMap<String, Long>();
	@BindView(R.id.wifi_alert_dialog)
	LinearLayout wifiAlertDialog;
	@BindView(R.id.txt_name)
	TextView txtName;
	@BindView(R.id.btn_open)
	Button btnOpen;
	@BindView(R.id.btn_close)
	Button btnClose;
	private void showAlertContent(){
		// The SSID is read at display time rather than taken from the intent, then the dialog
		// container is made visible.
		txtName.setText(String.format(getResources().getString(R.string.wifi_alert_detail),NetworkUtils.getConnectedWifiSsid(this)));
		wifiAlertDialog.setVisibility(View.VISIBLE);
	}

	public static void checkAlertStatus(final Context context) {
		String currentWifiName = NetworkUtils.getConnectedWifiSsid(context);
		String detectedWifiName = AppPrefs.getWifiCheckCurrentName();
		boolean currentWifiOff = TextUtils.isEmpty(currentWifiName);
		// Nothing happens while the SSID is non-empty and equal to the name the last check saved,
		// so repeated calls on one network do no work. The isEmpty test also guards equals against
		// a null SSID.
		if (currentWifiOff || !currentWifiName.equals(detectedWifiName)) {
			/*
			 Wi-Fi is off or the connected name has changed:
			 the alert of the old connected name is removed.
			* */
			WifiAlertNotifier.cancelAlert(context);

			if (FeatureGate.isFeatureEnabled(context, FeatureGate.FeatureType.WIFI_CHECKER) &&
					WtpSettings.getInstance().isEnabled(WtpSettings.wifiCheckerStatus)) {
				ConnectivityChecker checker = new ConnectivityChecker(context);
				boolean connected = checker.isConnected();
				String currentWifiBSSID = NetworkUtils.getConnectedWifiBssid(context);
				Logger.info("checkAlertStatus, Wifi Name: " + currentWifiName + ", BSSID: " + currentWifiBSSID + ", wifi connected: " + connected);

				// When the device is offline, locked or on a BSSID that WtpDbHelper already holds,
				// any showing dialog is dismissed and the billing monitor gets the current
				// connectivity.
				if (connected && !ActivityUtil.isKeyguardActive(context)
						&& !WtpDbHelper.hasWifi(context, currentWifiBSSID)){
					long currentTime = System.currentTimeMillis();
					// Example: a last start at 10,000 ms and a call at 11,000 give 1,000, which is
					// not over 1200, so the call is skipped. A call at 11,300 gives 1,300, so the
					// service starts and 11,300 is stored.
					Long lastAlertTime = lastAlertTimeByBssid.get(currentWifiBSSID);
					if (lastAlertTime == null){
						// An unseen BSSID counts from 0, so its first check always passes the
						// throttle.
						lastAlertTime = 0L;
					}

					// throttle repeated checks for the same BSSID
					if (currentTime - lastAlertTime > 1200L) {
						Logger.warn("checkAlertStatus showAlert, Wifi Name: " + currentWifiName + ", BSSID: " + currentWifiBSSID);
						// The time is stored before the start attempt, so a start that throws
						// still counts toward the throttle.
						lastAlertTimeByBssid.put(currentWifiBSSID, currentTime);
						startWifiCheckService(context, currentWifiName, currentWifiBSSID);
					}
				} else {
					Logger.warn("checkAlertStatus stopAlert, Wifi Name: " + currentWifiName + ", BSSID: " + currentWifiBSSID);
					dismissAlertActivity(context);
					sendNetworkStatusMessage(context);
				}
			}
		}
	}

	public static void startWifiCheckService(Context context, String wifiName, String wifiBSSID) {
		// A null context or an empty name or BSSID does nothing.
		if (context != null && !TextUtils.isEmpty(wifiBSSID) && !TextUtils.isEmpty(wifiName)) {
			/*
			 startService may throw following exceptions,
			 1. IllegalStateException
			 	When startService() is not allowed in background.
			 2. SecurityException
			    startService() may be blocked by security reasons.
			* */
			try {
				// processAlertState and onDestroy set this flag back to false.
				WifiSecurityStatus.setTurnedOn(true);
				context.startService(new Intent(context, WifiCheckService.class));
			} catch (IllegalStateException e) {
				Logger.error("Not allowed to start Wifi Check Service Intent");
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	private void handleIntent(Intent intent){
		// Connectivity goes to the billing monitor for every intent, before the action is read,
		// including intents that only finish.
		sendNetworkStatusMessage(this);
		if (intent == null) {
			Logger.error("[ERROR] intent null");
			finish();
		} else {
			String action = intent.getAction();
			Logger.info(action);
			if (TextUtils.isEmpty(action)) {
				Logger.error("[ERROR] intent action null");
				finish();
			} else if (action.equals("com.pelsavio.tmmssuite.action.wifi_scan_net_unsafe")) {
				// A missing status extra counts as true, which leads to the checks in
				// processAlertState. A missing captive-portal extra counts as false.
				wifiStatus = intent.getBooleanExtra("key_wifi_status", true);
				mitmType = intent.getStringExtra("key_mitm_type");
				certIssuer = intent.getStringExtra("key_cert_issuer");
				captivePortal = intent.getBooleanExtra("key_wifi_captive_portal",false);
				processAlertState();
			} else if (action.equals("com.pelsavio.tmmssuite.action.wifi_scan_net_safe")) {
				// dismissAlertActivity sends this action; it closes a dialog that is showing.
				finish();
			} else {
				finish();
			}
		}
	}

	private void finishActivity(){
		finish();
	}

	public static void dismissAlertActivity(Context context) {
		if(isAlertShowing.get()) {
			// NEW_TASK lets a context that is not an activity start this screen. Either way,
			// handleIntent then sees the safe action and finishes.
			Intent intent = new Intent(context, WtpWifiAlertActivity.class);
			intent.setAction("com.pelsavio.tmmssuite.action.wifi_scan_net_safe");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (RuntimeException e){
				Logger.warn("start WtpWifiAlertActivity error");
				e.printStackTrace();
			}
		}
	}

	@OnClick(R.id.btn_close)
	public void closeAlertDialog(){
		finish();
	}

	@OnClick(R.id.btn_open)
	public void openWifiScanResult() {
		Intent intent = new Intent(this, WifiScanResultActivity.class);
		// The result screen gets "wifi_alert" as its source, and the alert finishes so it does not
		// stay behind it.
		intent.putExtra("from_source", "wifi_alert");
		startActivity(intent);
		finish();
	}

	/**
	 * Order of decisions: an unsafe-status extra of false finishes. A changed network, a locked
	 * screen or a trusted BSSID finishes. A MITM finding goes to checkNetworkAndShow. Otherwise an
	 * unencrypted network gets a notification and an encrypted one just finishes.
	 */
	private void processAlertState() {
		if (wifiStatus) {
			String currentName = NetworkUtils.getConnectedWifiSsid(this);
			String currentBSSID = NetworkUtils.getConnectedWifiBssid(this);
			String detectedWifiName = AppPrefs.getWifiCheckCurrentName();
			// If the user switched networks during the check, the SSID no longer matches the
			// checked name and the stale result is dropped.
			boolean wifiReconnected = !TextUtils.isEmpty(currentName)
					&& currentName.equals(detectedWifiName);
			if  (!wifiReconnected
					|| ActivityUtil.isKeyguardActive(this)
					|| WtpDbHelper.hasWifi(this, currentBSSID)){
				finishActivity();
			} else {
				if (AppPrefs.isWifiCheckMitm()){
					checkNetworkAndShow();
				} else {
					if(!AppPrefs.isWifiCheckEncrypt()) {
						WifiAlertNotifier.showAlert(this);
						finishActivity();
					} else {
						finishActivity();
					}
				}
			}
		}else{
			finishActivity();
		}

		// These steps run after every branch, because finish() only schedules destruction and does
		// not return early from here.
		WifiSecurityStatus.setTurnedOn(false);
		EventBus.getDefault().post(new WtpEvent("wifi_check_finish"));

		// The DRS token job starts only when the user opted into reporting and a report is due.
		if (AppPrefs.isHelpImproveTmms() && DrsReportHelper.isReportDue()){
			NetworkJobManager.getInstance(this).startDRSGetToken();
		}

		NetworkUtils.reportWifiLocation(this, captivePortal, wifiStatus, mitmType, certIssuer);
	}

	/**
	 * Sends message what = 1 with key_net_connected. Nothing is sent when the monitor is absent,
	 * not attached or has no handler.
	 */
	private static void sendNetworkStatusMessage(Context context){
		BillingMonitor monitor = BillingMonitor.getInstance(context.getApplicationContext());
		if (monitor != null && monitor.isAttached()){
			Handler handler = monitor.getHandler();
			if (handler != null) {
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				ConnectivityChecker checker = new ConnectivityChecker(context);
				bundle.putBoolean("key_net_connected", checker.isConnected());
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}
	}

	private boolean isNetworkConnected(){
		// From API 23, connected means the network has a validated capability. Below that this
		// always returns true, so a MITM finding always shows the dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The result is the inverse of lacksValidatedCapability.
			boolean isConnected = !NetworkUtils.lacksValidatedCapability(this);
			Logger.info(LOG_TAG, "current network is connected:" + isConnected);
			return isConnected;
		}

		return true;
	}

	private void checkNetworkAndShow(){
		if(isNetworkConnected()){
			showAlertContent();
		} else {
			// On an unvalidated network the MITM flag is cleared and the network is marked
			// untrusted, instead of showing the dialog.
			AppPrefs.setWifiCheckMitm(false);
			WifiSecurityStatus.setWifiTrusted(false);
			finishActivity();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiAlertActivity");

		Logger.debug("WtpWifiAlertActivity onCreate");
		// A window feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_alert_dialog);
		// The views must be bound before handleIntent, because showAlertContent writes to txtName
		// and wifiAlertDialog.
		ButterKnife.bind(this);
        ActivityUtil.setupActivity(this);
		handleIntent(getIntent());
		// The flag is set even if handleIntent already called finish(); onDestroy clears it.
		isAlertShowing.set(true);
	}

	@Override
	public void onDestroy() {
		Logger.debug("WtpWifiAlertActivity onDestroy");
		super.onDestroy();
		// Clearing the flag and posting the finish event here also covers a dialog closed by its
		// buttons.
		isAlertShowing.set(false);
		WifiSecurityStatus.setTurnedOn(false);
		EventBus.getDefault().post(new WtpEvent("wifi_check_finish"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so only the two buttons close the alert.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent takes the same path as onCreate, so a safe action sent to a showing
		// instance closes it.
		handleIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onPause() {
		Logger.debug("WtpWifiAlertActivity onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiAlertActivity");

		Logger.debug("WtpWifiAlertActivity onResume");
		super.onResume();
		isAlertShowing.set(true);
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiAlertActivity");

		super.onStart();
	}
}
