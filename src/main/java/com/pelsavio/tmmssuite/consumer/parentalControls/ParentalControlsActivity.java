/*
 * Shows a two-tab screen in a ViewPager driven by a TabPageIndicator: an app-lock page and a
 * website-filter page, with an uninstall-protection footer below them. onCreate wires the pager
 * and registers a broadcast receiver. That receiver closes the screen after a login or account
 * creation. While a credential query started by checkSsoLogin is pending, it also sends the user
 * to SSO login or regular login. A usage counter in AppPrefs decides when HintLockSettingActivity
 * is launched at the lock_setting button's position, stored in the static lockButtonLocation;
 * unlock results and request 7139 advance the counter. onStart and onStop copy the app-lock switch
 * preference into AppLockState.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.consumer.menu.MenuCommonOperation;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.sso.SsoTokenStore;
import com.pelsavio.tmmssuite.tracker.AppLockState;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.uninstallprotection.UninstallProtectionFooterFragment;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.ProgressUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ParentalControlsActivity extends TrackedActivity {
	
	private static final String TAG = LogTags.makeTag(ParentalControlsActivity.class);
	
	private TabPageIndicator		tabIndicator=null;
	private ViewPager				viewPager=null;
	private MenuCommonOperation		menuHelper = null;

	/**
	 * Written by PagerAdapter2.getItem under page positions 0 and 1; the initial capacity matches
	 * the two pages.
	 */
	private Map<Integer, Fragment> fragments= new HashMap<Integer, Fragment>(2);
	/**
	 * Read only once, in onCreate, to pick the starting tab; 0 opens the app-lock page.
	 */
	private int currentPage=0;

	private NetworkJobManager jobManager = null;
	private BroadcastReceiver receiver = null;
	/**
	 * Set by checkSsoLogin and cleared by the receiver before it handles a credential result, so a
	 * second result, or one arriving with no query pending, is ignored.
	 */
	private boolean queryingCredential = false;

	/**
	 * Static, so it outlives any single activity instance in the process. Index 0 holds the
	 * horizontal centre of the lock_setting button on screen and index 1 its top; a value of 0 at
	 * index 0 means the button has not been measured yet.
	 */
	public static int lockButtonLocation[] = new int[2];

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there; message code
	 * 9999 makes the self-lock checker run checkLock.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 9999:
				getSelfLockChecker().checkLock();
				break;
			}
		}
	};
	/**
	 * The flags field is assigned, not combined, so FLAG_KEEP_SCREEN_ON replaces every other flag
	 * in the window attributes before the new alpha is applied.
	 */
	private void setWindowAlpha(float alpha){
		Logger.info("ParentalControlsActivity setWindowAlpha alpha="+alpha);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.alpha = alpha;
		getWindow().setAttributes(params);
	}
	
	/**
	 * Fixed two-page adapter; the tab titles are fixed when it is constructed.
	 */
	private class PagerAdapter2 extends FragmentPagerAdapter {
		public PagerAdapter2(FragmentManager fragmentManager, String lockAppTitle, String websiteFilterTitle) {
			super(fragmentManager);
			this.lockAppTitle = lockAppTitle;
			this.websiteFilterTitle = websiteFilterTitle;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position == 0) {
				fragment = new APPLockPageFragment();
			}else if (position == 1){
				fragment = new WebsiteFilterPageFragment();
			}
			if (fragment != null) fragments.put(position, fragment);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = null;
			// The modulo folds any position onto one of the two titles, e.g. 3 % 2 = 1 gives the
			// website-filter title; Java keeps the sign, so -1 % 2 = -1 falls to "Error".
			switch (position % 2 /* getCount() */) {
			case 0:
				title = lockAppTitle;
				break;
			case 1:
				title = websiteFilterTitle;
				break;
			default:
				title = "Error";
			}
			return title;
		}

		private String lockAppTitle = null;
		private String websiteFilterTitle = null;
	}
	
	/**
	 * If the button was already measured (x > 0), the hint is launched at once. Otherwise the
	 * check waits for the next global layout. The counter is set to 6 before launching, which puts
	 * it above 5, so advanceHintCounter and onCreate never trigger the hint again.
	 */
	private void showHintIfNeeded() {
		if (lockButtonLocation[0] > 0) {
			AppPrefs.setAppLockUsedCount(6);
			Intent txIntent = new Intent(this, HintLockSettingActivity.class);
			txIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(txIntent);
		} else {
			try {
				final ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
				if(observer != null && observer.isAlive()) {
					observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// A counter above 5 means the hint was already shown, so the listener
							// detaches without doing anything.
							if (AppPrefs.getAppLockUsedCount() > 5)
							{
								if (observer.isAlive()) {
									observer.removeGlobalOnLayoutListener(this);
								}
								return;
							}
							if (lockButtonLocation[0] == 0) { 		
								View lockSettingButton = findViewById(R.id.lock_setting);
								if (lockSettingButton != null) {
									// getLocationOnScreen writes x and y into the shared array,
									// then x is moved to the button's centre, e.g. left 600 and
									// width 96 give 648.
									lockSettingButton.getLocationOnScreen(lockButtonLocation);
									int width = lockSettingButton.getWidth();
									lockButtonLocation[0] = lockButtonLocation[0] + width/2;
								}
							}
							if (lockButtonLocation[0] > 0) {
								AppPrefs.setAppLockUsedCount(6);
								Intent intent = new Intent(ParentalControlsActivity.this, HintLockSettingActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
							// Removed whether or not the button was found, so if lock_setting is
							// absent at this layout pass, this call shows no hint.
							if (observer.isAlive()) {
								observer.removeGlobalOnLayoutListener(this);
							}
						}
					});
				}
			} catch (Exception e) {
				Logger.error("Failed to create ViewTreeObserver");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills lockButtonLocation on the first layout pass after creation without launching anything,
	 * so that a later showHintIfNeeded can start the hint immediately.
	 */
	private void measureLockSettingButton()
	{
		try {
			final ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
			if(observer != null && observer.isAlive()) {
				observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						View lockSettingButton = findViewById(R.id.lock_setting);
						if (lockSettingButton != null) {
							lockSettingButton.getLocationOnScreen(lockButtonLocation);
							int width = lockSettingButton.getWidth();
							lockButtonLocation[0] = lockButtonLocation[0] + width/2;   
						}
						if(observer.isAlive()) {
							observer.removeGlobalOnLayoutListener(this);
						}
					}
				});
			}
		} catch (Exception e) {
			Logger.error("Failed to create ViewTreeObserver");
			e.printStackTrace();
		}
	}

	/**
	 * Guarded by the null check, so calling it twice registers nothing new. The same receiver is
	 * registered twice: once with the context for the login and account-creation actions, and once
	 * through ActivityUtil with a copy of that filter plus the two job-result actions.
	 */
	private void registerLoginReceiver(){
		if ( receiver == null )
		{
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent)
				{
					String intentAction = intent.getAction();
					// Stays 0 when the intent has no extras, which still counts as "not 114"
					// below.
					int from = 0;
					if ( !TextUtils.isEmpty(intentAction))
					{
						Bundle extras = intent.getExtras();
						if ( extras != null )
							from = extras.getInt("from_page", 0);

						if (!TextUtils.isEmpty(intentAction))
						{
							// Account creation closes the screen only when from_page is not 114; a
							// login success always does.
							if (intentAction.equals("com.tmmssuite.consumer.login.success")
									|| (intentAction.equals("com.tmmssuite.consumer.createaccount.success") && from != 114))
							{
								finish(); 
							}
							else if(intentAction.equals("com.pelsavio.tmmssuite.QueryCredentialFromPC.succ") && queryingCredential)
							{
								queryingCredential = false;

								// A non-empty JSON array is saved as the credential list and opens
								// SSO login. An empty array such as "[]" or unparseable text falls
								// through to dismissing the progress and opening the regular login
								// page.
								JobResult result=JobResult.getJobResult(intent.getExtras());
								if(result!=null)
								{
									String SSOLists = (String)result.result;
									Log.d(TAG, "SSOList received");
									try {
										JSONArray jsonArray = new JSONArray(SSOLists);
										if(jsonArray.length() > 0){
											AppPrefs.setCredentialList(SSOLists);
											ProgressUtil.dismiss();
											openSsoLoginPage();
											return;
										}
									} catch (JSONException e) {
										Log.d(TAG, "server returned wrong json format");
									}
									ProgressUtil.dismiss();
									openLoginPage();
								}
							}
							else if(intentAction.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro") && queryingCredential)
							{
								queryingCredential = false;
								ProgressUtil.dismiss();
								openLoginPage();
							}
						}
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.tmmssuite.consumer.createaccount.success");
			intentFilter.addAction("com.tmmssuite.consumer.login.success");
			intentFilter.addCategory(getPackageName());
			registerReceiver(receiver, intentFilter);
			// The copy carries over both actions and the package-name category of the first
			// filter, so the second registration also matches the login broadcasts.
			IntentFilter jobFilter = new IntentFilter(intentFilter);
			jobFilter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromPC.succ");
			jobFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
			ActivityUtil.registerReceiver(this, receiver, jobFilter); // the job results are sent locally
		}
	}

	/**
	 * Undoes both registrations. Any exception is printed and ignored, and receiver is always
	 * nulled so a later registerLoginReceiver can register again.
	 */
	private void unregisterLoginReceiver(){
		if ( receiver != null )
		{
			try
			{
				ActivityUtil.unregisterReceiver(this, receiver);
				unregisterReceiver(receiver);
			} catch ( Exception e )
			{
				e.printStackTrace();
			}
			receiver = null;
		}
	}

	/**
	 * Tags the launch with from_page 101.
	 */
	private void openLoginPage(){
		Intent txIntent = new Intent(ParentalControlsActivity.this, Login.class);
		txIntent.putExtra("from_page", 101);
		startActivity(txIntent);
	}
	
	// Starts the single sign-on login activity.
	private void openSsoLoginPage()
	{
		Intent txIntent = new Intent(ParentalControlsActivity.this, SsoLoginActivity.class);
		txIntent.putExtra("from_page", 101);
		startActivity(txIntent);
	}

	/**
	 * Counts only while no app-lock password is set. From 0 to 4 it increments; at exactly 5 it
	 * tries to show the hint, which raises it to 6; above 5 it does nothing. For example, five
	 * calls take 0 to 5 and the sixth shows the hint.
	 */
	private void advanceHintCounter() {
		if (AppPrefs.getAppLockPasswordValue() == null) {
			int lockUsedCount = AppPrefs.getAppLockUsedCount();
			if (lockUsedCount < 5) {
				lockUsedCount++;
				AppPrefs.setAppLockUsedCount(lockUsedCount);
			} else if (lockUsedCount == 5) {
				showHintIfNeeded();
			}
		}
	}

	/**
	 * Lazy protection is chosen when a lock password exists. The listener forwards both events to
	 * the self-lock checker, and every unlock result, successful or not, also advances the hint
	 * counter.
	 */
	private void setupSelfProtection(){
		setSelfProtectionLazy(getSelfLockChecker().hasLockPassword());
		setSelfProtectionCheckCfg(false);
		setSelfProtectionCheckExtra(true);
		setSelfProtectionSource("com.pelsavio.tmms.pc");
		getSelfLockChecker().setLockListener(new AppLockScreenView.LockEventListener() {	
			@Override
			public void onUnlockResult(String packageName, boolean result) {
				Logger.info("ParentalControlsActivity onUnlockSuccess");
				ParentalControlsActivity.this.getSelfLockChecker().onUnlockResult(packageName, result);
				advanceHintCounter();
			}
			@Override
			public void onLockEvent(String packageName, int reason) {
				Logger.info("ParentalControlsActivity onUnlockFailed reason="+reason);
				ParentalControlsActivity.this.getSelfLockChecker().onLockEvent(packageName, reason);
			}
		});
	}

	/**
	 * With no network it shows dialog 1016. Otherwise a non-empty client token shows progress,
	 * sets queryingCredential and starts a query whose success action is the one the receiver
	 * listens for. An empty token opens the regular login page directly.
	 */
	public void checkSsoLogin() {
		if ( !ActivityUtil.isNetworkAvailable(this) )
		{
			this.showDialog(1016);
		}
		else
		{
			String token = SsoTokenStore.getClientToken(getApplicationContext());
			if(!token.equals(""))
			{
				ProgressUtil.show(this);
				queryingCredential = true;
				NetworkJobManager.getInstance(this).startQueryCredentialWithClientToken(token, "com.pelsavio.tmmssuite.QueryCredentialFromPC.succ");
			}else{
				openLoginPage();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.info("ParentalControlsActivity onActivityResult"
				+" requestCode="+requestCode+", resultCode="+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 7139 returning result 100 advances the hint counter; every other result is
		// ignored here.
		switch (requestCode) {
		case 7139:
			if (resultCode == 100) {
				advanceHintCounter();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Done before super so the window is already invisible while the activity finishes.
		setWindowAlpha(0.0f);
		super.onBackPressed();
	}  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.parentalControls.ParentalControlsActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parental_controls_main);
		getSupportActionBar().setTitle(R.string.parental_controls);
		ActivityUtil.setupActivity(this);		

		jobManager = NetworkJobManager.getInstance(getApplicationContext());
		// Without a job manager the activity ends before any views, receivers or menus are set up.
		if ( jobManager == null )
		{
			finish();
			return;
		}
		registerLoginReceiver();
		menuHelper = new MenuCommonOperation(this);
		tabIndicator = (TabPageIndicator) this.findViewById(R.id.parental_controls_fragment_indicator);
		viewPager = (ViewPager) this.findViewById(R.id.parental_controls_fragment_vPager);
		viewPager.setAdapter(new ParentalControlsActivity.PagerAdapter2(getSupportFragmentManager(), this.getString(R.string.lock_app), this.getString(R.string.website_filter)));
		viewPager.setCurrentItem(currentPage);
		tabIndicator.setViewPager(viewPager);
		// Selecting a page has no effect on either tab.
		tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {	
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				switch(arg0)
				{
				case 0:
					break;
				case 1:
					break;
				}	
			}	
		});
		// Uses the same condition as advanceHintCounter (no password, counter at most 5), so the
		// button is measured only while a hint can still be shown.
		if (AppPrefs.getAppLockPasswordValue() == null && AppPrefs.getAppLockUsedCount() <= 5) {
			measureLockSettingButton();
		}	
		setupSelfProtection();
		// The footer is added only on the first creation; after recreation the fragment manager
		// restores it, so it is not added twice.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.up_footer, UninstallProtectionFooterFragment.newInstance(2)).commit();
		}
		
		// A stored 0 means no first access has been recorded yet; the current epoch milliseconds
		// are then written once with a synchronous commit.
		SharedPreferences sp = getSharedPreferences("premium_sharedprefs_summary",Context.MODE_PRIVATE);
		if(sp.getLong("key_pc", 0) == 0){
			Date date = new Date();
			long firstAccessTime = date.getTime();
			sp.edit().putLong("key_pc", firstAccessTime).commit();
		}

	}

	/**
	 * Ids 110 and 1016 each build a one-button dialog whose button only dismisses it; any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		android.content.DialogInterface.OnClickListener ocListenerX = new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		};
		switch ( id )
		{
		case 110:
			dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.uninstall_protection)
					.setMessage(R.string.uninstall_protection_on_desc)
					.setPositiveButton(R.string.ok, ocListenerX).create();
			break;
		case 1016:
			dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.unable_contact_tm)
					.setMessage(R.string.unable_connect_internet)
					.setPositiveButton(R.string.ok, ocListenerX).create();
			break;

		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Both menus are inflated into the same menu; onPrepareOptionsMenu relies on lock_setting
		// being among the inflated items.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.app_lock_setting, menu);
		inflater.inflate(R.menu.main_page_menu, menu);
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterLoginReceiver();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch ( id )
		{
		// lock_setting opens AppLockSettingActivity and every other id goes to menuHelper; either
		// way the event is reported as handled.
		case R.id.lock_setting:

			Intent alsIntent = new Intent(ParentalControlsActivity.this, AppLockSettingActivity.class);
			startActivity(alsIntent);
			break;
		default:
			menuHelper.handleMenuItem(id);
			break;
		}
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.lock_setting);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The lock-setting item is always shown as an action but is enabled, with the active icon,
		// only while jobManager reports a login.
		if ( jobManager.isLogin() )
		{
			item.setIcon(R.drawable.ico_password_switch);
			item.setEnabled(true);
		} else
		{
			item.setIcon(R.drawable.ico_password_switch_disabled);
			item.setEnabled(false);
		}

		menuHelper.updateMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume()
	{
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.parentalControls.ParentalControlsActivity");
		super.onResume();
		// Forces onPrepareOptionsMenu to run again, so the lock-setting item reflects a login that
		// may have changed while the screen was away.
		invalidateOptionsMenu();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.parentalControls.ParentalControlsActivity");
		super.onStart();
		// AppPrefs is initialised before the switch state is read, and the lock state is reset
		// from that preference on every start.
		AppPrefs.init(this);
		AppLockState.setLocked(AppPrefs.isAppLockSwitchEnableState());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the current switch state under the tag "ParentalControlsActivity_AppLock" when the
		// screen is no longer visible.
		AppLockState.updateLockState(this, AppPrefs.isAppLockSwitchEnableState(), ParentalControlsActivity.class.getSimpleName()+"_AppLock");
	}
}
