/*
 * Shows the saved single-sign-on credentials kept in AppPrefs, lets the user sign in with one or
 * delete it, and decides which screen comes next once the sign-in job reports back. Tapping a row
 * starts NetworkJobManager jobs for that credential id, and the result arrives as a broadcast that
 * authResultReceiver turns into navigation, a license popup or an error dialog. The "from_page"
 * extra read in onCreate is shared state: it decides which buttons show and where each success
 * path leads. Dialogs are built on demand by id in onCreateDialog. The receiver is registered in
 * onCreate and removed in onDestroy.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.license.ui.RenewTiSubscription;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.parentalControls.ParentalControlsActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.HashUtil;
import com.pelsavio.tmmssuite.ikb.IkbUrlBuilder;
import com.pelsavio.tmmssuite.ikb.SupportDetailLink;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;
import com.pelsavio.tmmssuite.uninstallprotection.UninstallProtectionActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.UrlProvider;
import com.pelsavio.tmmssuite.util.ProgressUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SsoLoginActivity extends TrackedActivity {
	private static final String logTag = LogTags.makeTag(SsoLoginActivity.class);
    private ListView credentialListView; 
    private CredentialAdapter adapter;
    /**
     * Parsed form of the credential list string from AppPrefs; loadCredentials copies it into
     * credentials, and getItem still reads from it.
     */
    private JSONArray credentialsArray;
    /**
     * Set by the error branch of the receiver just before showDialog(101), so onCreateDialog can
     * pick the support phrase id; stays -1 otherwise.
     */
    public int eolErrorCode = -1;
    TextView createAccountView;
    TextView signInAnotherView;
    TextView editMenuView;
    /**
     * Only stopped and cleared through cancelCountDown, which every received broadcast calls.
     */
    CountDownTimer countDownTimer = null;
    /**
     * Holds the "from_page" extra, or -1 when the launching intent has none; nearly every routing
     * decision below branches on it.
     */
    int fromPage = -1;
	/**
	 * Backing list for the adapter; the delete dialog removes entries from it by position.
	 */
	List<JSONObject> credentials = new ArrayList<>();
    /**
     * Created with the activity, so the delayed purchase call in goBackToOriginalPage runs on the
     * thread that built the activity.
     */
    private Handler handler = new Handler();
	/**
	 * Access key passed in as "input_ak"; used to extend the license and forwarded to account
	 * creation.
	 */
	String inputAccessKey;
	private NetworkJobManager jobManager;
	/**
	 * Handles the results of the credential sign-in jobs started from the list rows. Progress and
	 * countdown are cleared first for every action, so no branch below has to undo them.
	 */
	private BroadcastReceiver authResultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.debug(logTag, "receive action " + action);
			ProgressUtil.dismiss();
			cancelCountDown();
			// Success path: route by fromPage and license state, then store the sign-in data
			// whatever the route was.
			if (action.equals("com.pelsavio.GetAuthKeyByCredentialRequest.succ")) {
				JobResult jobResult = JobResult.getJobResult(intent.getExtras());
				if (jobResult != null) {
					// The success broadcast is expected to carry a LicenseInformation as its job
					// result; the cast fails on any other type.
					NetworkJobManager.LicenseInformation result = (NetworkJobManager.LicenseInformation) jobResult.result;
					Logger.debug(logTag, "login sucess:status:" + result.licenseStatus + " ,expireDate:" + result.expireDate
							+ " ,bizType:" + result.bizType + " ,autoRenew:" + result.autoRenew);
					ProgressUtil.dismiss();
					Logger.debug(logTag, "from page is " + fromPage);
					// For from_page 107, 103 or no extra at all, the license is extended with the
					// passed access key and the user goes through TrackedLauncher (updateAcq
					// true).
					if(fromPage == 107 
							|| fromPage == 103 
							|| fromPage == -1) {
						Logger.debug(logTag, "Login -> startExtendLicenseByAK : " + inputAccessKey);
						jobManager.startExtendLicenseByAK(true, inputAccessKey);
						
						Toast.makeText(getApplicationContext(),
								getString(R.string.subscription_updated), Toast.LENGTH_LONG).show();
						
						Logger.debug(logTag, "Login -> goToMainUI");
						goToMainEntry(result.isNeedFurtherSign, true);
					}else {
						// Every other caller checks what this account can transfer before choosing
						// a target.
						boolean transerable = jobManager.isTranserable();
						String tmmsLicense = jobManager.availableTMMSLicense();
						String tiLicense = jobManager.aviableTiLicense();

						Logger.debug(logTag, "isTransferable: " + transerable + ", AvailableTMMSLicense: "
								+ tmmsLicense + ", AvailableTiLicense: " + tiLicense);
						
						Logger.debug(logTag, "Dismiss IAP notification now");

						// A full license skips all transfer checks.
						if (jobManager.isFullLicense()) {
							Logger.debug(logTag, "this account has full license, go to main UI direclty");
							goToMainUiDirectly();

						} else {

							// Accounts that cannot transfer, and callers 112 and 113, go straight
							// back to where they came from.
							if (!transerable || 
									fromPage == 112 || fromPage == 113) {
								Logger.debug(logTag, "is not transferable , goBackToOriginalPage" + fromPage);
								goBackToOriginalPage();
							} else {
								// No license of either kind: callers other than 109 get the
								// transfer popup first, while 109 goes straight to the transfer
								// page.
								if (TextUtils.isEmpty(tmmsLicense) && TextUtils.isEmpty(tiLicense)) {
									Logger.debug(logTag, "Login: No AvailableTMMSLicense and no AvailableTiLicense");

									if (fromPage != 109) {
										Logger.debug(logTag, "Login -> show TRANSFER_LICENSE_POPUP");
										showDialog(1019);
									} else {
										Logger.debug(logTag, "Login -> goToTransferPage");
										goToTransferPage();
									}
								} else if(!TextUtils.isEmpty(tiLicense)) {
									Logger.debug(logTag, "Login AvailableTiLicense: " + tiLicense);

									Logger.debug(logTag, "Login -> startRegisterWithExistLicense");
									// A Ti license is registered on this device at once and the
									// user lands on the main entry without the launcher path.
									jobManager.startRegisterWithExistLicense(true, false, true);
									
									Toast.makeText(getApplicationContext(),
											getString(R.string.subscription_updated), Toast.LENGTH_LONG).show();

									Logger.debug(logTag, "Login -> goToMainUI");
									goToMainEntry(false, false);
								} else {
									//tmmslicense
									if (fromPage != 109) {
										// Only a TMMS license is available: same split as above,
										// but with the available-license popup.
										Logger.debug(logTag, "Login -> show AVAILABLE_LICENSE_POPUP");
										showDialog(1020);
									} else {
										Logger.debug(logTag, "Login -> goToTransferPage");
										goToTransferPage();
									}
								}
							}
						}
					}
					// This block runs after every route above, including ones that already called
					// finish(), because finish() does not stop the current method.
					String accountID = jobManager.getAccountID();
					if (accountID == null || accountID.length() == 0) {
						Logger.error(logTag, "login account is null");
					}

					if (password == null || password.length() == 0) {
						Logger.error(logTag, "login password is null");
					}
				
					// The stored hash is SHA-256 over the password followed by the account id.
					String hashPassword = HashUtil.hash(password + accountID,
							"SHA-256");
				
					jobManager.setHashedPassword(hashPassword);
					if (password == null || password.length() == 0) {
						Logger.error(logTag, "login hashPassword is null");
						// No password known: fall back to the default one and sync it
						hashPassword = HashUtil.hash("12345678"
								+ accountID, "SHA-256");
						jobManager.setHashedPassword(hashPassword);
						jobManager.startSyncPasword(true);
					}
					
					// Store login information
					AppPrefs.init(getApplicationContext());
					// The sign-in flag, account and hashed password are written to AppPrefs only
					// after AppPrefs.init with the application context.
					AppPrefs.setSignIn(true);
					AppPrefs.setAccount(account);
					AppPrefs.setEncryptedPassword(hashPassword);
				}
			} else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
				// The access-token success action matches none of these branches, so for it only
				// the dismiss and countdown cancel at the top run.
				ProgressUtil.dismiss();
			} else if (action.equals("com.pelsavio.GetAuthKeyByCredentialRequest.erro")) {
				JobResult jobResult = JobResult.getJobResult(intent.getExtras());
				if (jobResult != null) {
					// The error job result is a boxed Integer. Codes map to dialogs: 1001 shows
					// the no-connection dialog 10031, 95000505 shows 1015, 95000630 shows 1040,
					// three codes share dialog 101, and any other code only shows a toast.
					int err = (int) (Integer) jobResult.result;
					Logger.error(logTag, "err:" + err);
					if (err == 1001) {
						ProgressUtil.dismiss();
						showDialog(10031);
					} else if (err == 95000505) {
						ProgressUtil.dismiss();
						showDialog(1015);
					} else if (err == 95000630) {
						ProgressUtil.dismiss();
						showDialog(1040);
					} else if (err == 95000518
							|| err == 95000519
							|| err == 95000606) {
						// Must be set before showDialog, because dialog 101 reads it while being
						// built.
						eolErrorCode = err;
						ProgressUtil.dismiss();
						showDialog(101);
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.normal_error), Toast.LENGTH_LONG)
								.show();
						ProgressUtil.dismiss();
					}
				}
			}
		}
	};
	static String account, password;

	/**
	 * Adapter that binds each credential JSON object to a row with name, email and a delete icon.
	 * Mode 1 hides the delete icons; any other value, 2 from the edit menu, shows them.
	 */
	public class CredentialAdapter extends BaseAdapter implements View.OnClickListener{
		private LayoutInflater inflater;
		private int mode = 1;

		public CredentialAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setMode(int m){
			mode = m;
		}

		/**
		 * The row count comes from the credentials list, so removing an entry there and calling
		 * notifyDataSetChanged shrinks the list.
		 */
		public int getCount() {
			return credentials.size();
		}

		/**
		 * Returns an empty string instead of a JSONObject when the lookup throws.
		 */
		public Object getItem(int position) {
			Object object = "";
			try {
				object = credentialsArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Intentionally empty; row and icon clicks are handled by listeners set in getView.
		 */
		@Override
		public void onClick(View v) {

		}

		/**
		 * Caches the three child views in the row's tag, so recycled rows skip findViewById.
		 */
		private class CredentialViewHolder{
			TextView titleView;
			TextView idView;
			ImageView deleteView;

			public CredentialViewHolder(TextView titleView,TextView idView,ImageView deleteView){
				this.titleView = titleView;
				this.idView = idView;
				this.deleteView = deleteView;
			}
		}

		public View getView(int position, View view, ViewGroup parent) {
			View row = view;
			try {
				Logger.debug(logTag, "position: " + position);
				// The position is captured at bind time and later passed to the delete dialog as
				// the index to remove.
				final int index =  position;
				final JSONObject credential = credentials.get(position);
				CredentialViewHolder holder;
				// A new row is inflated only when no recycled view is passed in; otherwise the
				// holder comes from its tag.
				if (view == null) {
					row = inflater.inflate(R.layout.item_sso_list, null);
					holder = new CredentialViewHolder(
							(TextView) row.findViewById(R.id.title),
							(TextView) row.findViewById(R.id.credential_id),
							(ImageView)row.findViewById(R.id.iv_delete)
					);
					row.setTag(holder);
				}else
					holder = (CredentialViewHolder) row.getTag();

				if(mode == 1){
					holder.deleteView.setVisibility(View.GONE);
				}else{
					holder.deleteView.setVisibility(View.VISIBLE);
				}

				// getJSONObject and getString throw if a key is missing; the catch below then
				// returns the row as bound so far.
				JSONObject accountInfo = credential.getJSONObject("account_info");
				String firstName = accountInfo.getString("first_name");
				String lastName  = accountInfo.getString("last_name");
				String fullName = "";
				// CN builds leave out the first name. Example: first "Ann", last "Lee" gives "Ann
				// Lee", but on a CN build " Lee", which trims to "Lee".
				if(!AntiSpamEnv.isCnBuild()) {
					if (firstName != null && !firstName.trim().isEmpty())
						fullName += firstName.trim();
				}
				if (lastName != null && !lastName.trim().isEmpty())
					fullName += " " + lastName.trim();
				// A name that is empty after trimming hides the title, so only the email shows.
				if (!fullName.trim().isEmpty()) {
					holder.titleView.setText(fullName.trim());
					holder.titleView.setVisibility(View.VISIBLE);
				} else{
					holder.titleView.setVisibility(View.GONE);
				}
				holder.idView.setText(accountInfo.getString("email"));
				
				// Tapping a row checks the network, then starts setting the credential and logging
				// in with it, in that order; the outcome comes back through authResultReceiver.
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Logger.debug(logTag, "credential_id:" + credential.getString("credential_id"));

							if (!isNetworkAvailable(SsoLoginActivity.this)) {
								showDialog(10031);
							}else{
								ProgressUtil.show(SsoLoginActivity.this);
								jobManager.startSetCredentialByApplicationID(false, credential.getString("credential_id"));
								jobManager.startLoginByCrendential(false, credential.getString("credential_id"), false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// Captured for the confirmation message of the delete dialog.
				final String email = accountInfo.getString("email");
				holder.deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Logger.debug(logTag, "delete credential_id:" + credential.getString("credential_id"));
							showDeleteCredentialDialog(credential.getString("credential_id"),email,index);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				return row;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return row;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Start trace timestamps are recorded before super.onCreate, as in onStart and onResume.
        AppStartTrace.setLauncherActivityOnCreateTime(SsoLoginActivity.class.getName());
		super.onCreate(savedInstanceState);
		// -1 is the default when the extra is absent, which the receiver treats like 107 and 103.
		fromPage = getIntent().getIntExtra("from_page", -1);
		inputAccessKey = getIntent().getStringExtra("input_ak");
		jobManager = NetworkJobManager.getInstance(this);
		getSupportActionBar().setTitle(getString(R.string.sso_activity_choose_account_title));
		setContentView(R.layout.activity_sso_login);
		credentialListView = (ListView) findViewById(R.id.sso_list);
		signInAnotherView = (TextView) findViewById(R.id.sign_in_another );

		// Signing in with another account opens Login marked with from_page 105.
		signInAnotherView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SsoLoginActivity.this, Login.class);
				intent.putExtra("from_page", 105);
				startActivity(intent);
				
			}
		});
		
		createAccountView = (TextView) findViewById(R.id.create_account);
		// Create account is hidden for callers 109, 112 and 113, and for 107 when prefillEmail is
		// anything other than an empty string.
		if((fromPage == 107&&!"".equals(jobManager.prefillEmail())) ||
				fromPage == 109 ||
				fromPage == 112 ||
				fromPage == 113) {
			createAccountView.setVisibility(View.GONE);
		}
		createAccountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Account creation receives the same from_page, access key and product extras, so
				// it can route the same way after sign-up.
				if (!isNetworkAvailable(SsoLoginActivity.this)) {
					showDialog(10031);
				} else {
					Intent intent = new Intent();
					intent.setClass(SsoLoginActivity.this, CreateAccountBaseInfoPageActivity.class);
					intent.putExtra("from_page", fromPage);
					intent.putExtra("input_ak", inputAccessKey);
					intent.putExtra("productID",  getIntent().getStringExtra("productID"));
					intent.putExtra("productType",  getIntent().getStringExtra("productType"));
					startActivity(intent);
				}
			}
		});
		
		// The receiver is registered before any row can be tapped, so no job result is missed.
		registerAuthReceiver();
		try {
			// When no list is stored, loadCredentials is skipped and no adapter is created.
			String jsonStr = AppPrefs.getCredentialList();
			if (jsonStr != null) {
				credentialsArray = new JSONArray(jsonStr);
				loadCredentials();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

    /**
     * Asks before removing a credential; the email is placed into the localized message with
     * String.format.
     */
    private void showDeleteCredentialDialog(final String credentialId,String email,final int index){
        String deleteMsg = String.format(getString(R.string.sso_delete_credential_message), email);

        new AlertDialog2.AlertDialogBuilder(this)
                .setTitle(R.string.sso_delete_credential_title)
                .setMessage(deleteMsg)
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.must_button_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row leaves the local list first; if it was the last one the user
                        // goes to Login instead of seeing an empty list. The server-side delete
                        // starts in both cases.
                        credentials.remove(index);
                        if(credentials.size() > 0) {
                            adapter.notifyDataSetChanged();
                        } else
                        {
                            goToLogin();
                        }
                        NetworkJobManager.getInstance(SsoLoginActivity.this).startDeleteAccountCredentials(credentialId);
                    }
                }).create().show();


    }
	
	/**
	 * Announces the sign-in with a broadcast, then opens TrackedLauncher with Trigger 1 when
	 * updateAcq is true, or the main entry otherwise. FIND_SEAT_KEY carries isNeededFurtherSign in
	 * both cases.
	 */
	private void goToMainEntry(boolean isNeededFurtherSign, boolean updateAcq) {
		Intent iSignInBroadcast = new Intent(
				"com.tmmssuite.consumer.login.success");
		sendBroadcast(iSignInBroadcast);
		Intent intent = null;
		if (updateAcq) {
			intent = new Intent(this, TrackedLauncher.class);
			intent.putExtra("Trigger", 1);
		} else {
			intent = new Intent(this, TmmsSuiteComMainEntry.class);
		}
		intent.putExtra("FIND_SEAT_KEY",
				isNeededFurtherSign);
		startActivity(intent);
		finish();
	}
 
    /**
     * Announces the sign-in with the caller's from_page attached, then reopens the screen matching
     * that value. Values not listed, such as -1, open nothing and only finish this activity.
     */
    private void goBackToOriginalPage() {
        Intent iSignInBroadcast = new Intent("com.tmmssuite.consumer.login.success");
        iSignInBroadcast.putExtra("from_page", fromPage);
        sendBroadcast(iSignInBroadcast);

        if (fromPage == 102) {
            Intent intent = new Intent();
            intent.setClass(this, LostDeviceProtectionActivity.class);
            startActivity(intent);
        } else if (fromPage == 101) {
            startActivity(new Intent(this, ParentalControlsActivity.class));
        } else if (fromPage == 105) {
            startActivity(new Intent(this, TmmsSuiteComMainEntry.class));
        } else if (fromPage == 109) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.cannot_update_subscription),
                    Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setClass(this, TmmsSuiteComMainEntry.class);
            startActivity(intent);
        } else if (fromPage == 104) {
        	Intent intent = new Intent(this, TmmsSuiteComMainEntry.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        	intent.putExtra("from_page", 104);
            startActivity(intent);
            // After 500 ms the purchase runs on the main entry instance, if createDynamicShortcuts
            // returns one, using the product extras this activity got.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TmmsSuiteComMainEntry.createDynamicShortcuts() != null) {
                        TmmsSuiteComMainEntry.createDynamicShortcuts().purchaseProduct(getIntent().getStringExtra("productID"), getIntent().getStringExtra("productType"));
                    } else {
                        Logger.debug(logTag , "MainUI instance is null");
                    }
                }
            }, 500);

        } else if (fromPage == 106) {
            Intent intent = new Intent();
            intent.setClass(this, RenewTiSubscription.class);
            startActivity(intent);
        } else if (fromPage == 112
                ||fromPage == 113) {
        	Intent intent = new Intent(this, TmmsSuiteComMainEntry.class);
            startActivity(intent);
        } else if (fromPage == 114) {
        	Intent intent = new Intent(this, UninstallProtectionActivity.class);
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

   /**
    * finish() only schedules the close, so calling it before startActivity still opens
    * TransferLicense.
    */
   private void goToTransferPage() {
		Intent intent = new Intent();
		intent.setClass(this, TransferLicense.class);
	   finish();
		startActivity(intent);
	}
	
	/**
	 * Used when the account already has a full license: confirms the update with a toast and
	 * returns to the main entry.
	 */
	private void goToMainUiDirectly() {
		Toast.makeText(getApplicationContext(),
				getString(R.string.subscription_updated),
				Toast.LENGTH_LONG).show();
		Intent intent = new Intent(this, TmmsSuiteComMainEntry.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Appends every array element to credentials without clearing it first, then creates the
	 * adapter and attaches it, so the list shows once loading is done.
	 */
	private void loadCredentials(){
        for (int i = 0; i < credentialsArray.length(); i++) {
            try {
                JSONObject jsonObj = (JSONObject) credentialsArray.get(i);
                credentials.add(jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter = new CredentialAdapter(this);
        credentialListView.setAdapter(adapter);

    }
    /**
     * Used once the last credential is deleted; opens Login as from_page 105 and closes this
     * screen.
     */
    private void goToLogin(){
        Intent intent = new Intent(this, Login.class);
        intent.putExtra("from_page", 105);
        startActivity(intent);
        finish();
    }
	/**
	 * Listens for both sign-in job result pairs, with the package name added as a filter category.
	 */
	private void registerAuthReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ");
		iFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
		iFilter.addAction("com.pelsavio.GetAuthKeyByCredentialRequest.succ");
		iFilter.addAction("com.pelsavio.GetAuthKeyByCredentialRequest.erro");
		iFilter.addCategory(getPackageName());
		ActivityUtil.registerReceiver(this, authResultReceiver, iFilter);
	}

	/**
	 * Any exception from unregistering is swallowed, so onDestroy never fails here.
	 */
	private void unregisterAuthReceiver() {
		try {
			ActivityUtil.unregisterReceiver(this, authResultReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * Clearing the field after cancel makes repeated calls harmless.
	 */
	private void cancelCountDown() {
		try {
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
		} catch (Exception e) {

		}
	}



	/**
	 * Builds the dialog for each id passed to showDialog; unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater inflater = this.getLayoutInflater();
		switch (id) {

			case 10031:
				AlertDialog2.AlertDialogBuilder AlertDialogBuilder = new AlertDialog2.AlertDialogBuilder(this)
						.setTitle(R.string.unable_contact_tm)
						.setMessage(R.string.unable_connect_internet)
						.setCancelable(true)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {
                                // Back and search are consumed, so only the OK button closes this
                                // dialog.
                                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                                        || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });

				dialog = AlertDialogBuilder.create();
				break;
			case 1015:
				dialog = new AlertDialog2.AlertDialogBuilder(SsoLoginActivity.this)
						.setTitle(R.string.server_eol_title)
						.setMessage(R.string.address_or_password_wrong)
						.setCancelable(true)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				break;
			case 1040:
				View viewGroup1 = inflater.inflate(R.layout.ikb_dialog_message, null);
				((TextView)viewGroup1.findViewById(R.id.tv_dialog_message)).setText(R.string.could_not_sign_in_account);
				SupportDetailLink supportDetailLink1 = (SupportDetailLink) viewGroup1.findViewById(R.id.ikb_support_link);
				// The help link URL is built from the "Full" type and the same error code that
				// chose this dialog.
				supportDetailLink1.setLinkText(R.string.need_help, UrlProvider.getUrl(SsoLoginActivity.this, "Full", "95000630"));

				dialog = new AlertDialog2.AlertDialogBuilder(SsoLoginActivity.this)
						.setTitle(R.string.server_eol_title)
						.setView(viewGroup1)
						.setCancelable(true)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Closing this dialog also closes the activity.
								SsoLoginActivity.this.finish();
							}
						}).create();
				break;

            // Next opens the transfer page and Cancel returns to the caller. Back only dismisses
            // without navigating, and every key is consumed because the listener always returns
            // true.
            case 1019:
                dialog = new AlertDialog2.AlertDialogBuilder(SsoLoginActivity.this)
                        .setTitle(R.string.transfer_license_popup_title)
                        .setMessage(R.string.transfer_license_popup_content)
                        .setCancelable(true)
                        .setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToTransferPage();
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goBackToOriginalPage();
								dialog.dismiss();
							}
						})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
								}
								return true;
							}
						})
                        .create();
				break;
			// Same buttons and key handling as 1019, but with the available-license text.
			case 1020:
                dialog = new AlertDialog2.AlertDialogBuilder(SsoLoginActivity.this)
                        .setTitle(R.string.available_license_popup_title)
                        .setMessage(R.string.available_license_popup_content)
                        .setCancelable(true)
                        .setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goToTransferPage();
								dialog.dismiss();
							}
						})
						.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goBackToOriginalPage();
								dialog.dismiss();
							}
						})
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
								}
								return true;
							}
						})
                        .create();
				break;
			case 101:
				View ikbViewGroup = inflater.inflate(R.layout.ikb_dialog_message, null);
			    ((TextView)ikbViewGroup.findViewById(R.id.tv_dialog_message)).setText(R.string.server_eol_desc);
			    SupportDetailLink sdl = (SupportDetailLink) ikbViewGroup.findViewById(R.id.ikb_support_link);
			    // The phrase id follows the stored error code, e.g. 95000519 gives "SI2"; it stays
			    // empty for any other code.
			    String ProAfraseId = "";
				if (eolErrorCode == 95000518){
					ProAfraseId = "SI1";
				}else if(eolErrorCode == 95000519){
					ProAfraseId = "SI2";
				}else if (eolErrorCode == 95000606){
					ProAfraseId = "SI3";
				}
				String ikbUrl = IkbUrlBuilder.buildIkbUrl(this, "SignIn", ProAfraseId);
				sdl.setSupportURL(ikbUrl);
				dialog = new AlertDialog2.AlertDialogBuilder(SsoLoginActivity.this)
						.setTitle(R.string.server_eol_title)
						.setView(ikbViewGroup)
						.setCancelable(true)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// OK also finishes the activity.
										SsoLoginActivity.this.finish();
									}
								})
						.create();
				break;

			default:
				break;
		}
		return dialog;
	}

	/**
	 * Returns false when there is no connectivity service or no active network; otherwise returns
	 * whether the active network is connected.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo netInfo = cm.getActiveNetworkInfo();

			if (netInfo != null) {
				boolean status = netInfo.isConnected();
				Logger.warn("TransferLicenseList", "Netowrk status is " + status);
				return status;
			}
			else return false;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The first item of the menu gets a text view as its action view, which toggles the
		// adapter between normal and edit mode.
		getMenuInflater().inflate(R.menu.sso_action_menu,menu);
		MenuItem item = menu.getItem(0);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		editMenuView = (TextView) layoutInflater.inflate(R.layout.sso_action,null);
		editMenuView.setText(R.string.sso_menu_edit);
		editMenuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = editMenuView.getText().toString();
				// Example: while the text reads the edit label, a tap switches it to done and sets
				// mode 2, showing delete icons; any other text switches back to edit and mode 1.
				if(TextUtils.isEmpty(title) || !title.equals(getResources().getString(R.string.sso_menu_edit))){
					editMenuView.setText(R.string.sso_menu_edit);
					adapter.setMode(1);
					adapter.notifyDataSetChanged();
				}else {
					editMenuView.setText(R.string.sso_menu_done);
					adapter.setMode(2);
					adapter.notifyDataSetChanged();
				}
			}
		});
		item.setActionView(editMenuView);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed after super.onDestroy; broadcasts arriving before then still reach the receiver.
		unregisterAuthReceiver();

	}

    @Override
    protected void onResume() {
		// Resume time is recorded before super.onResume.
		AppStartTrace.setLauncherActivityOnResumeTime(SsoLoginActivity.class.getName());
        super.onResume();

    }

	@Override
	protected void onStart() {
		// Start time is recorded before super.onStart.
		AppStartTrace.setLauncherActivityOnStartTime(SsoLoginActivity.class.getName());
		super.onStart();
	}



}
