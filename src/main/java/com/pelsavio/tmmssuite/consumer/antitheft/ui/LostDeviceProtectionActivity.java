/*
 * Hosts the lost-device protection screen: a two-tab pager with a locate-device tab and a
 * secret-snap camera tab, plus an uninstall-protection footer. On resume it checks background data
 * and push registration through NetworkJobManager. While registration runs it shows a wait dialog,
 * and c2dmReceiver maps the broadcast result to one of the numbered dialogs built in
 * onCreateDialog. A second receiver, accountReceiver, closes the screen after a login or account
 * creation and completes the credential lookup that queryCredentials starts, choosing SSO login or
 * plain login. The shouldCheckRegistration and queryingCredential flags are shared between these
 * callbacks and gate what each one does.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import com.pelsavio.tmmssuite.wtp.browseroper.WTPService;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antitheft.location.GpsLocationChecker;
import com.pelsavio.tmmssuite.consumer.antitheft.snoopCamera.ui.SecretSnapFragment;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.ikb.IkbUrlBuilder;
import com.pelsavio.tmmssuite.ikb.SupportDetailLink;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.sso.SsoTokenStore;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.uninstallprotection.UninstallProtectionFooterFragment;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.ProgressUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The self-protection setters and getSelfLockChecker used in configureSelfProtection are inherited
 * from TrackedMenuActivity, since this class does not declare them.
 */
public class LostDeviceProtectionActivity extends TrackedMenuActivity{
	
	/**
	 * Created once in setupViewPager and kept so the same instance is the second entry of the
	 * fragments list.
	 */
	SecretSnapFragment snoopCameraFragment;
    private static final String TAG = LogTags.makeTag(LostDeviceProtectionActivity.class);
    private NetworkJobManager networkJobManager;
    
    /**
     * Ids passed to showDialog and switched on in onCreateDialog; the no-network dialog uses the
     * literal id 1016 instead of a field.
     */
    public final int dialogGoogleSetup = 1001;
    public final int dialogAccountError = 1002;
    public final int dialogConnectProblem = 1003;
    public final int dialogTooManyAccounts = 1004;
    public final int dialogPromptReset = 1005;
    public final int dialogBackgroundData = 1006;
    public final int dialogLocation = 1007;
    
    /**
     * Pages for the pager, built once in setupViewPager; TabPagerAdapter reads its size and items
     * directly, so the list must be filled before the adapter is attached.
     */
    private ArrayList<Fragment> fragments = null;
    private TabPageIndicator tabIndicator = null;
    private ViewPager viewPager = null;
    private TabPagerAdapter pagerAdapter = null;
    /**
     * Tab selected when setupViewPager finishes.
     */
    private int currentPageIndex = 0; 

    /**
     * Non-null only while the registration wait dialog is up; showWaitDialog creates it and
     * dismissWaitDialog clears it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * When false, onResume skips the background-data and registration checks; a registration error
     * clears it so no new attempt starts behind the error dialog, and the retry and sign-in
     * buttons set it again.
     */
    private boolean shouldCheckRegistration = true;
    /**
     * True while a credential query started by queryCredentials is pending; accountReceiver acts
     * on that query's success or error broadcast only while it is true and clears it, so later
     * broadcasts of the same actions are ignored.
     */
    private boolean queryingCredential = false;
    
    /**
     * Hands out the prebuilt fragments from the list rather than creating one per position.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}	
		
		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			// Titles repeat every two positions: 0 gives the locate-device title and 1 the camera
			// title; the Error title only comes from a negative position, where the remainder is
			// -1.
			switch (position % 2) {
			case 0: 
				title = getString(R.string.locate_device);
				break;
			case 1: 
				title = getString(R.string.snoop_camera_title);
				break;
			default:
				title = "Error";
				break;
			}
			return title;
		}
	}
    
    /**
     * Receives push registration results; the success action only closes the wait dialog, while
     * the error action maps the job's integer code to a dialog.
     */
    private BroadcastReceiver c2dmReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.pelsavio.tmmssuite.C2DMRegistrationJob.succ".equals(action)) {
                Logger.debug(TAG, "register C2DM sucessfully");
                dismissWaitDialog();
                
            } else if ("com.pelsavio.tmmssuite.C2DMRegistrationJob.erro".equals(action)) {

                JobResult result = JobResult.getJobResult(intent.getExtras());
                // Without a job result the method returns early and the wait dialog stays open.
                if (result == null)
                    return;
                
                int errorType = (Integer)result.result;
                
                Logger.error(TAG, "regiset c2dm err:" + errorType);
                dismissWaitDialog();
                // Stops onResume from restarting registration while the error dialog is shown.
                shouldCheckRegistration = false;
                // Map the registration error code to the dialog to show
                if (1001 == errorType) {
                    showDialog(dialogConnectProblem);
                } else if (1002 == errorType) {
                    showDialog(dialogConnectProblem);
                } else if (1003 == errorType) {
                    showDialog(dialogGoogleSetup);
                } else if (1004 == errorType) {
                    showDialog(dialogAccountError);
                } else if (1005 == errorType) {
                    showDialog(dialogTooManyAccounts);
                } else if (1006 == errorType) {
                    showDialog(dialogPromptReset);
                } else if (1007 == errorType) {
                    showDialog(dialogPromptReset);
                } else {
                    // Unknown fail
                    showDialog(dialogConnectProblem);
                }
            }
        }
    };
    
	/**
	 * Replaces only the first bracketed token with input. The non-greedy pattern makes each match
	 * end at the first closing bracket, so "Call [name] or [alt]" with input "user1" becomes "Call
	 * user1 or [alt]". A null or empty input leaves the template unchanged. String.replace swaps
	 * every occurrence of the matched text, so a repeated identical token is filled everywhere.
	 * The matcher scans the original template, so reassigning template inside the loop does not
	 * disturb the search.
	 */
	private static String fillPlaceholder(String template, String input) {
		// Extract the placeholder content between the[]
		Pattern replacePattern = Pattern.compile("\\[.*?\\]");
		Matcher match = replacePattern.matcher(template);

		// Find and replace the tokens
		int index = 0;
		while (match.find()) {
			index++;
			String matchText = match.group(0);

			String replace = null;
			switch (index) {
			case 1:
				replace = input;
				break;
			}

			// Replace the replacing tokens
			if (replace != null && replace.length() > 0) {
				template = template.replace(matchText, replace);
			}
		}
		return template;
	}

	/**
	 * Stores a lock message built from the current account when none is stored yet. A fake account
	 * is treated like no account. With no usable account, only an error is logged, so the message
	 * stays null and a later call tries again.
	 */
	public static void saveAccountIfMissing(Context context, String defaultMessage) {
		AppPrefs.init(context);
		String curNumber = AppPrefs.getMessage();
        String curAccount = NetworkJobManager.getInstance(context).getAccount();
        if (ServiceUtil.isFakeAccount(curAccount)) {
        	curAccount = "";
        }
		if (curNumber == null || ServiceUtil.isFakeAccount(curAccount)) {
			Logger.debug(TAG, "mail address:" + curAccount);

			if (curAccount == null || "".equals(curAccount)) {
				Logger.error(TAG, "account is null");
			} else {
				AppPrefs.setMessage(fillPlaceholder(defaultMessage,
						curAccount));
			}
		}
	}
    
    /**
     * Lazy mode follows the self-lock checker, the config and extra checks are turned off, and the
     * source string tags this screen for the self-protection checks.
     */
    private void configureSelfProtection() {
        setSelfProtectionLazy(getSelfLockChecker().isLazyCheck());
        setSelfProtectionCheckCfg(false);
        setSelfProtectionCheckExtra(false);
        setSelfProtectionSource("com.pelsavio.tmms.ldp");
    }
	
	/**
	 * Can be called more than once: the fragment list, and the pager with its adapter and tab
	 * indicator, are each created only on the first call behind null checks, while the page-change
	 * listener is attached on each call.
	 */
	private void setupViewPager() {
		
	    if(fragments == null){
	        fragments = new ArrayList<Fragment>();
	        
	        snoopCameraFragment = new SecretSnapFragment();
	        
	        fragments.add(new FindMyAndroidFragment());
	        fragments.add(snoopCameraFragment);
	    }
	    
	    if(viewPager == null){
    	    viewPager = (ViewPager) findViewById(R.id.viewpager);
    	    pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
    	    viewPager.setAdapter(pagerAdapter);
    	    tabIndicator = (TabPageIndicator) findViewById(R.id.tabindicator);
    	    tabIndicator.setViewPager(viewPager);
	    }
	    
		tabIndicator.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Shows the tab divider only while the pager is being dragged (ViewPager scroll
				// state 1) and hides it when idle or settling.
				ActivityUtil.setViewVisibility(LostDeviceProtectionActivity.this, R.id.ly_tab_divider, state == 1);
			}
			
			@Override
			public void onPageSelected(int position) {
				switch(position){
				case 0:
					break;
				case 1:
				default:
					break;
				}
				
			}
		});
		// Runs after the adapter is attached, so the index refers to an existing page.
		viewPager.setCurrentItem(currentPageIndex);
	}
    
    /**
     * Covers both registration outcomes with the package and default categories; registration goes
     * through ActivityUtil and is undone in onDestroy.
     */
    private void registerC2dmReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelsavio.tmmssuite.C2DMRegistrationJob.succ");
        filter.addAction("com.pelsavio.tmmssuite.C2DMRegistrationJob.erro");
        filter.addCategory(this.getPackageName());
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ActivityUtil.registerReceiver(this, c2dmReceiver, filter);
    }
    
    /**
     * Used by the account error dialog's sign-in button to send the user to system sync settings.
     */
    public static void openSyncSettings(Context context) {
		Intent intent = new Intent();
		intent.setAction("android.settings.SYNC_SETTINGS");
		context.startActivity(intent);
    }
    
    /**
     * Turns the switch off before asking, so it reads off unless device admin is later granted.
     * Later only closes the dialog, and Setup hands the request to DeviceAdminHelper.
     */
    public static void showDeviceAdminDialog(final Context context, final Switcher switchToSet){
    	switchToSet.setChecked(false);
    	
    	new AlertDialog2.AlertDialogBuilder(context)
        .setTitle(R.string.device_admin_title)
        .setMessage(R.string.device_admin_content)
        .setNeutralButton(R.string.device_admin_later, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
        .setPositiveButton(R.string.device_admin_setup, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeviceAdminHelper.requestAdmin(context);
			}
		})
        .create().show();
    }
    
    /**
     * Registers accountReceiver twice. The first registration is with the platform, for the login
     * and account-creation actions. The second goes through ActivityUtil with a copy of that
     * filter that also carries the credential-query success and token error actions.
     */
    private void registerAccountReceiver(){
    	IntentFilter filter = new IntentFilter();
        filter.addAction("com.tmmssuite.consumer.createaccount.success");
        filter.addAction("com.tmmssuite.consumer.login.success");
    	filter.addCategory(this.getPackageName());
    	this.registerReceiver(accountReceiver, filter);
    	IntentFilter jobFilter = new IntentFilter(filter);
        jobFilter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromLdp.succ");
        jobFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
    	ActivityUtil.registerReceiver(this, accountReceiver, jobFilter); // the job results are sent locally
    }
    
    private void openLogin() {
        Intent intentReg = new Intent(LostDeviceProtectionActivity.this, Login.class);
        intentReg.putExtra("from_page", 102);
        startActivity(intentReg);
    }

    private void openSsoLogin() {
        Intent sso = new Intent(LostDeviceProtectionActivity.this, SsoLoginActivity.class);
        sso.putExtra("from_page", 102);
        startActivity(sso);
    }
    
    /**
     * Undoes both registrations; exceptions are swallowed so a receiver that is not registered
     * does not make onDestroy throw.
     */
    private void unregisterAccountReceiver(){
    	try {
			ActivityUtil.unregisterReceiver(this, accountReceiver);
			this.unregisterReceiver(this.accountReceiver);
		} catch (Exception e) {
		}
    }
    
    /**
     * Handles login and account-creation results and the outcome of queryCredentials.
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver(){
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		Bundle bd = intent.getExtras();
    		int fromPage = 0;
    		// A missing extras bundle counts as page 0, which finishes the screen on login or
    		// account success.
    		if(bd != null) fromPage = bd.getInt("from_page", 0);
    		// Login or account creation finishes this screen unless the broadcast carries
    		// from_page 114; this screen itself starts Login and SsoLoginActivity with 102.
    		if(action.equals("com.tmmssuite.consumer.login.success") 
    		    && fromPage != 114){
    		    finish();
    		}else if(action.equals("com.tmmssuite.consumer.createaccount.success") 
    		    && fromPage != 114){
    		    finish();
            }else if(action.equals("com.pelsavio.tmmssuite.QueryCredentialFromLdp.succ") && queryingCredential) {
                queryingCredential = false;
                JobResult result = JobResult.getJobResult(intent.getExtras());
                if (result == null) return;
                
                String ssoList = (String)result.result;
                Logger.debug(TAG, "SSOList received");
                
                // A non-empty JSON array of credentials is stored and leads to SSO login. An empty
                // array or malformed text falls through to plain login. The progress indicator is
                // dismissed on both paths.
                try {
                    JSONArray jarray = new JSONArray(ssoList);
                    if(jarray.length() > 0) {
                        AppPrefs.setCredentialList(ssoList);
                        ProgressUtil.dismiss();
                        openSsoLogin();
                        return;
                    }
                } catch (JSONException e) {
                    Logger.debug(TAG, "server returned wrong json format");
                }
                ProgressUtil.dismiss(); 
                openLogin();
            }else if(action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro") && queryingCredential) {
                queryingCredential = false;
                ProgressUtil.dismiss();
                openLogin();
            }
    	}
    };
    
    /**
     * Stores true when either the GPS or the network provider is on, and false only when both are
     * off.
     */
    private void updateLocationState(){
    	LocationManager mLM = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = mLM.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkEnabled = mLM.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!gpsEnabled&&!networkEnabled) {
			AppPrefs.setLocationEnabled(false);
		}else{
			AppPrefs.setLocationEnabled(true);
		}
    }
    
    /**
     * Creates and shows a dialog only when none exists, so repeated calls keep one dialog.
     * Cancelling it or pressing search closes the activity. The key listener returns false, so
     * other keys keep their default handling. A failure in show is ignored and leaves
     * progressDialog set.
     */
    private void showWaitDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                        finish();
                    }
                    return false;
                }
            });
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Clears the field even if dismiss throws, so the next showWaitDialog builds a fresh dialog.
     * It then refreshes the stored location state after each registration outcome.
     */
    private void dismissWaitDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                progressDialog = null;
            }
        }
        updateLocationState();
    }

    /**
     * Reads the platform background data setting, which onResume checks before any registration.
     */
    private boolean isBackgroundDataEnabled() { 
        
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
        return cm.getBackgroundDataSetting(); 
    } 
    
    /**
     * Camera sets 0x40 and storage sets 0x10, the same storage bit getPermissionFlags uses; both
     * granted gives 0x50.
     */
    public int getCameraAndStorageFlags(){
        int flags = 0;
    	if(PermissionUtil.hasPermission(this, android.Manifest.permission.CAMERA)) {
    	    flags |= 0x40;
        }
    	if(PermissionUtil.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    		flags |= 0x10;	
        }
    	return flags;
    }
    
    /**
     * True only for request code 80.
     */
    public boolean isStorageRequestCode(int requestCode){
        return requestCode == 80;
    }
    
    // Bit mask of the granted permissions and enabled features
    public int getPermissionFlags(){
        // Bits: 0x01 usage access, 0x02 fine location, 0x08 call phone, 0x10 storage, 0x20
        // overlay, 0x80 accessibility, 0x100 device admin, 0x200 location enabled; 0x04 and 0x40
        // are not set here. For example, fine location, storage and device admin alone give 0x112.
        int flags = 0;
    	if(PermissionUtil.hasUsageAccess(this)) flags |= 0x01;
    	if(PermissionUtil.hasPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) flags |= 0x02;	
    	if(PermissionUtil.hasPermission(this, android.Manifest.permission.CALL_PHONE)) flags |= 0x08;
    	if(PermissionUtil.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) flags |= 0x10;	
    	if(PermissionUtil.canDrawOverlays(this)) flags |= 0x20;	
    	if(WTPService.isAccessibilityEnabled()) flags |= 0x80;
    	if(DeviceAdminHelper.isAdminActive(this)) flags |= 0x100;
    	if(GpsLocationChecker.isLocationEnabled()) flags |= 0x200;
    	
    	return flags;
    }
    
    public boolean hasRequiredPermissions(int flags){
    	// 826 is 0x33A: fine location, call phone, storage, overlay, device admin and location
    	// enabled. 827 adds usage access, which legacy devices are not required to have.
    	// Accessibility is required on neither path. For example, flags 0x33A pass on a legacy
    	// device but fail otherwise because bit 0x01 is missing.
    	return ActivityUtil.isLegacyDevice()?((flags & 826) == 826):((flags & 827) == 827);
    }
    
    /**
     * Tags the launch with the from_ldp source.
     */
    public void openAllowPermissions(){
    	Intent intent = new Intent(this , AllowPermissionsActivity.class);
        intent.putExtra("is_source", "from_ldp");
        startActivity(intent);
    }
    
    /**
     * With no network it shows dialog 1016 and stops. With a stored client token it shows
     * progress, sets queryingCredential and starts the query, whose success broadcast carries the
     * action accountReceiver waits for. With an empty token it goes straight to plain login.
     */
    public void queryCredentials() {
    	if(!ActivityUtil.isNetworkAvailable(LostDeviceProtectionActivity.this)) {
    		showDialog(1016);
    		return;
    	}
    	
    	String tk = SsoTokenStore.getClientToken(getApplicationContext());
        if(!tk.equals("")){
        	ProgressUtil.show(LostDeviceProtectionActivity.this); 
        	queryingCredential = true;
            NetworkJobManager.getInstance(LostDeviceProtectionActivity.this).startQueryCredentialWithClientToken(tk ,  "com.pelsavio.tmmssuite.QueryCredentialFromLdp.succ");
        }else {
        	openLogin();
        }
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ldp_main);
		getSupportActionBar().setTitle(R.string.antitheft_title);
		
		networkJobManager = NetworkJobManager.getInstance(getApplicationContext());

		saveAccountIfMissing(getApplicationContext(), getResources().getString(R.string.phone_lock_message));
		configureSelfProtection();
        registerC2dmReceiver();
        registerAccountReceiver();
        setupViewPager();
        // On recreation the fragment manager restores the footer itself, so it is added only on a
        // fresh start to avoid a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.up_footer, UninstallProtectionFooterFragment.newInstance(1)).commit();
        }
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		View layout = getLayoutInflater().inflate(R.layout.ikb_dialog_message, null);
		TextView messageTv = (TextView) layout.findViewById(R.id.tv_dialog_message);
		SupportDetailLink link = (SupportDetailLink) layout.findViewById(R.id.ikb_support_link);
		Dialog dialog = null;

		switch (id) {
		case dialogGoogleSetup:
			Intent googleSetup = new Intent(this, SetupGoogleAccountActivity.class);
			startActivity(googleSetup);
			break;
		case dialogAccountError:
			messageTv.setText(getString(R.string.google_account_error));
			link.setHide(true);
			dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.can_not_login).setView(layout).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						finish();
					}
					return false;
				}
			}).setPositiveButton(R.string.sign_in_google_account, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// Lets onResume check registration again after the user returns from sync
					// settings.
					shouldCheckRegistration = true;
					openSyncSettings(LostDeviceProtectionActivity.this);
				}
			}).create();
			break;
		case dialogConnectProblem:
			messageTv.setText(R.string.connect_google_problem);
			link.setHide(true);
			dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.tmp_error).setView(layout).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						finish();
					}
					return false;
				}
			}).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Retry re-enables checks and restarts registration under a new wait dialog;
					// the result comes back to c2dmReceiver.
					shouldCheckRegistration = true;
					showWaitDialog();
					networkJobManager.startRegisterToGCM(false);
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).create();
			break;
		case dialogTooManyAccounts:
			messageTv.setText(R.string.too_many_google_account_used);
			link.setSupportURL(IkbUrlBuilder.buildIkbUrl(this, "C2DM", "C2DM5"));
			dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.unable_to_sign_in).setView(layout).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						finish();
					}
					return false;
				}
			}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).create();
			break;
		case dialogPromptReset:
			messageTv.setText(R.string.prompt_to_reset);
			link.setSupportURL(IkbUrlBuilder.buildIkbUrl(this, "C2DM", "C2DM6"));
			dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.not_supported).setView(layout).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						finish();
					}
					return false;
				}
			}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).create();
			break;
		case dialogBackgroundData:
			messageTv.setText(R.string.enable_background_data_sync_content);
			link.setHide(true);
			// Not cancelable, so the user must choose between opening sync settings and
			// cancelling, which finishes the activity.
			dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.enable_background_data_sync_title).setView(layout).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					Intent intent = new Intent();
					intent.setAction("android.settings.SYNC_SETTINGS");
					startActivity(intent);

				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).create();
			break;
		case dialogLocation:
			// Unlike the error dialogs, Not now only closes this prompt and keeps the activity
			// open.
			dialog = (new AlertDialog2.AlertDialogBuilder(this)
	        .setTitle(R.string.enable_location_title)
	        .setMessage(R.string.enable_location_content)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent();
		            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		            startActivity(intent);
				}
			})
	        .setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}))
	        .create();
			break;
		case 1016:
            // Shown by queryCredentials when there is no network; OK only closes it.
            dialog = (new AlertDialog2.AlertDialogBuilder(this)
            .setTitle(R.string.unable_contact_tm)
            .setMessage(R.string.unable_connect_internet)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })).create();
            break;
		default:
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters both receivers registered in onCreate.
		super.onDestroy();
		
		ActivityUtil.unregisterReceiver(this, c2dmReceiver);
		unregisterAccountReceiver();
	}
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity");
		super.onResume();
		
		// Background data off shows its dialog. If both GCM and C2DM registration are needed,
		// registration starts behind the wait dialog; showWaitDialog always leaves progressDialog
		// non-null, so the check passes. If only GCM is needed, registration starts without a
		// dialog, and the location state is refreshed right away, as it is when nothing is needed.
		if (shouldCheckRegistration) {
			if (!isBackgroundDataEnabled()) {
				showDialog(dialogBackgroundData);
			}else if(networkJobManager.isNeedToRegisterGCM()&&networkJobManager.isNeedToRegisterC2DM()){
				showWaitDialog();
			    if (progressDialog != null) {
			    	networkJobManager.startRegisterToGCM(false);
		        }
			}else {
				if (!networkJobManager.isNeedToRegisterC2DM()&&networkJobManager.isNeedToRegisterGCM()) {
					networkJobManager.startRegisterToGCM(false);
				}
			    updateLocationState();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		// Saves nothing of its own; currentPageIndex and both flags are rebuilt from their initial
		// values.
		super.onSaveInstanceState(outState); 
	}

	@Override
	protected void onStart() {
		// Records the start-trace time before super.onStart runs the lifecycle work.
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity");
		super.onStart();
	}
	
}
