/*
 * Shows a popup that asks for the password of an account passed in the launching intent, checks it
 * locally and starts a credential request through NetworkJobManager. onCreate reads the intent
 * extras, registers a broadcast receiver for the request's success and error actions, and then
 * builds the views, which depend on those extras. A sign-in attempt shows a cancelable progress
 * dialog. The receiver dismisses it; on success it stores a hashed password and sign-in state in
 * AppPrefs and finishes with result 103 or 100, and on error it shows an inline message or one of
 * the managed dialogs built in onCreateDialog. Cancel and back both finish with result 102.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.HashUtil;
import com.pelsavio.tmmssuite.ikb.IkbUrlBuilder;
import com.pelsavio.tmmssuite.ikb.SupportDetailLink;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.tracker.TrackingIdHolder;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignInTiPopupActivity extends Activity {
    private static final String logTag = LogTags.makeTag(SignInTiPopupActivity.class);

    /**
     * Created anew by each showProgressDialog call and set to null only after a successful
     * dismiss.
     */
    ProgressDialog progressDialog;

    // UI elements
    private TextView titleText;

    private TextView accountText;

    private EditText passwordEdit;

    private Button okButton;

    private Button cancelButton;

    private TextView forgetPasswordLink;

    private TextView errorText;

    private String account;
    /**
     * Holds the server error code that led to dialog 274; onCreateDialog reads it to choose the
     * support link key. Starts at -1.
     */
    public  int            errorCode = -1;
    private TextView notesText;

    /**
     * Accepts 4 to 50 characters of any kind except line terminators, since '.' does not match
     * them by default: "abc" fails and "abcd" passes. The pattern is compiled on each call.
     */
    public static boolean isValidPassword(String password) {
        Pattern pattern = Pattern.compile("^.{4,50}$");
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * Taken from the "from_page" extra in onCreate, and -1 when that extra is absent. initViews
     * handles 4 differently from every other value.
     */
    int fromPage = -1;

    /**
     * Id returned by startCreateCredential and passed to cancelLogin when the progress dialog is
     * cancelled; null until the first request.
     */
    String credentialRequestId = null;

    /**
     * Reads account and fromPage, so onCreate must set both before calling this method.
     */
    private void initViews() {
        setContentView(R.layout.activity_ti_signin_popup);

        titleText = (TextView) findViewById(android.support.design.R.id.alertTitle);

        accountText = (TextView) findViewById(R.id.signin_account);
        passwordEdit = (EditText) findViewById(R.id.password_chk_edit);
        okButton = (Button) findViewById(R.id.password_chk_ok);
        cancelButton = (Button) findViewById(R.id.password_chk_cancel);
        forgetPasswordLink = (TextView) findViewById(R.id.forget_password_link);
        errorText = (TextView) findViewById(R.id.tv_error_msg);
        notesText = (TextView) findViewById(R.id.password_chk_notes);

        // The value 4 hides the notes and replaces the title. Every other value, including the
        // default -1, shows the prefill notes text.
        if (fromPage == 4) {
            notesText.setVisibility(View.GONE);
            titleText.setText(R.string.signin_popup_prefill_account_title);
        } else {
            notesText.setText(R.string.prefill_email_dialog_content);
            notesText.setVisibility(View.VISIBLE);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSignIn();
            }
        });

        passwordEdit.setHint(R.string.password);
        // Enter or D-pad center hides the keyboard and submits, as the OK button does. Only the
        // key-down event is consumed; other keys fall through to default handling.
        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // hide soft input
                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                            }
                            attemptSignIn();
                            return true;
                    }
                }
                return false;
            }
        });

        AppPrefs.init(this.getApplicationContext());

        com.pelsavio.tmmssuite.util.LocaleMapper.mapLocale(this.getResources().getConfiguration().locale.toString());

        // Only a non-empty account is masked and shown; a missing extra leaves account null, which
        // is skipped here.
        if (account != null && !"".equals(account)) {

            // show the account with most of the part before '@' masked
            String emailUsername = account.split("@")[0];
            int length = emailUsername.length();

            String tmp = account;
            if (length == 1) {
                tmp = "*@" + account.split("@")[1];
            }
            else if (length == 2) {
                tmp = emailUsername.substring(0, 1) + "*@" + account.split("@")[1];
            }
            else {
                tmp = emailUsername.substring(0, 2) + "***@" + account.split("@")[1];
            }
            accountText.setText(tmp);
        }

        // A null account is passed as an empty string. The resulting URL is put into the
        // forgot_password resource and rendered as HTML, and LinkMovementMethod makes the link
        // clickable.
        String url = ServiceUtil.getForgetPwdUrl(this, account == null ? "" : account);
        String linkText = String.format(this.getResources().getString(R.string.forgot_password),
                url);
        forgetPasswordLink.setText(Html.fromHtml(linkText));
        forgetPasswordLink.setMovementMethod(LinkMovementMethod.getInstance());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling starts a fake sign-in with false and returns result 102 with the
                // launching intent, the same code that onBackPressed uses.
                jobManager.startFakeSignIn(false);
                setResult(102, getIntent());
                finish();
            }
        });
        ActivityUtil.showKeyboardDelayed(passwordEdit, 300);
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // Cancelling aborts the pending request by its id and closes the popup, and no result code
        // is set on this path.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (jobManager != null) {
                    jobManager.cancelLogin(credentialRequestId);
                }
                SignInTiPopupActivity.this.finish();
            }
        });
        // Any exception from show is swallowed, so the request keeps running without a visible
        // dialog.
        try {
            progressDialog.show();
        } catch (Exception e) {
            // do nothing
        }
    }

    private void dismissProgressDialog() {
        // Only a dialog that is showing gets dismissed, and the field is cleared only when dismiss
        // succeeds.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    private void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ");
        filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
        // The category limits the filter to broadcasts that carry this package name as a category.
        filter.addCategory(getPackageName());

        ActivityUtil.registerReceiver(this, resultReceiver, filter);
    }

    private void unregisterResultReceiver() {
        // Any exception from unregistering is ignored, so onDestroy always completes.
        try {
            ActivityUtil.unregisterReceiver(this, resultReceiver);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Checks run in order. Empty input shows text_required, a length outside 4 to 50 shows
     * incorrect, and no connected network opens dialog 1017. Only after all three pass is the
     * credential request started and the progress dialog shown. Error text from an earlier attempt
     * stays visible, because no path hides it.
     */
    public void attemptSignIn() {
        String inputPwd = "";

        inputPwd = passwordEdit.getText().toString();

        // check empty
        if (passwordEdit.getText().toString().length() < 1) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.text_required);
        }
        // check valid
        else if (!isValidPassword(inputPwd)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.incorrect);
        } else if (!isNetworkAvailable(this)) {
            showDialog(1017);
        } else {
            // The returned id is kept for cancelLogin, and the outcome arrives later through
            // resultReceiver.
            credentialRequestId = jobManager.startCreateCredential(false, account,
                    passwordEdit.getText().toString());
            showProgressDialog();
        }

    }

    // check network
    public boolean isNetworkAvailable(Context context) {

        // Returns false when the connectivity service or an active network is missing. Otherwise
        // it reports whether the active network is connected and logs that status at warn level.
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }

        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null) {
            return false;
        }

        boolean isConnected = networkinfo.isConnected();
        Logger.warn(logTag, "Netowrk status is " + isConnected);
        return isConnected;
    }

    /**
     * Handles the success and error broadcasts of the request started by attemptSignIn. A
     * broadcast without an action is ignored before the progress dialog is dismissed. A missing
     * JobResult returns after the dismissal, leaving the popup open.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            dismissProgressDialog();
            if ("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ".equals(action)) {
                JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                if (jobResult == null) {
                    return;
                }

                // On success the job result is cast to LicenseInformation, whose fields are only
                // logged here.
                NetworkJobManager.LicenseInformation licenseInformation = (NetworkJobManager.LicenseInformation) jobResult.result;
                Logger.debug(logTag,
                        "login sucess:status:" + licenseInformation.licenseStatus + " ,expireDate:"
                                + licenseInformation.expireDate + " ,bizType:"
                                + licenseInformation.bizType + " ,autoRenew:"
                                + licenseInformation.autoRenew);

                String accountID = jobManager.getAccountID();
                // The stored password is the SHA-256 hash of the typed password followed by the
                // account ID from jobManager. For example, "abcd" with ID "42" hashes "abcd42".
                // The hash goes to both jobManager and AppPrefs.
                String hashedPwd = HashUtil
                        .hash(passwordEdit.getText().toString() + accountID, "SHA-256");
                jobManager.setHashedPassword(hashedPwd);

                TrackingIdHolder.stopTracking(SignInTiPopupActivity.this);

                // AppPrefs is initialized again with the application context before the sign-in
                // state, account and hash are written.
                AppPrefs.init(getApplicationContext());

                AppPrefs.setSignIn(true);
                AppPrefs.setAccount(account);
                AppPrefs.setEncryptedPassword(hashedPwd);

                // A full license finishes with result 103, and any other license finishes with
                // 100.
                if(jobManager.isFullLicense())
                {
                	SignInTiPopupActivity.this.setResult(103, getIntent());
                }
                else
                {
                	SignInTiPopupActivity.this.setResult(100, getIntent());
                }
                
                finish();

                Logger.debug(logTag,
                        "in sign in pop up, after sign in successfully, then check the input AK has availale seat? the AK type is AC or GK?");

            } else if ("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro".equals(action)) {
                Logger.error(logTag,
                        "receive ServiceConfig.JOB_GENERNATE_ACCESS_TOKEN_REQUEST_ERRO_INTENT");
                JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                if (jobResult == null) {
                    return;
                }
                // On error the result is cast to an int code. 1001 opens dialog 1016, 95000505
                // shows the inline incorrect message, and three other codes open dialog 274. Any
                // other code leaves the popup as it is, with the progress dialog already
                // dismissed.
                int err = (int) jobResult.result;
                Logger.error(logTag, "err:" + err);
                if (err == 1001) {
                    showDialog(1016);
                } else if (err == 95000505) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(R.string.incorrect);
                } else if (err == 95000606 || err == 95000518 || err == 95000519) {
                	// errorCode is set before showDialog so that onCreateDialog can pick the
                	// support link key from it.
                	errorCode = err;
                    showDialog(274);
                }
            }

        }
    };

    @Override
    public void onBackPressed() {
        // Back returns result 102 like the cancel button, but without starting the fake sign-in.
        setResult(102, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	AppStartTrace.setLauncherActivityOnCreateTime(SignInTiPopupActivity.class.getName());
        
        // The window feature must be requested before initViews calls setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        jobManager = NetworkJobManager.getInstance(getApplicationContext());

        // Extras are read before initViews, which uses account and fromPage.
        Intent intent = new Intent();
        intent = getIntent();
        account = intent.getStringExtra("account");
        fromPage = intent.getIntExtra("from_page", -1);

        registerResultReceiver();

        initViews();

        ActivityUtil.setupWindow(this);
    }

    private NetworkJobManager jobManager = null;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the dialogs requested through showDialog: 1017 when no network is connected, 1016
        // for server error 1001, and 274 for the three server codes. Any other id returns null.
        Dialog dialog = null;
        switch (id) {

            case 1017:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.unable_contact_tm)
                        .setMessage(R.string.unable_connect_internet)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case 274:
            	{
                    View view = getLayoutInflater().inflate(R.layout.ikb_dialog_message, null);
                    ((TextView) view.findViewById(R.id.tv_dialog_message))
                            .setText(R.string.server_eol_desc);
                    SupportDetailLink link = ((SupportDetailLink) view
                            .findViewById(R.id.ikb_support_link));
                    String ikbUrl = "";
                    // Each of the three codes maps to its own key, which is passed with "SignIn"
                    // to IkbUrlBuilder. Any other value leaves the key empty.
                    if (errorCode == 95000518) {
                      ikbUrl = "SI1";
                    } else if (errorCode == 95000519) {
                      ikbUrl = "SI2";
                    } else if (errorCode == 95000606) {
                      ikbUrl = "SI3";
                    }
                    link.setSupportURL(IkbUrlBuilder.buildIkbUrl(this,
                             "SignIn",
                             ikbUrl));

                    dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.server_eol_title).setView(view).setCancelable(true)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unlike the other two dialogs, confirming this one also
                                    // closes the popup, without setting a result.
                                    dialog.dismiss();
                                    SignInTiPopupActivity.this.finish();
                                }
                            }).create();

                    break;
            	}
            case 1016:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.unable_contact_tm)
                        .setMessage(R.string.server_unavailable_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;

        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so each instance has one registration and
        // one removal.
        unregisterResultReceiver();
    }

    @Override
    protected void onResume() {
    	// Records this activity's resume time with Firebase performance start tracing before
    	// calling super.onResume.
    	AppStartTrace.setLauncherActivityOnResumeTime(SignInTiPopupActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(SignInTiPopupActivity.class.getName());
        super.onStart();

    }

}
