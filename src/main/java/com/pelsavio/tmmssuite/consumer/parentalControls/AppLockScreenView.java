/*
 * Shows a full-screen overlay window that blocks a locked app until the user passes a check,
 * chosen by the stored lock type: 0 account password, 1 drawn pattern, 2 four-digit PIN, with
 * fingerprint as an option. init reads preferences and builds the view, lock adds the window, and
 * every success, back, home or recents path ends in removeLockView and a call on the
 * LockEventListener. Timers and worker threads only post messages to uiHandler, which makes all
 * view changes. Wrong attempts feed a shared counter that can broadcast a camera-snap request, and
 * PIN and fingerprint failures drive separate lockouts.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldController;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.HashUtil;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.GoogleServicesHelper;
import com.pelsavio.tmmssuite.util.LicenseDigest;
import com.pelsavio.tmmssuite.util.PatternView;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance serves one locked package; init must run before lock, because it sets context,
 * windowManager, the preferences and the views that every other method reads.
 */
public class AppLockScreenView {
	private LinearLayout rootLayout = null;
	private TextView fingerprintHint = null;
	/******************************************************************************
	 ************************* Global Varibles Definition *************************
	 ******************************************************************************/
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams;
	private LinearLayout lockView = null;

	private RelativeLayout passwordLayout = null;
	private RelativeLayout patternLayout = null;
	private RelativeLayout pinLayout = null;

	private EditText passwordInput = null;
	private TextView errorText = null;

	private PatternView patternView = null;
	private ImageView appIcon = null;

	private EditText pinInput = null;
	private TextView hintText = null;
	private Context context;
	/**
	 * Static, so the ten-second gap between snap broadcasts holds across all lock screen
	 * instances, not just this one.
	 */
	private static long lastSnapTime = 0;

	private BroadcastReceiver homeKeyReceiver = null;

	/**
	 * Wrong PINs since the last lockout; at 5 a lockout starts and startLockoutTimer sets the
	 * count back to 0, allowing five more tries afterwards.
	 */
	private int pinErrorCount = 0;
	/**
	 * Start of the PIN lockout in epoch milliseconds, 0 when none; persisted per package so a
	 * recreated lock screen resumes the five-minute wait.
	 */
	private long lockoutStartTime = 0;
	/**
	 * Keyed by package name, holding that package's PIN lockout start time.
	 */
	private SharedPreferences passwordTimestampPrefs = null;
	/**
	 * Keyed by package name; a present key means the forgot-password dialog must reopen on the
	 * next lock().
	 */
	private SharedPreferences forgotPasswordPrefs = null;
	private String packageName = null;
	/**
	 * 0 password, 1 pattern, 2 PIN; read from AppPrefs in init and switched to 0 after a
	 * successful forgot-password dialog.
	 */
	private int lockType = 0;
	private Timer lockoutTimer = null;
	private TimerTask lockoutTask = null;

	private int screenWidth = 0;
	private float screenHeight = 0;

	private InputMethodManager inputMethodManager = null;
	private boolean windowAdded = false;

	private LockEventListener lockEventListener = null;
	/**
	 * Recreated on every buildLockView and given uiHandler there, so it can post messages to this
	 * class.
	 */
	private FingerprintUnlockView fingerprintHelper;

	/**
	 * Counts wrong password, pattern and PIN attempts together for the snap broadcast; any
	 * successful unlock resets it to 0.
	 */
	private int failedUnlockCount = 0;
	/**
	 * Static, so a rebuilt view or another instance still sees the fingerprint lockout and keeps
	 * fingerprint disabled until message 5 clears it.
	 */
	private static boolean inLockout = false;
	/******************************************************************************
	 ************************** UI Handler Definition *****************************
	 ******************************************************************************/
	private Handler uiHandler = new Handler(){
		// Handles, by message code, view work handed over from timers and worker threads: 0 PIN
		// lockout tick, 1 pattern reset, 2 focus the input, 3 fingerprint lockout, 4 fingerprint
		// unlock, 5 end of fingerprint lockout.
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 0: // pincode lockout timer update
				long timeDiff = System.currentTimeMillis() - lockoutStartTime;
				if(timeDiff >0 && timeDiff < 5*60*1000){
					// The cast binds before the division, so this counts whole elapsed minutes:
					// 150000 ms elapsed gives 150000/60000 = 2, showing 5 - 2 = 3 minutes left.
					int minutesRemaining = 5 - (int) timeDiff/(60*1000);
					hintText.setText(String.format(context.getString(R.string.app_lock_screen_hint_pin_error), minutesRemaining));
				}
				else{
					// lockout over: reset the stored timestamp and re-enable PIN input
					lockoutStartTime = 0;
					// Clearing the stored value too means a later init reads 0, so addLockView
					// will not restart the countdown.
					passwordTimestampPrefs.edit().putLong(packageName, 0).commit();
					lockoutTimer.cancel();

					hintText.setText(R.string.app_lock_screen_hint_pin);
					errorText.setText("");
					passwordInput.setFocusable(false);

					// Undoes the disabling done in startLockoutTimer and brings the keyboard back
					// for a new try.
					pinInput.setEnabled(true);
					pinInput.setFocusable(true);
					pinInput.requestFocus();
					inputMethodManager.showSoftInput(pinInput, 0);
				}
				break;
			case 1: //pattern lock failed message
			    // Arrives one second after a wrong pattern, so the wrong pattern stays visible
			    // that long before the grid is cleared and re-enabled.
			    patternView.clearPattern();
				patternView.setEnabled(true);
				break;
			case 2:
				// While fingerprint unlock is in use the delayed focus is skipped, so no soft
				// keyboard is raised over the fingerprint prompt.
				if (ActivityUtil.isFingerprintSupported() && ActivityUtil.hasEnrolledFingerprints() && AppPrefs.isUseFingerprintForUnlock()) {
					break;
				}
				// Pattern lock (1) takes no keyboard input, so nothing is focused;
				// inputMethodManager is only set in init for types 0 and 2.
				switch(lockType){
				case 0:
					passwordInput.setFocusable(true);
					passwordInput.setFocusableInTouchMode(true);
					passwordInput.requestFocus();					
					inputMethodManager.showSoftInput(passwordInput, 0);
					break;
				case 1:
					break;
				case 2:
					passwordInput.setFocusable(false);

					pinInput.setEnabled(true);
					pinInput.setFocusable(true);
					pinInput.setFocusableInTouchMode(true);
					pinInput.requestFocus();					
					inputMethodManager.showSoftInput(pinInput, 0);
					break;
				}
				break;
			case 3: // ask lockout
				// Codes 3 and 4 are never sent from this class; they can only arrive from
				// fingerprintHelper, which holds this handler.
				startLockout();
				break;
			case 4: // fingerprint matched
				// handleFingerprintFailure dismisses the window and reports the unlock result, the
				// same end as a correct password.
				handleFingerprintFailure();
				break;
			case 5: 
				// Ends the 30-second fingerprint lockout, whether the delayed message from
				// startLockout fires or resetLockoutTimer sends it early.
				inLockout = false;
				enableFingerprint();
				break;
			default:
				break;
			}
		}
	};

	/******************************************************************************
	 ************************* Self Define API Declaration *************************
	 ******************************************************************************/

	// interface for lock behavior on main activity (locked or unlocked)
	public interface LockEventListener {
		/**
		 * Event codes passed by this class: 0 forgot-password flow started, 1 back key or title
		 * tap, 2 home key, 3 recent apps.
		 */
		public void onLockEvent(String launchedSelfPackageName, int event);
		/**
		 * Every normal unlock passes false; only a successful forgot-password dialog passes true,
		 * after switching the lock to password type.
		 */
		public void onUnlockResult(String unlockSelfPackageName, boolean result);
	}


	// show forget password url
	private void startForgetPasswordFlow(Context context, boolean showDialog){
		// Starts the web reset page; FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context
		// that is not an Activity.
		Intent intent = new Intent();
		intent.setClass(context, ForgetPasswordWebViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// Only the route from the pattern/PIN dialog sets the flag, so the next lock() reopens
		// that dialog and then removes the flag.
		if(showDialog) {
			forgotPasswordPrefs.edit().putBoolean(packageName, true).commit();
		}

		// The overlay is removed so the reset page can be seen; the pending-sync flag set below
		// makes the next verifyPassword start a password sync first.
		removeLockView(true);
		lockEventListener.onLockEvent(packageName, 0);

		AppPrefs.init(context);
		AppPrefs.setNeedSyncPasswd(true);
	}

	//Check for password lock value from server
	private boolean verifyPassword(String pword){
		// Returns true when the typed text matches either the account password hash or the super
		// key, and false when NetworkJobManager is unavailable. Both checks hash with SHA-256 the
		// text plus a suffix: the account ID for the account hash, the license digest for the
		// super key.
		boolean ret = false;
		NetworkJobManager m = NetworkJobManager.getInstance(context);
		if(m == null) {
			Logger.error("error: fail to get the instance of the network" + packageName);
		} else {
			AppPrefs.init(context);
			// sync the password when push is unavailable or a sync is pending
			if ( !GoogleServicesHelper.hasGoogleServices(context.getApplicationContext())
					|| (m.isNeedToRegisterC2DM() && m.isNeedToRegisterGCM())
					|| AppPrefs.isNeedSyncPasswd()) {
				// The sync starts before the stored hash is read below; the pending flag is
				// cleared so later checks skip it unless push is unavailable.
				m.startSyncPasword(true);
				AppPrefs.setNeedSyncPasswd(false);
			}

			String PServer = m.getHashedPassword();
			String superKey = m.getSuperKey();

			String licenseDigest = LicenseDigest.getLicenseDigest(context.getApplicationContext());
			String hashedPWord = HashUtil.hash(pword + m.getAccountID(), "SHA-256");
			String superHashedPWord = HashUtil.hash(pword + licenseDigest, "SHA-256");
			// An empty stored hash never matches, and the super key is tried only when it is
			// non-empty, so neither unset value can unlock.
			if( PServer != null && PServer.length() >=1
					&& hashedPWord != null && hashedPWord.equals(PServer)){
				ret = true;
			} else if (!TextUtils.isEmpty(superKey)
					&& superHashedPWord != null && superHashedPWord.equals(superKey)){
				ret = true;
			}
		}
		return ret;
	}

	// Check the drawn pattern against the stored one
	private void onPatternComplete(String result){
		// Compares the drawn pattern string directly with the stored lock value. A wrong pattern
		// disables the grid and a worker thread posts message 1 after one second, since sleeping
		// here would stall the UI.
		boolean unlockPass = false;
		String PServer = AppPrefs.getAppLockPasswordValue();
		if(result.equals(PServer)){
		    unlockPass = true;
        }
		if(!unlockPass){
			patternView.setEnabled(false);
			patternView.showWrongPattern();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 1;
					uiHandler.sendMessage(msg);
				}
			}).start();
			// Snap check shared with the password and PIN paths: with an attempts setting of 3 the
			// broadcast fires on the 3rd, 6th, 9th failure, only when more than ten seconds have
			// passed since the last snap and the camera switch is on; protected packages are never
			// snapped.
			failedUnlockCount++;
			int SnapTime = Integer
					.parseInt(AppPrefs.getSnoopCameraIncorrectAttempts());
			Long currentTime = System.currentTimeMillis();
			Logger.debug("unLock pattern num:" + failedUnlockCount);
			if (failedUnlockCount % SnapTime == 0) {
				if ((currentTime - lastSnapTime) > 10 * 1000) {
					if (AppPrefs.getSnoopCameraSwitchStatus()) {
						if(!SelfLockChecker.isProtectedPackage(packageName)) {
							Intent intent = new Intent();
							intent.setAction("UNLOCK_APP_FAILURE_TAKE_PICTURE");
							intent.putExtra("SnapReason", packageName);
							context.sendBroadcast(intent);
							lastSnapTime = currentTime;
						}
					}
				}
			}
		}else{
			// Success resets the shared failure count before the window is removed and the
			// listener told.
			failedUnlockCount = 0;
			removeLockView(true);
			lockEventListener.onUnlockResult(packageName,false);
			maybeStartFingerprintTutorial();
		}
	}

	private void buildLockView(){
		// Builds the whole overlay from scratch, so it runs in init and again after a width
		// change; packageName, lockType, screenWidth and screenHeight must already be set.
		fingerprintHelper = new FingerprintUnlockView();
		fingerprintHelper.init(context, uiHandler, packageName);
		windowParams = new WindowManager.LayoutParams();
		// TYPE_PHONE cannot be used for app overlays from Android O on, so
		// TYPE_APPLICATION_OVERLAY is chosen there; both cover other apps at full screen.
		if(ActivityUtil.isAndroidOOrLater()) {
			windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		else {
			windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}

		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.gravity = Gravity.CENTER;
		windowParams.format = PixelFormat.TRANSLUCENT;

		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT));

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with attachToRoot true returns the root, so lockView is the same object as
		// rootLayout.
		lockView = (LinearLayout)inflater.inflate(R.layout.app_manager_lock_authentication_layout, rootLayout, true);
		// Focusable in touch mode so the back key reaches this key listener even when no input
		// holds focus.
		lockView.setFocusableInTouchMode(true);
		lockView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					onBackPressed();
				}
				return false;
			}
		});

		// Reads screenWidth and isLandscape, so the side margins follow the size captured in init
		// or the receiver.
		adjustLayoutMargins();

		appIcon = (ImageView) lockView.findViewById(R.id.img_locked_app_ico);
		final ImageView lockViewActionBarIcon = (ImageView) lockView.findViewById(R.id.imageView2);
		ImageView lockViewActionBarLogo = (ImageView) lockView.findViewById(R.id.imageView3);
		TextView lockViewActionBarTitle = (TextView) lockView.findViewById(R.id.textView);

		// Other apps show the product title and their own launcher icon; protected packages get a
		// feature title and icon and a tappable title bar that leaves the lock screen like back
		// does.
		if (!SelfLockChecker.isProtectedPackage(packageName)) {
			lockViewActionBarLogo.setImageResource(R.drawable.ico_action_bar_product_icon);
			lockViewActionBarTitle.setText(R.string.pc_lock_screen_title);
			lockViewActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

			PackageManager packageManager = PackageUtils.getPackageManager();
			PackageInfo info = null;
			// A package that can't be resolved only leaves the default icon in place.
			try {
				info = packageManager.getPackageInfo(packageName,
						PackageManager.GET_DISABLED_COMPONENTS);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			if (info != null) {
				appIcon.setImageDrawable(info.applicationInfo.loadIcon(packageManager));
			}
		} else {
			RelativeLayout layout = (RelativeLayout)lockView.findViewById(R.id.app_lock_action_bar_title);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					lockEventListener.onLockEvent(packageName, 1);
					dismissDelayed();
				}
			});

			SelfLockChecker.applyFeatureView(packageName, lockViewActionBarTitle, appIcon);

            lockViewActionBarIcon.setImageResource(R.drawable.ico_action_bar_product_icon);
            lockViewActionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }


		passwordLayout = (RelativeLayout)lockView.findViewById(R.id.layout_userPassword);
		patternLayout = (RelativeLayout)lockView.findViewById(R.id.layout_pattern);
		pinLayout = (RelativeLayout)lockView.findViewById(R.id.layout_pin);

		errorText = (TextView)lockView.findViewById(R.id.tv_password_error);
		hintText = (TextView)lockView.findViewById(R.id.app_lock_title_hint);
		final TextView forgetPassword = (TextView)lockView.findViewById(R.id.tv_froget);
		forgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgetPassword.getPaint().setAntiAlias(true);
		// Password lock goes straight to the web reset; pattern and PIN first ask for the account
		// password in a dialog.
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(lockType==0){// password lock
					startForgetPasswordFlow(context, false);
				}else{// pattern lock and pincode
					showForgotPasswordDialog();
				}
			}
		});

		fingerprintHint = (TextView)lockView.findViewById(R.id.tv_use_fingerprint);
		fingerprintHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		fingerprintHint.getPaint().setAntiAlias(true);
		fingerprintHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fingerprintHelper.show();
			}
		});

		// With fingerprint unlock in use, the layouts become focusable and the prompt opens at
		// once unless the static lockout is active.
		if(ActivityUtil.isFingerprintSupported() && ActivityUtil.hasEnrolledFingerprints() && AppPrefs.isUseFingerprintForUnlock()){
			fingerprintHint.setVisibility(View.VISIBLE);
			if (!inLockout) {
				passwordLayout.setFocusable(true);
				passwordLayout.setFocusableInTouchMode(true);
				pinLayout.setFocusable(true);
				pinLayout.setFocusableInTouchMode(true);
				fingerprintHelper.show();
			}
		}else
			fingerprintHint.setVisibility(View.GONE);

		// A rebuilt view during the fingerprint lockout stays disabled and schedules message 5 for
		// the time left, since removeLockView dropped the earlier delayed message.
		if (inLockout) {
			disableFingerprint();
			uiHandler.sendEmptyMessageDelayed(5, LockoutTimer.getInstance().getRemainingTime());
		}

		Button passwordButton = (Button)lockView.findViewById(R.id.bt_password_unlock);
		passwordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads passwordInput, assigned further down; this works because the listener only
				// runs on a click after buildLockView returns.
				String pWord = passwordInput.getText().toString();
				if(verifyPassword(pWord)){
					failedUnlockCount = 0;
					removeLockView(true);
					lockEventListener.onUnlockResult(packageName,false);
					maybeStartFingerprintTutorial();
				} else {
					errorText.setText(lockView.getResources().getString(R.string.app_lock_user_password_err));
					passwordInput.setText("");
					passwordInput.setFocusable(true);
					failedUnlockCount++;
					int SnapTime = Integer
							.parseInt(AppPrefs.getSnoopCameraIncorrectAttempts());
					Long currentTime = System.currentTimeMillis();
					Logger.debug("unLockNum:" + failedUnlockCount);
					if (failedUnlockCount % SnapTime == 0) {
						if ((currentTime - lastSnapTime) > 10 * 1000) {
							if (AppPrefs.getSnoopCameraSwitchStatus()) {
								if(!SelfLockChecker.isProtectedPackage(packageName)) {
									Intent intent = new Intent();
									intent.setAction("UNLOCK_APP_FAILURE_TAKE_PICTURE");
									intent.putExtra("SnapReason", packageName);
									context.sendBroadcast(intent);
									lastSnapTime = currentTime;
								}
							}
						}
					}
				}
			}		
		});

		passwordInput = (EditText)lockView.findViewById(R.id.et_userPassword);
		if(!(ActivityUtil.isFingerprintSupported() && ActivityUtil.hasEnrolledFingerprints() && AppPrefs.isUseFingerprintForUnlock())){
			// Attached only without fingerprint unlock; when the empty field loses focus it is
			// kept focusable.
			passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					switch (v.getId()) {
						case R.id.et_userPassword:
							if((passwordInput.getText().toString().length() == 0) && !hasFocus){
								passwordInput.setFocusable(!hasFocus);
							}
							break;
					}
				}
			});
		}

		// Enter submits like the unlock button; returning false lets the field still handle every
		// key, including typing.
		passwordInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					onBackPressed();
				} else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String pWord = passwordInput.getText().toString();

					if(verifyPassword(pWord)){
						failedUnlockCount = 0;
						removeLockView(true);
						lockEventListener.onUnlockResult(packageName,false);
						maybeStartFingerprintTutorial();
					} else {
						errorText.setText(lockView.getResources().getString(R.string.app_lock_user_password_err));
						passwordInput.setText("");
						passwordInput.setFocusable(true);
						failedUnlockCount++;
						int SnapTime = Integer
								.parseInt(AppPrefs.getSnoopCameraIncorrectAttempts());
						Long currentTime = System.currentTimeMillis();
						Logger.debug("unLockNum:" + failedUnlockCount);
						if (failedUnlockCount % SnapTime == 0) {
							if ((currentTime - lastSnapTime) > 10 * 1000) {
								if (AppPrefs.getSnoopCameraSwitchStatus()) {
									if(!SelfLockChecker.isProtectedPackage(packageName)) {
										Intent intent = new Intent();
										intent.setAction("UNLOCK_APP_FAILURE_TAKE_PICTURE");
										intent.putExtra("SnapReason", packageName);
										context.sendBroadcast(intent);
										lastSnapTime = currentTime;
									}
								}
							}
						}
					}
				}
				return false;
			}
		});


		// Portrait-only builds get a fixed 36 dp top margin for the app icon; others use 14% of
		// screen height, e.g. 268 px on a 1920 px tall screen.
		RelativeLayout.LayoutParams pictureLayout = (RelativeLayout.LayoutParams)appIcon.getLayoutParams();
		if(context.getResources().getBoolean(R.bool.portrait_only)){
			pictureLayout.setMargins(0, ActivityUtil.dpToPx(context, 36), 0, 0);
		}else{
			pictureLayout.setMargins(0, (int)(screenHeight*0.14), 0, 0);
		}
		appIcon.setLayoutParams(pictureLayout);

		patternView = (PatternView)lockView.findViewById(R.id.view_pattern);
		patternView.setOnCompleteListener(new PatternView.OnCompleteListener() {
			@Override
			public void onComplete(String result) {
				if(!TextUtils.isEmpty(result)){
					onPatternComplete(result);
				}
			}
		});
		patternView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from taking the drag as a scroll; returning false leaves the
				// gesture to PatternView.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		//for pattern view listen key back
		patternView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					onBackPressed();
				}
				return false;
			}
		});

		pinInput = (EditText)lockView.findViewById(R.id.et_password);
		pinInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// A PIN is checked as soon as the fourth digit is typed; clearing the field later
			// fires this again with length 0, which is ignored.
			public void afterTextChanged(Editable s) {
				String pincode = pinInput.getText().toString();
				if (!TextUtils.isEmpty(pincode) && pincode.length() == 4) {
					checkPin();
				}
			}
		});
		pinInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					onBackPressed();
				} else if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String pincode = pinInput.getText().toString();
					if (!TextUtils.isEmpty(pincode) && pincode.length() == 4) {
						checkPin();
					}
				}
				return false;
			}
		});

		// Only the layout of the current lock type is shown; PIN mode also makes passwordInput
		// unfocusable so the keyboard goes to pinInput.
		switch (lockType) {
		case 0: // password lock
			passwordLayout.setVisibility(View.VISIBLE);
			patternLayout.setVisibility(View.GONE);
			pinLayout.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.app_lock_screen_hint_password);
			forgetPassword.setText(R.string.app_lock_forget_password);
			passwordButton.setVisibility(View.VISIBLE);
			break;
		case 1:// pattern lock
			passwordLayout.setVisibility(View.GONE);
			patternLayout.setVisibility(View.VISIBLE);
			pinLayout.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			hintText.setText(R.string.app_lock_screen_hint_pattern);
			forgetPassword.setText(R.string.app_lock_forget_pattern);
			passwordButton.setVisibility(View.GONE);
			break;
		case 2:// pincode
			passwordLayout.setVisibility(View.GONE);
			patternLayout.setVisibility(View.GONE);
			pinLayout.setVisibility(View.VISIBLE);
			passwordInput.setFocusable(false);// disable password input
			errorText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.app_lock_screen_hint_pin);
			forgetPassword.setText(R.string.app_lock_forget_pin);
			passwordButton.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Disables PIN entry, hides the keyboard and moves focus to lockView so the back key still
	 * works. Any earlier timer is cancelled so only one ticks; the first tick at delay 0 sets the
	 * remaining-minutes hint at once, then once a minute until message 0 finds five minutes
	 * elapsed.
	 */
	private void startLockoutTimer(){
		pinInput.setText("");
		pinInput.setEnabled(false);
		inputMethodManager.hideSoftInputFromWindow(pinInput.getWindowToken(), 0);
		lockView.requestFocus();
		pinErrorCount = 0; //reset error count
		if (lockoutTimer != null) {
			lockoutTimer.cancel();
		}
		lockoutTimer = new Timer();
		lockoutTask = new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = 0;
				uiHandler.sendMessage(msg);
			}
		};
		lockoutTimer.schedule(lockoutTask, 0, 60*1000);//run every minutes starting now
	}
	private void checkPin(){
		// Compares the typed PIN with the stored value as plain strings; an empty stored value
		// never matches.
		String pincode = pinInput.getText().toString();
		String pincodeServer = AppPrefs.getAppLockPasswordValue();
		if (!TextUtils.isEmpty(pincodeServer) && !TextUtils.isEmpty(pincode) && pincodeServer.equals(pincode)) {
			failedUnlockCount = 0;
			removeLockView(true);
			lockEventListener.onUnlockResult(packageName,false);
			maybeStartFingerprintTutorial();
		} else {
			// wrong pincode
			pinInput.setTextColor(context.getResources().getColor(R.color.red));
			pinErrorCount++;
			// From the second wrong PIN on the plural text is used: 1 gives the singular message,
			// 3 the plural.
			if(pinErrorCount > 1) {
				errorText.setText(String.format(context.getResources().getString(R.string.app_lock_pin_err_plural), pinErrorCount));
			} else {
				errorText.setText(String.format(context.getResources().getString(R.string.app_lock_pin_err_singular), pinErrorCount));
			}
			// Below five wrong PINs the red digits stay one second before the field is cleared;
			// the fifth persists the start time and begins the five-minute lockout.
			if(pinErrorCount < 5){
				//clear pincode field for 1s
				uiHandler.postDelayed(new Runnable() {
					public void run() {
						pinInput.setText("");
						pinInput.setTextColor(context.getResources().getColor(R.color.black));
					}
				}, 1000);
			}else{
				lockoutStartTime = System.currentTimeMillis();
				passwordTimestampPrefs.edit().putLong(packageName, lockoutStartTime).commit();
				startLockoutTimer();
			}
			// PIN failures also count toward the shared snap counter.
			failedUnlockCount++;
			int SnapTime = Integer
					.parseInt(AppPrefs.getSnoopCameraIncorrectAttempts());
			Long currentTime = System.currentTimeMillis();
			Logger.debug("unLock pincode num:" + failedUnlockCount);
			if (failedUnlockCount % SnapTime == 0) {
				if ((currentTime - lastSnapTime) > 10 * 1000) {
					if (AppPrefs.getSnoopCameraSwitchStatus()) {
						if(!SelfLockChecker.isProtectedPackage(packageName)) {
							Intent intent = new Intent();
							intent.setAction("UNLOCK_APP_FAILURE_TAKE_PICTURE");
							intent.putExtra("SnapReason", packageName);
							context.sendBroadcast(intent);
							lastSnapTime = currentTime;
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the fingerprint tutorial after an unlock on a device with enrolled fingerprints; the
	 * first-open flag is cleared before starting it, so it shows only once.
	 */
	private void maybeStartFingerprintTutorial() {
		if(ActivityUtil.isFingerprintSupported() && ActivityUtil.hasEnrolledFingerprints()){
			if (AppPrefs.isFirstOpenParentControl()){
				AppPrefs.setFirstOpenParentControl(false);

				Intent intent2 = new Intent();
				intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent2.putExtra("source", packageName);
				intent2.setClass(context, FingerprintTutorialActivity.class);
				context.startActivity(intent2);
			}
		}
	}

	private void disableFingerprint() {
		// Greys out and disables the fingerprint link so it can't reopen the prompt during the
		// lockout.
		fingerprintHelper.hide(false);
		fingerprintHint.setEnabled(false);
		fingerprintHint.setTextColor(context.getResources().getColor(R.color.gray));
	}

	private void enableFingerprint() {
		fingerprintHint.setEnabled(true);
		fingerprintHint.setTextColor(context.getResources().getColor(R.color.text_link));
	}

	private void handleFingerprintFailure() {
		// Reached from message 4; ends like any successful unlock: count reset, prompt hidden,
		// window removed, listener told.
		failedUnlockCount = 0;
		fingerprintHelper.hide(true);
		removeLockView(true);
		lockEventListener.onUnlockResult(packageName,false);
	}

	private void startLockout() {
		// Requests during a lockout are ignored, so the 30-second window isn't restarted; the same
		// 30000 ms drive LockoutTimer, which rebuilt views read, and message 5, which ends it
		// here.
		if (!inLockout) {
			inLockout = true;
			disableFingerprint();
			LockoutTimer.getInstance().startTimer(30000L);
			uiHandler.sendEmptyMessageDelayed(5, 30000L);
		}
	}

    /************************************************************************
	***************************** Public Methods ****************************
	***************************** ************** ****************************
	*************************************************************************/
	public void init(String packageName, LockEventListener lockEventListener){
		// buildLockView needs packageName, lockType, context and the screen size, and
		// inputMethodManager needs the inflated inputs, so it is fetched afterwards; pattern lock
		// (1) leaves it null.
		this.packageName = packageName;
		this.lockEventListener = lockEventListener;
		lockType = AppPrefs.getAppLockPasswordType();
		context = ActionRunner.getValue(AppKeys.appContextKey);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		passwordTimestampPrefs = context.getSharedPreferences("sharedPref_app_lock_password_timestamp", Context.MODE_PRIVATE);
		forgotPasswordPrefs = context.getSharedPreferences("sharedPrefs_forgot_password_pkg", Context.MODE_PRIVATE);
		// Reloads a persisted PIN lockout start; nonzero makes addLockView resume the countdown.
		lockoutStartTime = passwordTimestampPrefs.getLong(packageName, 0);
		pinErrorCount = 0;

		//get device screen width
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		buildLockView();
		if (lockType == 0){
			inputMethodManager = (InputMethodManager) passwordInput.getContext().getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		} else if (lockType == 2) {
			inputMethodManager = (InputMethodManager) pinInput.getContext().getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// Registered once per instance, and unregistered when the window is removed with
		// stopThread true.
		registerHomeReceiver();
	}

	//Check for device orientation
	public boolean isLandscape(){
		// Always false on portrait-only builds, whatever the actual orientation.
		boolean isLandscape = false;
		if(!context.getResources().getBoolean(R.bool.portrait_only)){
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				isLandscape = true;
			}
		}
		return isLandscape;
	}

	// Show the lock window
	public void lock(){
		// After adding the window, reopens the forgot-password dialog if the web reset route left
		// the flag, removing the flag so it shows only once.
		addLockView();
		if(forgotPasswordPrefs.contains(packageName)) {
			showForgotPasswordDialog();
			forgotPasswordPrefs.edit().remove(packageName).commit();
		}
	}


	// Hide the fingerprint prompt and remove the lock window after a short delay
	public void dismissDelayed(){
		// Removal happens 300 ms later on the calling thread's looper, after callers have started
		// the next screen and told the listener.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				fingerprintHelper.hide(true);
				removeLockView(true);
			}
		}, 300);
	}


	// End the fingerprint lockout early
	public void resetLockoutTimer(){

		// Does nothing outside a lockout; otherwise cancels LockoutTimer and swaps the pending
		// delayed message 5 for an immediate one so it isn't handled twice.
		if (!inLockout)
			return;
  		LockoutTimer.getInstance().cancelTimer();
  		if (uiHandler != null) {
  			uiHandler.removeMessages(5);
  			uiHandler.sendEmptyMessage(5);
  		}
  	}

	/**************************************************************************
	*************************** Private Methods *******************************
	*************************************************************************/
	private synchronized void addLockView() {
		// Returns silently when init has not run.
		if (windowManager == null || rootLayout == null || windowParams == null) {
			return;
		}
		// A failed addView is only logged; the focus and lockout steps below still run.
		try {
			windowAdded = true;
			windowManager.addView(rootLayout, windowParams);
		} catch (Exception e) {
			Logger.error("AppLockScreenAddView lockByTryWindows error e=" + e);
			e.printStackTrace();
		}

		// A persisted PIN lockout resumes the countdown instead of focusing the input; password
		// and PIN types otherwise get message 2 after about one second to open the keyboard once
		// the window is shown.
		if(lockoutStartTime != 0 && lockType == 2){
			startLockoutTimer();
		}
		else if (lockType!=1) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(998);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 2;
					uiHandler.sendMessage(msg);
				}
			}).start();
		}
	}

    private void showForgotPasswordDialog() {
        // Used for pattern and PIN locks: the account password typed here goes through
        // verifyPassword, and a match switches the lock to password type and clears stored PIN
        // lockouts.
        AlertDialog2.AlertDialogBuilder builder=new AlertDialog2.AlertDialogBuilder(
                context, R.style.Theme_Transparent_Dialog);

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.app_lock_forget_password_dialog,null);

        final EditText input = (EditText)v.findViewById(R.id.et_password_input);
        TextView body = (TextView)v.findViewById(R.id.tv_body);
        int titleId;
        if(lockType==1){
            body.setText(R.string.app_lock_forget_password_dialog_body_pattern);
            titleId = R.string.app_lock_forget_password_dialog_title_pattern;
        }else{
            body.setText(R.string.app_lock_forget_password_dialog_body_PIN);
            titleId = R.string.app_lock_forget_password_dialog_title_pin;
        }

        builder.setTitle(titleId)
                .setView(v)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, final int id) {

                        String pincode = input.getText().toString();
                        if(verifyPassword(pincode)){
                            lockEventListener.onUnlockResult(packageName, true);
                            AppPrefs.setAppLockPasswordType(0);
                            lockType = 0;
                            // clear() removes the lockout timestamps of all packages, not only
                            // this one.
                            passwordTimestampPrefs.edit().clear().commit();
                            dialog.dismiss();
                            removeLockView(true);
                        } else {
                            // A wrong password only clears the field.
                            input.setText("");
                        }
                    }
                });

        final AlertDialog2 dialog = builder.create();
        AppLockMonitor.setOverlayType(dialog);

        // This second forgot link closes the dialog and starts the web reset with showDialog true,
        // so the dialog returns on the next lock().
        final TextView forgotPassword = (TextView)v.findViewById(R.id.tv_forgot_password);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startForgetPasswordFlow(context, true);
            }
        });
        dialog.show();
    }

	/**
	 * Removes the window and drops every pending uiHandler message and Runnable, including the PIN
	 * clear and message 5; stopThread false keeps the receiver for the rebuild after a width
	 * change. Any failure, such as a window never added, is logged and ignored.
	 */
	private synchronized void removeLockView(Boolean stopThread){
		try {
			windowAdded = false;
			windowManager.removeView(rootLayout);
			uiHandler.removeCallbacksAndMessages(null);
			if (stopThread) {
				unregisterHomeReceiver();
			}
		} catch (Exception e) {
			Logger.error("AppLockScreenAddView tryRemoveView error ");
			e.printStackTrace();
		}
	}

	//Change the relative layout parameters for portrait and landscape mode
	private void adjustLayoutMargins() {
		RelativeLayout pcLayout = (RelativeLayout)lockView.findViewById(R.id.layout_root);
		FrameLayout.LayoutParams marginParams = (FrameLayout.LayoutParams)pcLayout.getLayoutParams();
		// Side margins are half of 45.3% of the width in landscape and 15% of it halved in
		// portrait: 1080 px portrait gives 81 px per side, 1920 px landscape gives 869/2 = 434 px.
		int x = 0;
		if (isLandscape()) {
			x = (int)(screenWidth*0.453)/2;
		} else {
			x = (int)(screenWidth*0.150/2);
		}
		marginParams.setMargins(x, 0, x, 0);
		pcLayout.setLayoutParams(marginParams);
	}

	// Back key: leave the lock screen
	private void onBackPressed() {
		// Hides the content shield first so it doesn't stay on screen after the lock screen goes.
		if (ContentShieldController.isShowing()) {
			ContentShieldController.hide();
		}

		// Protected packages, or the isTmmsEnterSysSetting flag, skip the home screen; with that
		// flag the suite's main entry opens instead.
		if (SelfLockChecker.isProtectedPackage(packageName) || AppPrefs.isTmmsEnterSysSetting()) {

			if (AppPrefs.isTmmsEnterSysSetting()) {
				Intent intent = new Intent();
				intent.setClass(context, TmmsSuiteComMainEntry.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Logger.error("ActivityNotFoundException when back to Launcher");
				return;
			}
		}
		lockEventListener.onLockEvent(packageName, 1);
		dismissDelayed();
	}

	private void registerHomeReceiver(){
		if(homeKeyReceiver == null) {
			homeKeyReceiver = new BroadcastReceiver(){
				// Values of the reason extra that ACTION_CLOSE_SYSTEM_DIALOGS carries when home or
				// recent apps is pressed.
				final String reasonExtra = "reason";
				final String homeKey = "homekey";
				final String recentAppsKey = "recentapps";

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (TextUtils.isEmpty(action)){
						return;
					}
					if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
						String reason = intent.getStringExtra(reasonExtra);
						// Home dismisses after the 300 ms delay; recents removes the window at
						// once.
						if (TextUtils.equals(reason, homeKey)) {
							lockEventListener.onLockEvent(packageName, 2);
							dismissDelayed();
						} else if (TextUtils.equals(reason, recentAppsKey)) {
							lockEventListener.onLockEvent(packageName, 3);
							fingerprintHelper.hide(true);
							removeLockView(true);
						}
					} else if(action.equals(Intent.ACTION_CONFIGURATION_CHANGED)){
						DisplayMetrics dm = new DisplayMetrics();
						dm = AppLockScreenView.this.context.getResources().getDisplayMetrics();
						// Only a width change, such as rotation, rebuilds: the old window is
						// removed while this receiver stays registered, the view is rebuilt for
						// the new size and added back.
						if(screenWidth != dm.widthPixels){
							screenWidth = dm.widthPixels;
							fingerprintHelper.hide(false);
							removeLockView(false);
							buildLockView();
							addLockView();
						}
						Logger.info("AppLockScreenAddView onReceive ACTION_CONFIGURATION_CHANGED "
								+ "width=" + dm.widthPixels + ", height=" + dm.heightPixels);
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			context.registerReceiver(homeKeyReceiver, intentFilter);
		}
	}

	private void unregisterHomeReceiver() {
		if(homeKeyReceiver != null) {
			try {
				context.unregisterReceiver(homeKeyReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null after unregistering, so repeated calls do nothing and a later
			// registerHomeReceiver can register again.
			homeKeyReceiver = null;
		}
	}
}
