/*
 * Password prompt that signs an already known account in again and reports the outcome to its
 * caller through activity result codes. onCreate gets the shared NetworkJobManager, reads the
 * account from the intent, registers a broadcast receiver and builds the views. attemptSignIn
 * checks the password and the network, then starts the credential job and shows a progress dialog.
 * The receiver closes that dialog and then stores the hashed password and sign-in state and
 * finishes, or shows an inline error or one of the dialogs built in onCreateDialog. Cancel, back
 * and cancelling the progress dialog end the activity; the receiver is unregistered in onDestroy.
 */
package com.pelsavio.tmmssuite.consumer.login.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.ikb.IkbUrlBuilder;
import com.pelsavio.tmmssuite.ikb.SupportDetailLink;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.tracker.TrackingIdHolder;
import com.pelsavio.tmmssuite.util.LocaleMapper;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.regex.Pattern;

public class SignInPopupActivity extends BaseActivity {
    /**
     * Accepts 4 to 50 characters of any kind except line terminators, which the dot does not
     * match. For example "abc" fails and "abcd" passes.
     */
    public static boolean isValidPassword(String password) {
        return Pattern.compile("^.{4,50}$").matcher(password).matches();
    }

    private static final String TAG = LogTags.makeTag(SignInPopupActivity.class);
    private TextView titleView;
    private TextView accountView;
    private EditText passwordEdit;
    private Button okButton;
    private Button cancelButton;
    private TextView notesView;
    private TextView forgetPasswordLink;
    private TextView errorMsgView;
    private String account;
    /**
     * Created by showProgress and cleared by dismissProgress. The receiver dismisses it before
     * handling any result.
     */
    ProgressDialog progressDialog;
    /**
     * Server error code saved for dialog 274 so onCreateDialog can pick the support reason; it
     * stays -1 until such an error arrives.
     */
    public int errorCode = -1;

    /**
     * Id returned when the credential job starts, used to cancel that job if the progress dialog
     * is cancelled.
     */
    String jobId = null;


    private NetworkJobManager jobManager = null;

    /**
     * Handles both outcomes of the credential job. Every broadcast with an action closes the
     * progress dialog first, so an unmatched error code simply returns the user to the password
     * field.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            dismissProgress();
            if ("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ"
                    .equals(action)) {
                // A success broadcast without a job result only closes the progress dialog and
                // leaves the activity open.
                JobResult result = JobResult.getJobResult(intent.getExtras());
                if (result != null) {
                    NetworkJobManager.LicenseInformation info = (NetworkJobManager.LicenseInformation) result.result;
                    Logger.debug(
                            TAG,
                            "login sucess:status:" + info.licenseStatus
                                    + " ,expireDate:" + info.expireDate
                                    + " ,bizType:" + info.bizType
                                    + " ,autoRenew:" + info.autoRenew);

                    String guid = jobManager.getAccountID();
                    // The password is kept only as a SHA-256 hash of the typed text followed by
                    // the account ID from the job manager. The same hash goes to both the job
                    // manager and AppPrefs.
                    String encodedPassword = HashUtil.hash(
                            passwordEdit.getText().toString() + guid,
                            "SHA-256");

                    jobManager.setHashedPassword(encodedPassword);
                    TrackingIdHolder
                            .stopTracking(SignInPopupActivity.this);
                    AppPrefs
                            .init(getApplicationContext());
                    AppPrefs.setSignIn(true);
                    AppPrefs.setAccount(account);
                    AppPrefs.setEncryptedPassword(encodedPassword);

                    // Result code 103 tells the caller the license is full, 100 that it is not; in
                    // both cases the launching intent is handed back.
                    if (jobManager.isFullLicense()) {
                        SignInPopupActivity.this.setResult(103, getIntent());
                    } else {
                        SignInPopupActivity.this.setResult(100, getIntent());
                    }
                    finish();
                    Logger.debug(
                            TAG,
                            "in sign in pop up, after sign in successfully, then check the input AK has availale seat? the AK type is AC or GK?");

                    return;
                }
            } else if ("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro"
                    .equals(action)) {
                Logger.error(TAG,
                        "receive ServiceConfig.JOB_GENERNATE_ACCESS_TOKEN_REQUEST_ERRO_INTENT");
                JobResult result = JobResult.getJobResult(intent.getExtras());
                if (result != null) {
                    // The error payload is cast to Integer. Code 1001 opens dialog 1016 and
                    // 95000505 shows the inline incorrect message. 95000606, 95000518 and 95000519
                    // are saved in errorCode before dialog 274 opens, so the dialog can pick its
                    // reason. Any other code leaves only the closed progress dialog.
                    int err = ((Integer) result.result).intValue();
                    Logger.error(TAG, "err:" + err);
                    if (err == 1001) {
                        showDialog(1016);
                        return;
                    } else if (err == 95000505) {
                        errorMsgView.setVisibility(View.VISIBLE);
                        errorMsgView.setText(R.string.incorrect);
                        return;
                    } else if (err == 95000606 || err == 95000518
                            || err == 95000519) {
                        errorCode = err;
                        showDialog(274);
                        return;
                    }
                }
            }

        }
    };

    private void initViews() {
        setContentView(R.layout.password_check);
        titleView = (TextView) findViewById(android.support.design.R.id.alertTitle);
        accountView = (TextView) findViewById(R.id.signin_account);
        passwordEdit = (EditText) findViewById(R.id.password_chk_edit);
        okButton = (Button) findViewById(R.id.password_chk_ok);
        cancelButton = (Button) findViewById(R.id.password_chk_cancel);
        notesView = (TextView) findViewById(R.id.password_chk_notes);
        forgetPasswordLink = (TextView) findViewById(R.id.forget_password_link);
        errorMsgView = (TextView) findViewById(R.id.tv_error_msg);


        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                attemptSignIn();
            }
        });

        passwordEdit.setHint(R.string.password);
        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only action 0 with key code 23 or 66 hides the soft keyboard and submits. Every
                // other event returns false, so the field keeps its normal key handling.
                if (event.getAction() == 0) {
                    switch (keyCode) {
                        case 23:
                        case 66:
                            InputMethodManager imManager = (InputMethodManager) SignInPopupActivity.this.getSystemService("input_method");
                            if (imManager != null) {
                                imManager.hideSoftInputFromWindow(SignInPopupActivity.this.passwordEdit.getWindowToken(), 0);
                            }
                            SignInPopupActivity.this.attemptSignIn();
                            return true;
                    }
                }
                return false;
            }
        });
        AppPrefs.init(getApplicationContext());

        Resources res = getResources();
        String loc = res.getConfiguration().locale.toString();
        // The current locale string is handed to LocaleMapper; its return value is not used here.
        LocaleMapper.mapLocale(loc);


        titleView.setText(R.string.sign_in);
        notesView.setText(R.string.prefill_email_dialog_content);
        if (!"".equals(account)) {
            String[] splitAccount = account.split("@");
            String UserName = splitAccount[0];
            String showAccout = account;
            int userNameSize = UserName.length();
            if (userNameSize == 1) {
                showAccout = "*@" + account.split("@")[1];
            } else if (userNameSize == 2) {
                showAccout = UserName.substring(0, 1) + "*@" + account.split("@")[1];
            } else {
                showAccout = UserName.substring(0, 2) + "***@" + account.split("@")[1];
            }
            accountView.setText(showAccout);
        }
        okButton.setText(R.string.sign_in);
        // The forgot-password string is a format whose single placeholder takes an
        // account-specific URL. Rendering it as HTML with LinkMovementMethod makes that link
        // clickable.
        String forget_pass = String.format(getResources().getString(R.string.forgot_password), new Object[]{ServiceUtil.getForgetPwdUrl(this, account)});
        forgetPasswordLink.setText(Html.fromHtml(forget_pass));
        forgetPasswordLink.setMovementMethod(LinkMovementMethod.getInstance());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Result code 102 reports cancellation, the same code the back key sets.
                setResult(102, getIntent());
                finish();
            }
        });

        ActivityUtil.showKeyboardDelayed(passwordEdit, 300);
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setIndeterminate(true);
        // Cancelling the progress dialog cancels the pending credential job by jobId and closes
        // the activity without setting a result code.
        progressDialog.setCancelable(true);
        progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (jobManager != null) {
                            jobManager.cancelLogin(jobId);
                        }
                        finish();
                    }
                });
        // A failure to show the dialog is swallowed, so the started job and the receiver carry on
        // regardless.
        try {
            progressDialog.show();
        } catch (Exception e) {
            // Ignore exception: show progress dialog failed
        }
    }

    private void dismissProgress() {
        // Does nothing when no dialog is showing. The reference is cleared only after dismiss
        // succeeds.
        if ((progressDialog != null) && (progressDialog.isShowing()))
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                // Ignore exception: dismiss progress dialog failed
            }
    }

    private void registerResultReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter
                .addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ");
        iFilter
                .addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
        // The package name is added as a category alongside the two job actions.
        iFilter.addCategory(this.getPackageName());
        ActivityUtil.registerReceiver(this, resultReceiver,
                iFilter);
    }

    private void unregisterResultReceiver() {
        try {
            ActivityUtil.unregisterReceiver(this, resultReceiver);
        } catch (Exception e) {
            // Ignore exception: unregister result receiver failed.
        }
    }

    /**
     * Checks run in order and stop at the first failure. Empty input shows the required message, a
     * length outside 4 to 50 shows the incorrect message, and no connection opens dialog 1017.
     * Only when all checks pass does it start the credential job and show progress; the outcome
     * arrives later through resultReceiver.
     */
    public void attemptSignIn() {
        String password = passwordEdit.getText().toString();
        if (passwordEdit.getText().toString().length() < 1) {
            errorMsgView.setVisibility(View.VISIBLE);
            errorMsgView.setText(R.string.text_required);
        } else if (!isValidPassword(password)) {
            errorMsgView.setVisibility(View.VISIBLE);
            errorMsgView.setText(R.string.incorrect);
        } else if (!isNetworkAvailable(SignInPopupActivity.this)) {
            showDialog(1017);
        } else {
            jobId = jobManager.startCreateCredential(false, account, passwordEdit.getText().toString());
            showProgress();
        }
    }

    /**
     * Returns true only when a connectivity manager and an active network both exist and that
     * network reports connected; any missing piece gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean isNwAvailable = false;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return isNwAvailable;
        }
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        if (netInfo != null) {
            isNwAvailable = netInfo.isConnected();
            Logger.warn(TAG,
                    "Netowrk status is " + isNwAvailable);
        }
        return isNwAvailable;
    }

    public void onBackPressed() {
        setResult(102, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(SignInPopupActivity.class.getName());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The job manager must be set before initViews, because the OK button and the key listener
        // call attemptSignIn, which uses it.
        jobManager = NetworkJobManager.getInstance(this.getApplicationContext());
        Intent intent = new Intent();
        // The account must be read before initViews, which masks it for display and builds the
        // forgot-password link from it.
        account = getIntent().getStringExtra("account");
        registerResultReceiver();
        initViews();

        ActivityUtil.setupActivity(this);
    }

    @SuppressLint("InflateParams")
    @Override
    @Nullable
    protected Dialog onCreateDialog(int id) {
        // The activity calls this on the first showDialog for an id and reuses that dialog
        // afterwards. So the reason inside dialog 274 reflects errorCode as it was when the dialog
        // was first shown.
        AlertDialog2 dialog = null;

        switch (id) {
            case 274:

                View view = getLayoutInflater().inflate(R.layout.ikb_dialog_message, null);
                TextView textView = (TextView) view
                        .findViewById(R.id.tv_dialog_message);
                textView.setText(R.string.server_eol_desc);
                SupportDetailLink urlTextView = (SupportDetailLink) view
                        .findViewById(R.id.ikb_support_link);
                // Maps the saved error code to the reason passed to the support link: 95000518
                // gives SI1, 95000519 SI2, 95000606 SI3, and anything else an empty reason.
                String reason = "";
                if (errorCode == 95000518) {
                    reason = "SI1";
                } else if (errorCode == 95000519) {
                    reason = "SI2";

                } else if (errorCode == 95000606) {
                    reason = "SI3";

                }
                urlTextView.setSupportURL(IkbUrlBuilder.buildIkbUrl(SignInPopupActivity.this, "SignIn",
                        reason));

                dialog = new AlertDialog2.AlertDialogBuilder(
                        this).setTitle(R.string.server_eol_title).setView(view)
                        .setCancelable(true).setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Confirming the server notice closes the whole sign-in
                                        // screen, whereas dialogs 1016 and 1017 only close
                                        // themselves.
                                        finish();
                                    }
                                }).create();
                break;

            case 1016:
                dialog = new AlertDialog2.AlertDialogBuilder(
                        this).setTitle(R.string.unable_contact_tm).setMessage(R.string.server_unavailable_msg).setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).create();

                break;
            case 1017:
                dialog = new AlertDialog2.AlertDialogBuilder(
                        this).setTitle(R.string.unable_contact_tm).setMessage(R.string.unable_connect_internet).setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
            default:
                break;
        }
        // Ids other than 274, 1016 and 1017 return null.
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver stays registered for the activity's whole life and is removed only after
        // super.onDestroy.
        unregisterResultReceiver();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(SignInPopupActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(SignInPopupActivity.class.getName());
        super.onStart();
    }
}
