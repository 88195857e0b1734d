/*
 * Shows an anti-theft sign-in prompt whose text depends on whether the launch intent marks the
 * source as LDP, and routes the user to a login screen when the setup row is tapped. With no
 * network it shows dialog 1016. With a stored client token it shows progress, sets
 * queryingCredential and starts a network job whose result or error comes back as a broadcast to
 * resultReceiver. Without a token it opens the plain login page. The receiver opens SSO login for
 * a non-empty JSON credential array and plain login otherwise, and finishes the screen on login or
 * account-creation success.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.TrackingIdHolder;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.ProgressUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import org.json.JSONArray;
import org.json.JSONException;

public class Login4AntiThief extends TrackedActivity {
    private static final String TAG = LogTags.makeTag(Login4AntiThief.class);
    /**
     * Page code forwarded as from_page to the login screens: 102 when the launch intent's
     * is_source is from_ldp, otherwise 101. It is set in onCreate before setupViews reads it.
     */
    private int fromPage;

    private BroadcastReceiver resultReceiver;
    /**
     * True only between starting the credential job and handling its success or error broadcast.
     * Job broadcasts that arrive while this is false match no branch and are ignored.
     */
    private boolean queryingCredential = false;

    private TextView featureDescView;
    RelativeLayout setupAccountLayout;
	// the notification this screen was opened from, -1 if none
	int fromWhichNtn = -1;
	
    public Login4AntiThief() {
        super();
        // Built in the constructor so the same instance is both registered and later unregistered.
        resultReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Bundle bundle = intent.getExtras();

                // Page code of the broadcast's sender, 0 when there are no extras. This is
                // separate from this screen's fromPage field.
                int fromPage = 0;
                if (bundle != null) {
                    fromPage = bundle.getInt("from_page", 0);
                }

                // A success reported by page 114 leaves this screen open. Any other page code,
                // including the default 0, finishes it.
                if (action.equals("com.tmmssuite.consumer.login.success") && fromPage != 114) {
                    Login4AntiThief.this.finish();
                } else if (action.equals("com.tmmssuite.consumer.createaccount.success")
                        && fromPage != 114) {
                    Login4AntiThief.this.finish();
                } else if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromLdp.succ")
                        && queryingCredential) {
                    // Cleared before the result is handled, so a repeated success broadcast falls
                    // through every branch.
                    queryingCredential = false;
                    JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                    if (jobResult != null) {
                        String result = (String) jobResult.result;

                        Logger.debug(TAG, "SSOList: " + result);
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            // A non-empty array, e.g. one entry, is saved and opens SSO login. An
                            // empty array or unparsable text falls through to the plain login page
                            // below.
                            if (jsonArray.length() > 0) {
                                AppPrefs.setCredentialList(result);
                                ProgressUtil.dismiss();
                                openSsoLoginPage();
                                return;
                            }
                        } catch (JSONException e) {
                            Logger.debug(TAG, "server returned wrong json format");
                        }

                        ProgressUtil.dismiss();
                        openLoginPage();
                    }
                } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")
                        && queryingCredential) {
                    // A failed job ends the query the same way an unusable result does: progress
                    // is dismissed and plain login opens.
                    queryingCredential = false;
                    ProgressUtil.dismiss();
                    openLoginPage();
                }
            }
        };
    }

    private void setupViews() {
        featureDescView = (TextView) findViewById(R.id.tv_feature_desc);

        if (fromPage == 102) {
            featureDescView.setText(R.string.ldp_signin_desc);
        } else {
            featureDescView.setText(R.string.pc_signin_desc);
        }
        
        setupAccountLayout = (RelativeLayout) findViewById(R.id.ly_setup_account);
        setupAccountLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	
            	  // Tracks as fromEnableLdpNtn only when the launch intent carried fromWhichNtn=1.
            	  // The -1 default and any other value track as fromLDP.
            	  if(fromWhichNtn == 1){
                      TrackingIdHolder.startTracking(Login4AntiThief.this, "fromEnableLdpNtn");
                  }else {
                      TrackingIdHolder.startTracking(Login4AntiThief.this, "fromLDP");
                  }
            	
                startCredentialQuery();
            }
        });
    }
  
         
    private void startCredentialQuery() {
    	
        // When offline, the tap shows dialog 1016 from onCreateDialog and starts no job.
        if (!ActivityUtil.isNetworkAvailable(this)) {
            showDialog(1016);
        } else {
            String clientToken = SsoTokenStore.getClientToken(getApplicationContext());

            // An empty stored token skips the query. Otherwise the progress shown here stays up
            // until the receiver dismisses it.
            if (!clientToken.equals("")) {
                ProgressUtil.show(this);
                queryingCredential = true;

                NetworkJobManager networkJobManager = NetworkJobManager.getInstance(this);
                // The action name passed here is the one the receiver matches, and only while
                // queryingCredential is set.
                networkJobManager.startQueryCredentialWithClientToken(clientToken,
                        "com.pelsavio.tmmssuite.QueryCredentialFromLdp.succ");
            } else {
                openLoginPage();
            }
        }
    }

    private void openLoginPage() {
        Intent intent = new Intent(Login4AntiThief.this, Login.class);
        // Forwards this screen's page code, 101 or 102.
        intent.putExtra("from_page", fromPage);

        startActivity(intent);
    }
    
    private void openSsoLoginPage() {
        Intent intent = new Intent(Login4AntiThief.this, SsoLoginActivity.class);
        intent.putExtra("from_page", fromPage);

        startActivity(intent);
    }

    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tmmssuite.consumer.createaccount.success");
        filter.addAction("com.tmmssuite.consumer.login.success");
        filter.addCategory(getPackageName());
        // Registered in onCreate and removed in onDestroy, so results are still handled while the
        // login page started from here is in front. The job results are sent locally, the two
        // success actions on the context.
        IntentFilter jobFilter = new IntentFilter(filter);
        jobFilter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromLdp.succ");
        jobFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
        ActivityUtil.registerReceiver(this, resultReceiver, jobFilter);
        // From Android 13 the context registration is marked not exported, so broadcasts from
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resultReceiver, filter);
        }
    }

    private void unregisterActionReceiver() {
        // Both registrations share one receiver. Any exception is ignored, and if the local
        // removal throws, the context removal is skipped.
        try {
            ActivityUtil.unregisterReceiver(this, resultReceiver);
            unregisterReceiver(resultReceiver);
        } catch (Exception e) {
        }
    }

    @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 // Records the onCreate time under this class name before the superclass runs.
	 com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.Login4AntiThief");
	 super.onCreate(savedInstanceState);
        this.getSupportActionBar().setTitle(R.string.permissions_dialog_title_grant);
        setContentView(R.layout.signin_for_antithief);
      
        
		Intent intent = getIntent();
		fromWhichNtn = intent.getIntExtra("fromWhichNtn", -1);
		
        String source = intent.getStringExtra("is_source");
        
        // TextUtils.isEmpty also covers a missing extra, so no is_source gives 101.
        if (!TextUtils.isEmpty(source) && source.equals("from_ldp")) {
            fromPage = 102;
        } else {
            fromPage = 101;
        }

        setupViews();

        registerActionReceiver();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        AlertDialog2.AlertDialogBuilder alertDialogBuilder = null;
        // Only id 1016 builds a dialog; any other id returns null.
        switch (id) {
            case 1016:
                alertDialogBuilder = new AlertDialog2.AlertDialogBuilder(this)
                .setTitle(R.string.unable_contact_tm)
                .setMessage(R.string.unable_connect_internet)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }

                        });

                dialog = alertDialogBuilder.create();
                break; 
            default:
                break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Unregistered after super.onDestroy, so a broadcast arriving before this point can still
        // finish this screen or open a login page.
        unregisterActionReceiver();
    }

    @Override
	protected void onResume() {
		com.google.firebase.perf.metrics.AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.Login4AntiThief");
		super.onResume();
	}

    @Override
    protected void onStart() {
		com.google.firebase.perf.metrics.AppStartTrace
				.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.Login4AntiThief");
		super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
