/*
 * Lets the user enter an activation code as five four-character input grids, checks its format
 * locally, and then runs a chain of network jobs to apply it to the account. The OK button builds
 * an upper-case, dash-joined code and asks the job manager for the code's info. Results come back
 * as broadcasts to resultReceiver, whose branches extend the license, query stored credentials,
 * switch account, open a sign-in popup or send the user to a login screen. Fields such as
 * activateCode, linkedAccount, overSeat, activateCodeType and credentialMode are written in one
 * step and read in later ones. Numbered dialogs are built in onCreateDialog and shown with
 * showDialog; dialog 263 is the wait spinner that the result paths close through
 * dismissProgressDialog.
 */
package com.pelsavio.tmmssuite.consumer.license.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.login.ui.SignInPopupActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection;
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.SwitchAccountActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicense;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.ikb.IkbUrlBuilder;
import com.pelsavio.tmmssuite.ikb.SupportDetailLink;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.sso.SsoTokenStore;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.LicenseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.TrackingIdHolder;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.UrlProvider;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own text watcher, focus listener and editor-action listener for all five
 * grids, so those shared callbacks tell the grids apart by the view id or by focusedGridId.
 */
public class InputAKActivity extends TrackedActivity implements TextWatcher,
		View.OnFocusChangeListener, TextView.OnEditorActionListener {
	private static final String TAG = LogTags.makeTag(InputAKActivity.class);

	/**
	 * Request code for SignInPopupActivity; onActivityResult acts only on results that carry it.
	 */
	private final int requestCodeSignIn = 2001;
	/**
	 * Read from the "from_page" extra in both onCreate and onResume, and -1 when the extra is
	 * absent. A value of 110 or 111, with a signed-in user, makes the code-info success branch
	 * extend the license directly. 111 also makes onResume refill the grids from the saved code.
	 */
	int fromPage = -1;
	/**
	 * Set just before each client-token credential query, so that the shared
	 * QueryCredentialFromInputAK.succ broadcast knows which flow started it: 1 is switch account,
	 * 2 is the sign-in popup and 3 is SSO sign-in. It keeps its last value afterwards.
	 */
	int credentialMode = -1;
	/**
	 * Static holder for the code that dialog 272's transfer button passes on as the GK_KEY extra.
	 * The button clears it once it has been read.
	 */
	public static String gkWhenOverSeat = "";
	/**
	 * Static flag: when true, goToMainUi skips the toast and the main-entry launch and only
	 * finishes. goToMainUi always resets it to false.
	 */
	public static boolean transferDone = false;
	/**
	 * Account the code is already tied to, taken from the code-info result. It is compared with
	 * the current account and matched against credential emails.
	 */
	private String linkedAccount;
	private boolean overSeat;
	private String activateCodeType;
	private String credentialId;

	/**
	 * The validated code in XXXX-XXXX-XXXX-XXXX-XXXX form. It is assigned only after
	 * isValidActivateCode passes and stays empty until then.
	 */
	String activateCode = "";
	private String defaultEmail = "user@mail.example";

	private Button okButton = null;
	private TextView errorMessageView = null;
	/**
	 * The five grids in order grid01 to grid05; index i holds characters i*4 to i*4+3 of the code
	 * without dashes.
	 */
	private ArrayList<EditText> akInputGrids = null;

	private NetworkJobManager jobManager = null;
	/**
	 * Set when the sign-in popup returns a handled result, and cleared again in onResume.
	 */
	private boolean fromActivityResult = false;
	private SupportDetailLink supportDetailLink;

	/**
	 * Moving focus to the OK button makes the focused grid lose focus, so onFocusChange resets
	 * focusedGridId to 0 and later text changes are no longer tied to a grid.
	 */
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		okButton.requestFocus();
	}

	/**
	 * Handles message 100, the delayed fill of the first grid that afterTextChanged schedules 1500
	 * ms after four characters appear there. It runs on the thread that constructed the activity.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				String paste = (String) msg.obj;
				fillGridFromPaste(findViewById(R.id.btn_enter_ak_grid01), paste);
			}
		}

	};

	/**
	 * Does nothing if the grid has lost focus since the fill was scheduled. For grid01 it moves
	 * focus to grid02 and replaces the text only when the grid holds more than four characters and
	 * the given text is exactly four. Any other grid just advances focus.
	 */
	private void fillGridFromPaste(View v, String text) {
		if (!v.isFocused())
			return;

		int id = v.getId();
		if (id == R.id.btn_enter_ak_grid01) {
			findViewById(R.id.btn_enter_ak_grid02).requestFocus();
			EditText grid = (EditText) v;
			if (grid.getText().length() > 4 && text.length() == 4)
				grid.setText(text);
		} else {
			moveFocusToNextGrid(v);
		}
	}

	/**
	 * 24 is 20 code characters plus four dashes. The pattern then requires five groups of four
	 * word characters, so "ABCD-EFGH-IJKL-MNOP-QRST" passes and "ABCD-EFGHI-JKL-MNOP-QRST" fails.
	 */
	private boolean isValidActivateCode(String s) {
		if (s == null || s.length() != 24)
			return false;

		return s.matches("\\b\\w{4}-\\w{4}-\\w{4}-\\w{4}-\\w{4}\\b");
	}

	/**
	 * Focus moves through the chain grid01, grid02, grid03, grid04, grid05; from grid05 it closes
	 * the keyboard instead. A grid that is not focused is ignored, so stale calls have no effect.
	 */
	private void moveFocusToNextGrid(View v) {
		if (!v.isFocused())
			return;

		int id = v.getId();

		if (id == R.id.btn_enter_ak_grid01) {
			// Focus moves before the truncation below, so afterTextChanged, which reads
			// focusedGridId, no longer treats grid01 as the grid being edited when its text is cut
			// to four characters.
			findViewById(R.id.btn_enter_ak_grid02).requestFocus();

			EditText grid = (EditText) v;
			Editable editable = grid.getText();
			if (editable.length() > 4) {
				grid.setText(editable.subSequence(0, 4));
			}
		} else if (id == R.id.btn_enter_ak_grid02) {
			findViewById(R.id.btn_enter_ak_grid03).requestFocus();
		} else if (id == R.id.btn_enter_ak_grid03) {
			findViewById(R.id.btn_enter_ak_grid04).requestFocus();
		} else if (id == R.id.btn_enter_ak_grid04) {
			findViewById(R.id.btn_enter_ak_grid05).requestFocus();
		} else if (id == R.id.btn_enter_ak_grid05) {
			hideKeyboard(findViewById(R.id.btn_enter_ak_grid05));
		}
	}

	/**
	 * Marks all permissions held, shows the subscription toast and opens the main entry, unless
	 * transferDone is set. It always finishes this activity.
	 */
	private void goToMainUi() {
		if (!transferDone) {
			AppPrefs.setHaveAllPermission(true);
			Toast.makeText(this.getApplicationContext(), getString(R.string.subscription_updated), Toast.LENGTH_LONG)
					.show();
			Intent intent = new Intent();
			intent.setClass(InputAKActivity.this, TmmsSuiteComMainEntry.class);
			startActivity(intent);
		}
		transferDone = false;
		finish();
	}

	/**
	 * SSO path for an unused code (credentialMode 3). With a stored client token it queries the
	 * credential list and lets the broadcast branch choose between SSO login and plain login.
	 * Without a token it goes straight to Login.
	 */
	private void signInWithSso() {
		if (!ActivityUtil.isNetworkAvailable(this)) {
			dismissProgressDialog();
			showDialog(1016);
		} else {
			String token = SsoTokenStore.getClientToken(getApplicationContext());
			if (!token.equals("")) {
				credentialMode = 3;
				jobManager.startQueryCredentialWithClientToken(token,
						"com.pelsavio.tmmssuite.QueryCredentialFromInputAK.succ");
			} else {
				dismissProgressDialog();
				goToLogin();
			}
		}
	}

	/**
	 * from_page 103 and the code are passed on so the login screen can carry on with this code.
	 */
	private void goToLogin() {
		Intent intent = new Intent(this, Login.class);
		intent.putExtra("from_page", 103);
		intent.putExtra("input_ak", activateCode);
		startActivity(intent);
	}

    private void goToSsoLogin() {
        Intent intent = new Intent(this, SsoLoginActivity.class);
        intent.putExtra("from_page", 103);
        intent.putExtra("input_ak", activateCode);
        startActivity(intent);
    }

	/**
	 * dismissDialog throws if dialog 263 was never shown. The exception is swallowed, so every
	 * path can call this whether or not the spinner is up.
	 */
	private void dismissProgressDialog() {
		try {
			dismissDialog(263);
		} catch (Exception e) {
		}
	}

	/**
	 * Used-code path for a user who is not signed in (credentialMode 2). A matching stored
	 * credential signs in directly; otherwise the sign-in popup opens.
	 */
	private void promptSignInPopup() {
		if (!ActivityUtil.isNetworkAvailable(this)) {
			dismissProgressDialog();
			showDialog(1016);
		} else {
			String token = SsoTokenStore.getClientToken(getApplicationContext());
			if (!token.equals("")) {
				credentialMode = 2;
				jobManager.startQueryCredentialWithClientToken(token,
						"com.pelsavio.tmmssuite.QueryCredentialFromInputAK.succ");
			} else {
				dismissProgressDialog();
				showSignInPopup();
			}
		}
	}

	/**
	 * Used-code path for a code tied to a different account (credentialMode 1). A matching stored
	 * credential leads to confirmation dialog 1101; otherwise SwitchAccountActivity opens.
	 */
	private void querySwitchAccount() {
		if (!ActivityUtil.isNetworkAvailable(this)) {
			dismissProgressDialog();
			showDialog(1016);
		} else {
			String token = SsoTokenStore.getClientToken(getApplicationContext());
			if (!token.equals("")) {
				credentialMode = 1;
				jobManager.startQueryCredentialWithClientToken(token,
						"com.pelsavio.tmmssuite.QueryCredentialFromInputAK.succ");
			} else {
				dismissProgressDialog();
				goToSwitchAccount();
			}
		}
	}

	/**
	 * Hands the code and its info to SwitchAccountActivity and finishes this screen, so the flow
	 * continues there.
	 */
	private void goToSwitchAccount() {
		Intent intent = new Intent(this, SwitchAccountActivity.class);
		intent.putExtra("linked_account", linkedAccount);
		intent.putExtra("ActivateCodeType", activateCodeType);
		intent.putExtra("isOverSeat", overSeat);
		intent.putExtra("input_ak", activateCode);
		startActivity(intent);
		finish();
	}

	/**
	 * Opened for a result under requestCodeSignIn. Result codes 103 and 100 are handled in
	 * onActivityResult.
	 */
	private void showSignInPopup() {
		Intent intent = new Intent(this, SignInPopupActivity.class);
		Bundle b = new Bundle();
		b.putBoolean("sign_in", true);
		b.putString("account", linkedAccount);
		intent.putExtras(b);
		startActivityForResult(intent, requestCodeSignIn);
	}

	/**
	 * Registered in onCreate and removed in onDestroy. The filter lists the success and error
	 * actions of every job this screen starts.
	 */
	private void registerResultReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelsavio.tmmssuite.ExtendLicenseByACRequest.succ");
		filter.addAction("com.pelsavio.tmmssuite.ExtendLicenseByACRequest.erro");
		filter.addAction("com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.erro");
		filter.addAction("com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.succ");
		filter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromInputAK.succ");
		filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
		filter.addAction("com.pelsavio.GetAuthKeyByCredentialRequest.succ");
		filter.addAction("com.pelsavio.GetAuthKeyByCredentialRequest.erro");
		filter.addCategory(getPackageName());
		ActivityUtil.registerReceiver(this, resultReceiver, filter);
		registerReceiver(resultReceiver, filter);
	}

	/**
	 * Both unregistration calls sit in one try, and any exception is ignored so that onDestroy
	 * always completes.
	 */
	private void unregisterResultReceiver() {
		try {
			ActivityUtil.unregisterReceiver(this, resultReceiver);
			unregisterReceiver(resultReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * If the account has seats left, it starts the extend-by-code job, whose outcome arrives as
	 * ExtendLicenseByACRequest broadcasts. If it is over seat, it closes the spinner and shows the
	 * transfer confirmation 273 for type "AK", or saves the code and shows dialog 272 for any
	 * other type.
	 */
	public void extendLicenseByAk() {
		if (!overSeat) {
			jobManager.startExtendLicenseByAK(false, activateCode);
		} else {
			dismissProgressDialog();
			if (activateCodeType.equals("AK")) {
				showDialog(273);
			} else {
				gkWhenOverSeat = activateCode;
				showDialog(272);
			}
		}
	}

	/**
	 * Receives every job result for this screen and dispatches on the action string. An action
	 * matches at most one string, so only one branch runs per broadcast.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.succ")) {
					Logger.debug(TAG, "get activate code info successfully.");
					JobResult jobResult = JobResult.getJobResult(intent.getExtras());
					if (jobResult == null) {
						return;
					}
					// On success the job result holds an ActivateCodeInfo, which is cast directly.
					NetworkJobManager.ActivateCodeInfo AcInfo = (NetworkJobManager.ActivateCodeInfo) jobResult.result;
					Logger.debug(TAG, "AcInfo.IsUsed:" + AcInfo.IsUsed + " ,AcInfo.IsOverSeat:"
							+ AcInfo.IsOverSeat + " ,AcInfo.ActivateCodeAccount:" + AcInfo.ActivateCodeAccount
							+ " ,AcInfo.ActivateCodeType:" + AcInfo.ActivateCodeType + " ,AcInfo.ActivateCodeChannel:"
							+ AcInfo.ActivateCodeChannel);

					boolean IsUsed = AcInfo.IsUsed;

					if (AcInfo.isChannelCessp()) {
					}
					// These three fields are kept for the later steps: extendLicenseByAk, the
					// switch-account intent and the credential matching.
					overSeat = AcInfo.IsOverSeat;
					linkedAccount = AcInfo.ActivateCodeAccount;
					activateCodeType = AcInfo.ActivateCodeType;
					Logger.debug(TAG, "mFromPage is: " + fromPage + " isLogin: " + jobManager.isLogin());
					// Because of the parentheses, the user must be signed in, and must also either
					// come from page 110 or 111 or be in the cessp environment.
					if (((fromPage == 111|| fromPage == 110) || (AntiSpamEnv.isCessp()))&& jobManager.isLogin()) {
					    // go to transfer license
                        if (!IsUsed) {
                            Logger.debug(TAG, "the input AK is not used");
                            jobManager.startExtendLicenseByAK(false, activateCode);
                        } else {
                            Logger.debug(TAG, "the input AK has been used");
                            // A used code tied to the current account, or tied to no account, is
                            // extended in place (extendLicenseByAk also handles the over-seat
                            // case). A code tied to another account goes through the
                            // switch-account flow.
                            if (!TextUtils.isEmpty(linkedAccount)) {
                                if (linkedAccount.equals(jobManager.getAccount())) {
                                    Logger.debug(TAG, "same account");
                                    extendLicenseByAk();
                                } else {
                                    Logger.debug(TAG, "is not same account");
                                    querySwitchAccount();
                                }
                            } else {
                                Logger.debug(TAG, "the input AK has been used, but the account is empty");
                                extendLicenseByAk();
                            }
                        }
                    } else {
                        // A user who is not signed in: a fresh code goes to SSO sign-in, and a
                        // used code with an account goes to the sign-in popup for that account.
                        if (!IsUsed) {
                            Logger.debug(TAG, "AK is fresh, go to sign in page.");
                            signInWithSso();
                        } else if (!TextUtils.isEmpty(linkedAccount)) {
                            Logger.debug(TAG, "AK is already used. show sign in pop up");
                            promptSignInPopup();
                        } else {
                            // No account to sign in to, so plain Login opens with the over-seat
                            // flag and the code.
                            dismissProgressDialog();
                            Logger.warn(TAG, "AK is already used but the account is empty. show login");
                            Intent intentLogin = new Intent(InputAKActivity.this, Login.class);
                            intentLogin.putExtra("from_page", 103);
                            intentLogin.putExtra("isOverSeat", overSeat);
                            intentLogin.putExtra("input_ak", activateCode);
                            startActivity(intentLogin);
                        }
                    }
                } else if (action.equals("com.pelsavio.tmmssuite.GetActivateCodeInfoRequest.erro")) {
                    Logger.error(TAG, "get activate code info error.");
                    dismissProgressDialog();
                    // The error result holds an Integer error code. Codes not listed below only
                    // close the spinner and leave the message view as it was.
                    JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                    if (jobResult == null) {
                        return;
                    }
                    int errCode = (Integer) jobResult.result;
                    Logger.error(TAG, "receive error code: " + errCode);
                    if (errCode == 95000613) {
                        errorMessageView.setVisibility(View.VISIBLE);
                        errorMessageView.setText(R.string.enter_ak_err_msg_used);
                    } else if (errCode == 95000620) {
                        errorMessageView.setVisibility(View.VISIBLE);
                        errorMessageView.setText(R.string.ac_expired_code);
                    } else if (errCode == 91000039) {
                        errorMessageView.setVisibility(View.VISIBLE);
                        errorMessageView.setText(R.string.enter_ak_err_msg_something_wrong);
                    } else if (errCode == 91000038) {
                        errorMessageView.setVisibility(View.VISIBLE);
                        errorMessageView.setText(R.string.enter_ak_err_msg_provide_another);
                    } else if (errCode == 95000610
                            || errCode == 95000615
                            || errCode == 95000616
                            || errCode == 98000004
                            || errCode == 95000624
                            || errCode == 95000612
                            || errCode == 95000614) {
                        errorMessageView.setVisibility(View.VISIBLE);
                        errorMessageView.setText(R.string.enter_ak_err_msg_incorrect_code);
                    } else if (errCode == 95000630) {
                        // Only this code gets a help link, built from the error code as a string.
                        String url = UrlProvider.getUrl(context, "Full", errCode + "");
                        supportDetailLink.setLinkText(R.string.need_help, url);
                        supportDetailLink.setHide(false);

                        errorMessageView.setVisibility(View.VISIBLE);
                        errorMessageView.setText(R.string.could_not_use_ak);
                    }
                }
				// After the extension job succeeds, the license is fetched again in the background
				// before moving to the main UI.
				if (action.equals("com.pelsavio.tmmssuite.ExtendLicenseByACRequest.succ")) {
					Logger.debug(TAG, "Check AK successfully.");
					dismissProgressDialog();
					jobManager.startGetLicense(true);
					// A pending purchase event is reported only when the purchase began from the
					// FROM_OS source.
					if(LicenseTracker.PurchaseSource.FROM_OS == LicenseTracker.purchaseSource) {
						LicenseTracker.reportPendingEvent(InputAKActivity.this);
					}
					goToMainUi();
				} else if (action.equals("com.pelsavio.tmmssuite.ExtendLicenseByACRequest.erro")) {
					Logger.debug(TAG, "Check AK error.");
					dismissProgressDialog();
					JobResult jobResult = JobResult.getJobResult(intent.getExtras());
					if (jobResult == null) {
						return;
					}
					int errCode = (Integer) jobResult.result;
					Logger.debug(TAG, "errCode = " + errCode);
					// The help link is hidden first, so that a link left from an earlier error
					// does not stay for a code that has none. The 95000625 and 95000623 branches
					// show it again with their own URL.
					supportDetailLink.setHide(true);
					if (errCode == 95000613) {
						errorMessageView.setVisibility(View.VISIBLE);
						errorMessageView.setText(R.string.enter_ak_err_msg_used);
					} else if (errCode == 91000039) {
						errorMessageView.setVisibility(View.VISIBLE);
						errorMessageView.setText(R.string.enter_ak_err_msg_something_wrong);
					} else if (errCode == 91000038) {
						errorMessageView.setVisibility(View.VISIBLE);
						errorMessageView.setText(R.string.enter_ak_err_msg_provide_another);
					} else if (errCode == 95000610
							|| errCode == 95000614
							|| errCode == 95000615
							|| errCode == 95000616
							|| errCode == 98000004
							|| errCode == 95000624
							|| errCode == 95000612) {
						errorMessageView.setVisibility(View.VISIBLE);
						errorMessageView.setText(R.string.enter_ak_err_msg_wrong);
					} else if (errCode == 95000625) {
						errorMessageView.setVisibility(View.VISIBLE);
						errorMessageView.setText(R.string.enter_ak_err_msg_geoip_fencing);
						String url = IkbUrlBuilder.buildIkbUrl(context, "ACError", "ACERROR1");
						supportDetailLink.setSupportURL(url);
						supportDetailLink.setHide(false);
					} else if (errCode == 95000623) {
						errorMessageView.setVisibility(View.VISIBLE);
						errorMessageView.setText(R.string.enter_ak_err_msg_invalid_version);
						String url = IkbUrlBuilder.buildIkbUrl(context, "ACError", "ACERROR2");
						supportDetailLink.setSupportURL(url);
						supportDetailLink.setHide(false);
					} else {
						errorMessageView.setVisibility(View.VISIBLE);
						errorMessageView.setText(R.string.server_unavailable);
					}
				}
				if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromInputAK.succ")) {
					JobResult jobResult = JobResult.getJobResult(intent.getExtras());
					if (jobResult == null) {
						return;
					}
					// The result is the credential list as a JSON array string.
					String ssolist = (String) jobResult.result;

					Logger.debug(TAG, "SSOList: " + ssolist);
					// SSO mode: a non-empty list is stored and SSO login opens. An empty array, or
					// a string that does not parse, falls through to plain Login.
					if (credentialMode == 3) {
						try {
							JSONArray ssoArray = new JSONArray(ssolist);
							if (ssoArray.length() > 0) {
	                            AppPrefs.setCredentialList(ssolist);
	                            dismissProgressDialog();
	                            goToSsoLogin();
								return;
							}
						} catch (JSONException e) {
							Log.d(TAG, "server returned wrong json format");
						}
						dismissProgressDialog();
						goToLogin();
					} else {
						// Modes 1 and 2 look for the first entry whose account_info.email equals
						// linkedAccount and that has a non-empty credential_id. A JSONException,
						// including one from an entry that lacks any of those keys, ends the
						// handling after printing the trace.
						try {
							JSONArray ssoArray = new JSONArray(ssolist);
							for (int i = 0; i < ssoArray.length(); i++) {
								JSONObject sso = ssoArray.getJSONObject(i);
								String email = sso.getJSONObject("account_info").getString("email");
								String credentialId = sso.getString("credential_id");
								if (email != null && !email.isEmpty() && email.equals(linkedAccount)) {
									if (credentialId != null && !credentialId.isEmpty()) {
										// Stored on the activity so that dialog 1101's continue
										// button can use the same credential.
										InputAKActivity.this.credentialId = credentialId;
										if (credentialMode == 1) {
											dismissProgressDialog();
											showDialog(1101);
										} else if (credentialMode == 2) {
											// Sign-in popup mode with a match: the credential is
											// set and used to log in, and the result arrives as
											// GetAuthKeyByCredentialRequest broadcasts.
											jobManager.startSetCredentialByApplicationID(false,
													InputAKActivity.this.credentialId);
											jobManager.startLoginByCrendential(false,
													InputAKActivity.this.credentialId, false);
										}
										return;
									}
								}
							}
							// No matching credential: switch-account mode opens
							// SwitchAccountActivity, and popup mode opens the sign-in popup.
							dismissProgressDialog();
							if (credentialMode == 1) {
								goToSwitchAccount();
							} else if (credentialMode == 2) {
								showSignInPopup();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
					dismissProgressDialog();
					// Only the SSO flow has a fallback for a failed token; it opens plain Login.
					if (credentialMode == 3) {
						goToLogin();
					}
				} else if (action.equals("com.pelsavio.GetAuthKeyByCredentialRequest.succ")) {
					JobResult jobResult = JobResult.getJobResult(intent.getExtras());
					if (jobResult == null) {
						dismissProgressDialog();
						return;
					}
					NetworkJobManager.LicenseInformation licenseInformation =
							(NetworkJobManager.LicenseInformation) jobResult.result;
					Logger.debug(TAG,
							"login sucess:status:" + licenseInformation.licenseStatus + " ,expireDate:"
									+ licenseInformation.expireDate + " ,bizType:" + licenseInformation.bizType
									+ " ,autoRenew:" + licenseInformation.autoRenew);

					jobManager.getAccountID();
					jobManager.startSyncPasword(true);
					TrackingIdHolder.stopTracking(InputAKActivity.this);

					AppPrefs.init(getApplicationContext());
					AppPrefs.setSignIn(true);
					AppPrefs.setAccount(linkedAccount);

					Logger.debug(TAG, "go to transfer license flow");
					// If the account already has a full license, the code is not applied and the
					// user goes straight to the main UI. Otherwise the code goes through
					// extendLicenseByAk.
					if (jobManager.isFullLicense()) {
						Logger.debug(TAG, "this account is full license, go to main UI directly");
						dismissProgressDialog();
						goToMainUi();
					} else {
						Logger.debug(TAG, "this account is not full license");
						extendLicenseByAk();
					}
				} else if (action.equals("com.pelsavio.GetAuthKeyByCredentialRequest.erro")) {
					Logger.error(TAG, "receive ServiceConfig.JOB_GENERNATE_ACCESS_TOKEN_REQUEST_ERRO_INTENT");
					dismissProgressDialog();
					JobResult jobResult = JobResult.getJobResult(intent.getExtras());
					if (jobResult != null) {
						int errOut = (Integer) jobResult.result;
						Logger.error(TAG, "err:" + errOut);
						// Only error 1001 gets a dialog: the unable-to-contact dialog 1016. Any
						// other code just closes the spinner.
						if (errOut == 1001) {
							showDialog(1016);
						}
					}
				}
			}
		}
	};

	/**
	 * Id of the grid that currently has focus, or 0 when none does. Written only by onFocusChange.
	 */
	int focusedGridId = 0;

	/**
	 * Ignores s and reads the focused grid, stripping everything except ASCII letters and digits.
	 * For example, pasting "abcd-efgh-ijkl-mnop-qrst" leaves 20 characters, which are spread four
	 * per grid. Letter case is left alone here and raised when OK is pressed.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (focusedGridId != 0) {
			EditText focusedInput = (EditText) findViewById(focusedGridId);
			Editable whatsInTheBox = focusedInput.getText();
			if (whatsInTheBox == null)
				return;
			String textContent = whatsInTheBox.toString();
			if (textContent != null) {
				textContent = textContent.replaceAll("[^0-9a-zA-Z]", "");
				int textLen = textContent.length();
				// in case of IME paste in the whole AK
				if (textLen == 20) {
					if (focusedGridId != 0) {
						// Focus moves to the OK button first, so focusedGridId becomes 0. The
						// setText calls below then fire this watcher again, but those calls return
						// at the first check instead of re-splitting the text.
						hideKeyboard(findViewById(focusedGridId));
					}

					// spread the pasted AK over the five grids
					for (int i = 0; i < 5; i++)
						akInputGrids.get(i).setText(textContent.subSequence(i * 4, (i + 1) * 4));
				} else if (textLen == 4) {
					// Four characters in grid01 are handled 1500 ms later through message 100, and
					// any pending message is replaced. This gives a paste time to grow past four
					// characters. In the other grids, focus advances at once.
					if (focusedGridId != 0) {
						if (focusedGridId == R.id.btn_enter_ak_grid01) {
							if (messageHandler.hasMessages(100))
								messageHandler.removeMessages(100);
							Message m = new Message();
							m.what = 100;
							m.obj = textContent;
							// For example, typing "ABCD" into grid01 and waiting moves focus to
							// grid02 after 1.5 s, as long as grid01 still has focus.
							messageHandler.sendMessageDelayed(m, 1500);
						} else
							moveFocusToNextGrid(findViewById(focusedGridId));
					}
				} else if (textLen == 5) {
					// five characters in the first grid: keep the first four right away
					if (focusedGridId != 0 && focusedGridId == R.id.btn_enter_ak_grid01) {
						if (messageHandler.hasMessages(100))
							messageHandler.removeMessages(100);
						// For example, "ABCDE" moves focus to grid02 and leaves "ABCD" in grid01;
						// the fifth character is dropped and not carried over.
						fillGridFromPaste(findViewById(focusedGridId), textContent.substring(0, 4));
					}
				} else if (textLen == 3) {
					// cancel a pending delayed fill of the first grid
					if (focusedGridId != 0 && focusedGridId == R.id.btn_enter_ak_grid01) {
						// Deleting back to three characters within the 1500 ms keeps focus in
						// grid01.
						if (messageHandler.hasMessages(100))
							messageHandler.removeMessages(100);
					}
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * From the sign-in popup, result 103 goes straight to the main UI and result 100 applies the
	 * code through extendLicenseByAk. Any other result leaves the screen as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCodeSignIn) {
			if (resultCode == 103) {
				fromActivityResult = true;
				Logger.debug(TAG, "is full license, goToMainUIandShowToast()");
				goToMainUi();
			} else if (resultCode == 100) {
				fromActivityResult = true;
				Logger.debug(TAG, "goToTransferLicenseFlow()");
				extendLicenseByAk();
			}
		}
	}

	/**
	 * In the cessp environment, backing out of a task that has this screen as its root opens the
	 * main entry instead of leaving the task empty.
	 */
	@Override
	public void onBackPressed() {
	    if (AntiSpamEnv.isCessp() && isTaskRoot()) {
	        startActivity(new Intent(this, TmmsSuiteComMainEntry.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity");
		super.onCreate(savedInstanceState, true);

		setContentView(R.layout.input_ak);
		getSupportActionBar().setTitle(R.string.enter_ak_page_title);
		final Intent intent = getIntent();
		// Read here and again in onResume, because the receiver's branch choice depends on it.
		fromPage = intent.getIntExtra("from_page", -1);

		Logger.debug(TAG, "input ak, on create, mFromPage is " + fromPage);
		jobManager = NetworkJobManager.getInstance(this);

		okButton = (Button) findViewById(R.id.btn_enter_ak_ok);
		errorMessageView = (TextView) findViewById(R.id.ak_error_msg);
		akInputGrids = new ArrayList<EditText>();
		akInputGrids.add((EditText) findViewById(R.id.btn_enter_ak_grid01));
		akInputGrids.add((EditText) findViewById(R.id.btn_enter_ak_grid02));
		akInputGrids.add((EditText) findViewById(R.id.btn_enter_ak_grid03));
		akInputGrids.add((EditText) findViewById(R.id.btn_enter_ak_grid04));
		akInputGrids.add((EditText) findViewById(R.id.btn_enter_ak_grid05));
		supportDetailLink = (SupportDetailLink) findViewById(R.id.ikb_ac_support_link);

		TextView eulaLinkView = (TextView) findViewById(R.id.enter_ak_eula_link);
		// The EULA sentence is HTML with the EULA URL filled in. LinkMovementMethod makes its link
		// clickable.
		eulaLinkView.setText(Html.fromHtml(getString(R.string.enter_ak_agreement_lint, UrlProvider.getEulaUrl(this))));
		eulaLinkView.setMovementMethod(LinkMovementMethod.getInstance());

		errorMessageView.setVisibility(View.GONE);

		TextView tv = (TextView) findViewById(R.id.tv_enter_ak_desc);
		TextView tv2 = (TextView) findViewById(R.id.tv_enter_ak_title);
        // The description text is chosen by priority: a CN build first, then cessp, then isBBY.
        // Otherwise the layout's default text stays.
        if (AntiSpamEnv.isCnBuild()) {
            tv.setText(R.string.enter_ak_desc);
            tv2.setText(R.string.enter_ak_desc_title);
        } else if (AntiSpamEnv.isCessp()){
			tv.setText(R.string.enter_ak_desc4cessp);
        } else if (jobManager.isBBY()) {
			tv.setText(R.string.enter_ak_desc4bby);
		}

		// All five grids share this activity's listeners, which is why afterTextChanged and
		// onFocusChange work from view ids.
		for (int i = 0; i < akInputGrids.size(); i++) {
			EditText inputGrid = akInputGrids.get(i);
			inputGrid.setOnFocusChangeListener(this);
			inputGrid.addTextChangedListener(this);
			inputGrid.setOnEditorActionListener(this);
		}

		if (AntiSpamEnv.isCessp()) {
			TextView howToGetBtn = (TextView) findViewById(R.id.tv_enter_ak_how_to_get);
			howToGetBtn.setVisibility(View.VISIBLE);
			howToGetBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputAKActivity.this.startActivity(new Intent(InputAKActivity.this, HowToGetAKActivity.class));
				}
			});
			if (AntiSpamEnv.isCesspCnBuild()) {
				TextView link = (TextView) findViewById(R.id.enter_ak_eula_link);
				link.setText(
						Html.fromHtml(getString(R.string.enter_ak_agreement_lint4cessp, UrlProvider.getEulaUrl(this))));
			}
		}

		// Registered before the OK button can be pressed, so the broadcasts from jobs started
		// there are received.
		registerResultReceiver();

		// Builds the code from the grids with spaces removed. A grid left with fewer than four
		// characters shows the empty-code message. For example, grids "abcd", "efgh", "ijkl",
		// "mnop" and "qrst" give "ABCD-EFGH-IJKL-MNOP-QRST", which is then checked against the
		// pattern.
		okButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				String userInput = "";
				for (int i = 0; i < akInputGrids.size(); i++) {
					String nextStepGrid = akInputGrids.get(i).getText().toString();
					nextStepGrid = nextStepGrid.replace(" ", "");
					if (nextStepGrid == null || nextStepGrid.length() < 4) {
						errorMessageView.setVisibility(View.VISIBLE);
						errorMessageView.setText(R.string.enter_ak_err_msg_empty);
						return;
					}
					// Every grid after the first is prefixed with a dash, so five groups give the
					// 24-character form that isValidActivateCode expects.
					if (i != 0)
						userInput += (nextStepGrid = "-" + nextStepGrid);
					else
						userInput += nextStepGrid;
				}

				userInput = userInput.toUpperCase();

				if (!isValidActivateCode(userInput)) {
					errorMessageView.setVisibility(View.VISIBLE);
					errorMessageView.setText(R.string.enter_ak_err_msg_wrong);
					return;
				}

				activateCode = userInput;
				// The code is saved so that onResume can refill the grids when the screen is
				// reopened with from_page 111.
				AppPrefs.setInputAk(activateCode);
				Logger.debug(TAG, "input AK is: " + activateCode);

				ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
				if (netInfo == null || !netInfo.isConnectedOrConnecting()) {
					showDialog(1016);
				}
                // A user who is neither signed in nor on a fake account gets dialog 275. Otherwise
                // the code-info job starts and the wait spinner 263 covers it until a result
                // branch closes it.
                if (!jobManager.isLogin() && !jobManager.isLoginWithFakeAccount()) {
                    showDialog(275);
                } else {
                    jobManager.startGetActivateCodeInfo(false, activateCode);
                    showDialog(263);
                }
            }
        });
    }

	Dialog currentDialog;

	/**
	 * Managed dialogs: the framework calls this once per id and reuses the dialog on later
	 * showDialog calls, so text built here, such as dialog 1101's account names, holds the values
	 * from the first showing. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		// The spinner cannot be cancelled, so it stays until a result branch or an error path
		// closes it.
		case 263: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		}

		case 264:
			dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.normal_error)
					.setMessage(R.string.server_unavailable).setCancelable(true)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
						}
					}).create();
			break;

		// Over-seat choice: the positive button opens TransferLicense with the saved code and
		// clears it. Outside cessp, the neutral button opens PremiumFeaturesPurchaseActivity
		// during a free trial and ExtendProtection otherwise. The key listener returns true for
		// every key, so the back key only dismisses the dialog.
		case 272:
			dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.over_seat_title)
					.setMessage(getResources().getString(
							AntiSpamEnv.isCessp() ? R.string.over_seat_content4cessp : R.string.over_seat_content))
					.setPositiveButton(R.string.over_seat_left, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int id) {
							d.dismiss();
							Intent intentTF = new Intent();
							Logger.debug(TAG, "GKWhenOverSeat is " + gkWhenOverSeat);
							intentTF.putExtra("GK_KEY", gkWhenOverSeat);
							gkWhenOverSeat = "";
							intentTF.setClass(InputAKActivity.this, TransferLicense.class);
							startActivity(intentTF);
						}
					}).setNeutralButton(AntiSpamEnv.isCessp() ? R.string.over_seat_right_cessp : R.string.over_seat_right,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d, int which) {
									d.dismiss();
									if (!AntiSpamEnv.isCessp()) {
										Intent intent1 = new Intent(InputAKActivity.this,
												AbTestConfig.isInFreeTrial(InputAKActivity.this)
														? PremiumFeaturesPurchaseActivity.class
												        : ExtendProtection.class);
										InputAKActivity.this.startActivity(intent1);
									}
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								d.dismiss();
								currentDialog = null;
							}
							return true;
						}
					}).create();
			break;

		// Transfer confirmation for an "AK" code over seat. OK starts the transfer job and leaves
		// for the main UI right away, without waiting for the job's result.
		case 273:
			dialog = new AlertDialog2.AlertDialogBuilder(this)
					.setTitle(R.string.confirm_transfer_popup_title)
					.setMessage(R.string.confirm_transfer_popup_content)
					.setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface d) {
							d.dismiss();
						}
					})
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int id) {
									d.dismiss();
									jobManager.startTransferLicenseByAK(true,
											activateCode);
									goToMainUi();
								}
							})
					.setNegativeButton(R.string.cancel_button,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface d,
										int which) {
									d.dismiss();
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface d, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								d.dismiss();
							}
							return true;
						}
					}).create();
			break;

		case 1016:
			dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.unable_contact_tm)
					.setMessage(R.string.server_unavailable_msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
						}
					}).create();
			break;
		// Confirms switching from the current account to linkedAccount. Continue reuses the
		// credentialId found by the credential query, logs in with it and shows the spinner; the
		// outcome arrives as GetAuthKeyByCredentialRequest broadcasts.
		case 1101:
			String message = String.format(
					getResources().getString(R.string.confirm_switch_dialog_des),
					jobManager.getAccount(), linkedAccount);
			dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.switch_account_title)
					.setMessage(message)
					.setPositiveButton(R.string.continue_scan, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int id) {
							d.dismiss();
							jobManager.startSetCredentialByApplicationID(false, credentialId);
							jobManager.startLoginByCrendential(false, credentialId, false);
							showDialog(263);
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int id) {
							d.dismiss();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								d.dismiss();
							}
							return true;
						}
					}).create();
			break;
		// Shown when the user is not signed in. OK starts a fake sign-in if the user is still not
		// signed in, then closes this screen. Back or search also closes the screen, and any other
		// key is passed on.
		case 275: {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.ikb_dialog_message, null);
			TextView message_tv = (TextView) view.findViewById(R.id.tv_dialog_message);
			SupportDetailLink SupportDetailLink = (SupportDetailLink) view.findViewById(R.id.ikb_support_link);
			String url = IkbUrlBuilder.buildIkbUrl(this, "Service", "SV1");
			message_tv.setText(R.string.server_unavailable_msg);
			SupportDetailLink.setSupportURL(url);
			AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(this);
			dialog = builder.setTitle(R.string.unable_contact_tm).setView(view).setCancelable(true)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int id) {
							if (!jobManager.isLogin() && !jobManager.isLoginWithFakeAccount()) {
								jobManager.startFakeSignIn(false);
							}
							d.dismiss();
							finish();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
							boolean ret = false;
							if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
								finish();
								ret = true;
							}
							return ret;
						}
					}).create();
			break;
		}
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Pairs with registerResultReceiver in onCreate, so no broadcast reaches a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterResultReceiver();
	}

	/**
	 * Done closes the keyboard and Next advances to the following grid. Returning true consumes
	 * every editor action, including ones not listed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
			hideKeyboard(v);
			break;
		case EditorInfo.IME_ACTION_NEXT:
			moveFocusToNextGrid(v);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Losing focus always resets the id to 0. When focus passes from one grid to another, the new
	 * grid's focus gain then sets its own id.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		if (hasFocus
				&& (id == R.id.btn_enter_ak_grid01 || id == R.id.btn_enter_ak_grid02 || id == R.id.btn_enter_ak_grid03
						|| id == R.id.btn_enter_ak_grid04 || id == R.id.btn_enter_ak_grid05)) {
			focusedGridId = id;
		} else {
			focusedGridId = 0;
		}
	}
	
	/**
	 * The up button opens the main entry only when in cessp, at the task root and not reached from
	 * premium features. Otherwise it finishes through ActivityUtil.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
            if (AntiSpamEnv.isCessp() && isTaskRoot() && !getIntent().getBooleanExtra("intent_extra_from_premium_features", false)) {
                startActivity(new Intent(this, TmmsSuiteComMainEntry.class));
                finish();
            } else {
                ActivityUtil.finishActivity(this);
            }
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * For from_page 111, the saved code is split on dashes and each group goes into the next grid.
	 * For example, "ABCD-EFGH-IJKL-MNOP-QRST" fills all five grids, and focus then goes to the
	 * last grid.
	 */
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(
				"com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity");
		super.onResume();
		final Intent intent = getIntent();
		fromPage = intent.getIntExtra("from_page", -1);
		Logger.debug(TAG, "onResume: mFromPage is: " + fromPage);
		if (fromPage == 111) {
			String tempAK = AppPrefs.getInputAk();
			if (!tempAK.equals("")) {
				String akGroups[] = tempAK.split("-");
				int i = 0;
				for (String oneGroupAK : akGroups) {
					akInputGrids.get(i).setText(oneGroupAK);
					i++;
				}
				akInputGrids.get(akInputGrids.size() - 1).requestFocus();
			}
		}
		// The flag only lives until the next resume after a handled sign-in result.
		if (fromActivityResult) {
			fromActivityResult = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity");
		super.onStart();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
