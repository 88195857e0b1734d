/*
 * Dialog-style activity that asks the user either to sign in or to create an account and cannot be
 * left with back or an outside touch. Sign-in first checks the network; with a stored SSO client
 * token it queries the credential list in the background and waits for the broadcast, otherwise it
 * opens the normal login page. resultReceiver picks the SSO login page when the returned JSON
 * array is non-empty and falls back to normal login on an empty list, bad JSON or a token error. A
 * separate "setupaccount.finish" broadcast closes the dialog, for example once another page
 * completes.
 */
package com.pelsavio.tmmssuite.consumer.createaccount.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.sso.SsoTokenStore;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.ProgressUtil;
import com.pelsavio.tmmssuite.util.UrlProvider;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * Setup Account dialog to remind user sign in or create account
 *
 */
public class SetUpAccountDialog extends BaseActivity {
	private static final String logTag = LogTags.makeTag(SetUpAccountDialog.class);
	
	private TextView helpText;
	
	private Button signInButton;
	private Button createAccountButton;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime(SetUpAccountDialog.class.getName());
		// The no-title window feature is requested before super.onCreate and setContentView, which
		// is the order the window needs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.setup_account_dialog);

		signInButton = (Button)findViewById(R.id.btn_sign_in);
		createAccountButton = (Button)findViewById(R.id.btn_create_account);
		signInButton.setOnClickListener(clickListener);
		createAccountButton.setOnClickListener(clickListener);
		
		// setFinishOnTouchOutside exists only from API 11, and turning it off keeps a touch
		// outside from closing the dialog.
		if (Build.VERSION.SDK_INT >= 11) {
			setFinishOnTouchOutside(false);
		}
		
		{
			String titleEntryFirst = getString(R.string.setup_account_sign_in_first);
			String titleEntrySecond = getString(R.string.setup_account_sign_in_second);
			// Each button label is the second string, a line break, then the first string. The
			// bold span covers 0 to the second string's length, so only the first line is bold.
			SpannableStringBuilder spanText = new SpannableStringBuilder(((titleEntrySecond + '\n') + titleEntryFirst));
	        spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, titleEntrySecond.length(), 0);
			
	        String titeEntryFirst = getString(R.string.setup_account_create_an_account_first);
			String titeEntrySecond = getString(R.string.setup_account_create_an_account_second);
			SpannableStringBuilder spanText2 = new SpannableStringBuilder(((titeEntrySecond + '\n') + titeEntryFirst));
			spanText2.setSpan(new StyleSpan(Typeface.BOLD), 0, titeEntrySecond.length(), 0);
			
			createAccountButton.setText(spanText2);
		    signInButton.setText(spanText);
		}
		
		helpText=(TextView)findViewById(R.id.tv_help);
		helpText.setOnClickListener(clickListener);
		
		registerActionReceiver();
    }
	
    @Override
	protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            // Shown by startSignIn when no network is available; any other id returns null.
            case 1016:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.unable_contact_tm)
                        .setMessage(R.string.unable_connect_internet)
                        .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();                                  
                                }
                            }
                        )
                        .create();
                break;
            default:
            	dialog = null;
        }
        return dialog;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here keeps the receiver from firing on a destroyed activity.
		Logger.debug("setupaccount dialog destory");
		unregisterActionReceiver();
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(SetUpAccountDialog.class.getName());
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime(SetUpAccountDialog.class.getName());
		super.onStart();
	}

	private View.OnClickListener clickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_create_account:
				openCreateAccountPage();
				break;
			case R.id.btn_sign_in:
				onSignInClicked();
				break;
			case R.id.tv_help:
				UrlProvider.openPage(SetUpAccountDialog.this, "Full", "IAPHELP");
				break;
			}
		}
	};

	/**
	 * disable back button
	 */
	@Override
	public void onBackPressed() {
	}
	
	private void onSignInClicked() {
		startSignIn();
	}
	
	/**
	 * Returns early without a network, so no progress is shown and no job starts.
	 */
	private void startSignIn() {
		if (!ActivityUtil.isNetworkAvailable(this)) {
            showDialog(1016);
            return;
		}
		
		String clientToken = SsoTokenStore.getClientToken(getApplicationContext());
		// A non-empty client token starts the credential query with this dialog's own success
		// action. The progress indicator is dismissed later in resultReceiver on every path that
		// opens a login page.
		if(!clientToken.equals("")){// present sso login credential list get by client token
			ProgressUtil.show(this);
			NetworkJobManager.getInstance(this).startQueryCredentialWithClientToken(
            		clientToken, "com.pelsavio.tmmssuite.QueryCredentialFromSetupAccountDialog.succ");
		}else{
			openLoginPage();
		}
	}
	
	private void openLoginPage() {
		Intent intent = new Intent(this, Login.class);
		// Both login pages receive the same from_page value of 112.
		intent.putExtra("from_page", 112);
		startActivity(intent);
	}

	private void openSsoLoginPage() {
    	Intent intent = new Intent(SetUpAccountDialog.this, SsoLoginActivity.class);
		intent.putExtra("from_page", 112);
		startActivity(intent);
	}

	private void openCreateAccountPage() {
		Intent intent = new Intent(this, CreateAccountBaseInfoPageActivity.class);
		startActivity(intent);
	}
	
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("SetUpAccountDialog", "receive action " + action);
            if("com.pelsavio.tmmssuite.setupaccount.finish".equals(action)) { 
            	Logger.debug("finish setup account dialog");
            	finish();
            }  else if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromSetupAccountDialog.succ")) {
                JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                if (jobResult != null) {
                    String ssoList = (String) jobResult.result;
                	Log.d(logTag, "SSOList: " + ssoList);
                	JSONArray jsonarray;
					try {
						// A non-empty array stores the raw list in AppPrefs before opening the SSO
						// login page, so that page can read it. A JSONException or an empty array
						// falls through to the normal login page.
						jsonarray = new JSONArray(ssoList);
						if(jsonarray.length()>0){// sso login is available
							AppPrefs.setCredentialList(ssoList);
							ProgressUtil.dismiss();
		                    openSsoLoginPage();
		                    return;
						}
					} catch (JSONException e) {
						Log.d(logTag,"server returned wrong json format");
					}
	                ProgressUtil.dismiss();
	                openLoginPage();
                }
            } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
            	// sso demand failed, switch to normal login page.
            	ProgressUtil.dismiss();
            	// A failed token request also clears the progress and falls back to the normal
            	// login page.
            	openLoginPage();
            }
        }
    };
    
	private void registerActionReceiver() {
		IntentFilter intentFilter =new IntentFilter();
		intentFilter.addAction("com.pelsavio.tmmssuite.setupaccount.finish");
        
        intentFilter.addCategory(getPackageName());
		// jobFilter copies the finish action and package category, then adds the two job actions.
		// It is registered through ActivityUtil, while the finish-only filter is registered on
		// this context.
		IntentFilter jobFilter = new IntentFilter(intentFilter);
        jobFilter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromSetupAccountDialog.succ");
        jobFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
		ActivityUtil.registerReceiver(this,resultReceiver, jobFilter);
		registerReceiver(resultReceiver, intentFilter);
	}

	private void unregisterActionReceiver() {
		try {
			// Exceptions are ignored, so destruction still completes if either registration is
			// missing.
			ActivityUtil.unregisterReceiver(this, resultReceiver);
			unregisterReceiver(resultReceiver);
		} catch (Exception e) {
		}
	}

}
