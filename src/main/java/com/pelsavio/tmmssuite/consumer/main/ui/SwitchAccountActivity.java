/*
 * Lets a user sign in to a linked account by password and then moves the license to that account.
 * The sign-in button checks the password and the network, then opens a confirmation dialog whose
 * positive button starts the credential request and shows a progress dialog. The outcome comes
 * back as a success or error broadcast to resultReceiver, which is registered in onCreate and
 * unregistered in onDestroy. On success the hashed password and sign-in state are saved. The
 * license status then leads to the main screen, to an extension with the activation key, or to one
 * of two over-seat dialogs. Every dialog is built in onCreateDialog, keyed by the numeric id
 * passed to showDialog.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.HashUtil;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.TrackingIdHolder;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SwitchAccountActivity extends TrackedActivity {
    private static final String TAG = LogTags.makeTag(SwitchAccountActivity.class);

    Button signInButton;
    EditText passwordInput;
    TextView accountLabel;
    TextView errorHint;
    TextView forgetPasswordLink;
    Button cancelButton;
    ProgressDialog progressDialog;
    /**
     * Account to sign in to, read from the "linked_account" extra; it is shown masked and sent
     * with the password.
     */
    String linkedAccount;
    /**
     * Set on each sign-in tap and kept so the confirmation dialog can send it and the success
     * branch can hash it once the broadcast arrives.
     */
    String password;
    /**
     * Activation key from the "input_ak" extra, used to extend or transfer the license and passed
     * on to TransferLicense.
     */
    String activationKey;
    NetworkJobManager jobManager;
    /**
     * Built once in onCreate; dialog 1101 reads it when that dialog is first created.
     */
    String dialogMessage;
    /**
     * Compared with "AK" in continueAfterLogin to choose between dialogs 1106 and 1105.
     */
    String activateCodeType;
    /**
     * From the "isOverSeat" extra, false when absent; when true, a non-full license ends in a
     * dialog instead of an automatic extension.
     */
    boolean overSeat;

    /**
     * Accepts 4 to 50 characters, and '.' does not match line terminators, so a newline fails; for
     * example "abc" (3 characters) fails and "abcd" passes. The pattern is compiled again on every
     * call.
     */
    public static boolean isValidPassword(String pwdInput) {
        Pattern pattern = Pattern.compile("^.{4,50}$");
        Matcher matcher = pattern.matcher(pwdInput);

        return matcher.matches();
    }

    /**
     * Replaces any earlier progress dialog reference; a failure to show it is swallowed.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(
                getResources().getString(R.string.wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        try {
            progressDialog.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Does nothing unless a dialog is showing; the reference is cleared only after a successful
     * dismiss.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Shows a toast, opens the main entry screen and finishes this one, so back does not return
     * here.
     */
    private void goToMainUi() {
        Toast.makeText(getApplicationContext(),
                getString(R.string.subscription_updated),
                Toast.LENGTH_LONG).show();
        Intent newIntent = new Intent(this, TmmsSuiteComMainEntry.class);
        startActivity(newIntent);
        finish();
    }


    /**
     * Listens for the two outcomes of the credential request, with the package name added to the
     * filter as a category.
     */
    private void registerResultReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ");
        intentFilter
                .addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
        intentFilter.addCategory(getPackageName());
        ActivityUtil.registerReceiver(this, resultReceiver, intentFilter);
        registerReceiver(resultReceiver, intentFilter);
    }

    private void unregisterResultReceiver() {
        try {
            ActivityUtil.unregisterReceiver(this, resultReceiver);
            unregisterReceiver(resultReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Any broadcast that has an action closes the progress dialog first. A success carrying a
     * JobResult saves the sign-in and routes by license type. An error maps code 1001 to dialog
     * 1102 and code 95000505 to the inline incorrect-password hint; other codes are only logged. A
     * missing JobResult changes nothing beyond the closed progress dialog.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                dismissProgress();
                if ("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ"
                        .equals(action)) {
                    JobResult jobResult = JobResult.getJobResult(intent.getExtras());
                    if (jobResult != null) {
                        // The success result is expected to be a LicenseInformation and is only
                        // logged here.
                        NetworkJobManager.LicenseInformation result = (NetworkJobManager.LicenseInformation) ((JobResult) jobResult).result;
                        Logger.debug(TAG, "login sucess:status:" + result.licenseStatus + " ,expireDate:" + result.expireDate + " ,bizType:" + result.bizType + " ,autoRenew:" + result.autoRenew);
                        String accountId = jobManager.getAccountID();
                        // The stored value is a SHA-256 hash of the password followed by the
                        // account ID from the job manager, not the plain password; the same value
                        // goes to the job manager and to AppPrefs.
                        String password2save = HashUtil.hash(password + accountId, "SHA-256");
                        jobManager.setHashedPassword(password2save);

                        TrackingIdHolder.stopTracking(SwitchAccountActivity.this);
                        // AppPrefs is initialised with the application context before its setters
                        // are used.
                        AppPrefs.init(getApplicationContext());
                        AppPrefs.setSignIn(true);
                        AppPrefs.setAccount(linkedAccount);
                        AppPrefs.setEncryptedPassword(password2save);

                        Logger.debug(TAG, "go to transfer license flow");

                        // A full license needs no further step; otherwise continueAfterLogin
                        // chooses between extending the license and the over-seat dialogs.
                        if (jobManager.isFullLicense()) {
                            Logger.debug(TAG, "this account is full license, go to main UI directly");
                            goToMainUi();
                        } else {
                            Logger.debug(TAG, "this account is not full license");
                            continueAfterLogin();
                        }
                    }
                } else if ("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro"
                        .equals(action)) {
                    Logger.error(TAG, "receive ServiceConfig.JOB_GENERNATE_ACCESS_TOKEN_REQUEST_ERRO_INTENT");
                    JobResult jobResult = JobResult.getJobResult(intent
                            .getExtras());
                    if (jobResult != null) {
                        // The error result is expected to hold an Integer code.
                        int error = ((Integer) ((JobResult) jobResult).result)
                                .intValue();
                        Logger.error(TAG, "err:" + error);
                        if (error == 1001) {
                            showDialog(1102);
                        } else if (error == 95000505) {
                            errorHint.setVisibility(View.VISIBLE);
                            errorHint.setText(R.string.incorrect);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.main.ui.SwitchAccountActivity");

        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.switch_account);

        getSupportActionBar().setTitle(getString(R.string.switch_account_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActivityUtil.setupActivity(this);

        // Registered before any request can be started from this screen, because requests only
        // start from a dialog opened after onCreate; no result broadcast is missed.
        registerResultReceiver();

        jobManager = NetworkJobManager
                .getInstance(getApplicationContext());

        linkedAccount = getIntent().getStringExtra("linked_account");
        activationKey = getIntent().getStringExtra("input_ak");
        activateCodeType = getIntent().getStringExtra("ActivateCodeType");
        overSeat = getIntent().getBooleanExtra("isOverSeat", false);

        accountLabel = (TextView) findViewById(R.id.linked_account);
		/*Hide user email start*/
        if (linkedAccount != null && !linkedAccount.equals("")) {
            String account = linkedAccount.split("@")[0];
            String hidePartAccount = "";
            if (account.length() == 1) {
                hidePartAccount = "*@" + linkedAccount.split("@")[1];
            } else if (account.length() == 2) {
                hidePartAccount = account.substring(0, 1) + "*@" + linkedAccount.split("@")[1];
            } else {
                hidePartAccount = account.substring(0, 2) + "***@" + linkedAccount.split("@")[1];
            }
            accountLabel.setText(hidePartAccount);

        }
        forgetPasswordLink = (TextView) findViewById(R.id.forget_password);
        forgetPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forgot-password page for the linked account in a browser.
                String url = ServiceUtil.getForgetPwdUrl(
                        SwitchAccountActivity.this, linkedAccount);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(uri);
                startActivity(intent);

            }
        });

        passwordInput = (EditText) findViewById(R.id.linked_password);
        errorHint = (TextView) findViewById(R.id.tv_pwd_error_hint);

        signInButton = (Button) findViewById(R.id.sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: empty, then length, then connectivity. Only when all three
                // pass is the hint hidden and confirmation dialog 1101 shown; no request is sent
                // from here.
                password = passwordInput.getText().toString();
                if (password.equals("")) {
                    errorHint.setVisibility(View.VISIBLE);
                    errorHint.setText(R.string.no_data);
                } else if (!isValidPassword(password)) {
                    errorHint.setVisibility(View.VISIBLE);
                    errorHint.setText(R.string.invalid_password);
                }
                else if(!isNetworkAvailable(SwitchAccountActivity.this)){
                    showDialog(1107);
                }
                else {
                    errorHint.setVisibility(View.INVISIBLE);
                    showDialog(1101);
                }
            }
        });

        cancelButton = (Button) findViewById(R.id.cancel);
        // Cancel, back and the up button all return to the activation-key screen.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openInputAccessKey();
            }
        });

        // Fills the format placeholders with the currently signed-in account first and the linked
        // account second.
        dialogMessage = String.format(getResources().getString(R.string.confirm_switch_dialog_des),
                jobManager.getAccount(),
                linkedAccount);
    }

    /**
     * Opens InputAKActivity with from_page 111 and finishes this screen.
     */
    public void openInputAccessKey() {
        Intent intentAK = new Intent(this, InputAKActivity.class);
        intentAK.putExtra("from_page", 111);
        startActivity(intentAK);
        finish();
    }

    /**
     * Returns false when there is no ConnectivityManager or no active network; otherwise returns
     * whether the active network is connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            if (activeNetwork != null) {
                boolean status = activeNetwork.isConnected();
                Logger.warn(TAG, "Netowrk status is " + status);
                return status;
            } else {
                return false;
            }
        }
    }
    /**
     * Reached from the success branch when the license is not full. Without the over-seat flag,
     * the license is extended with the activation key and the main screen opens at once. With the
     * flag, an "AK" code type shows transfer confirmation 1106 and any other type shows over-seat
     * dialog 1105.
     */
    public void continueAfterLogin() {
        if(!overSeat) {
            jobManager.startExtendLicenseByAK(true, activationKey);
            goToMainUi();
        } else {
            if(activateCodeType.equals("AK")) {
                showDialog(1106);
            } else {
                showDialog(1105);
            }
        }
    }

    @Override
    public void onBackPressed() {
        openInputAccessKey();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog2 dialog = null;
        switch (id) {
            case 1101:
                // Confirms the switch. Its positive button sends the account and password for a
                // credential request, then shows progress until resultReceiver hears back.
                dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.switch_account_title).setMessage(dialogMessage)
                        .setPositiveButton(R.string.continue_scan, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                jobManager.startCreateCredential(false,
                                        linkedAccount, password);
                                showProgress();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                            // Back dismisses the dialog, and returning true consumes every key, so
                            // other keys do nothing while it shows; dialogs 1105 and 1106 handle
                            // keys the same way.
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                }
                                return true;
                            }
                        }).create();

                break;
            case 1102:
                // Shown for error code 1001 from the credential request.
                dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.unable_contact_tm)
                        .setMessage(R.string.server_unavailable_msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case 1104:
                dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.normal_error)
                        .setMessage(R.string.server_unavailable).setCancelable(true).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create();
                break;
            case 1105:
                // Over-seat choice. The positive button opens TransferLicense with the activation
                // key under "GK_KEY". The neutral button, whose text depends on
                // AntiSpamEnv.isCessp(), opens PremiumFeaturesPurchaseActivity during a free trial
                // or ExtendProtection otherwise; in the isCessp case it only dismisses. This
                // screen stays open in every branch.
                dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(
                        R.string.over_seat_title)
                        .setMessage(getResources().getString(AntiSpamEnv.isCessp()? R.string.over_seat_content4cessp : R.string.over_seat_content)).
                                setPositiveButton(R.string.over_seat_left,new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.putExtra("GK_KEY", activationKey);
                                        intent.setClass(SwitchAccountActivity.this, TransferLicense.class);
                                        startActivity(intent);
                                    }
                                }).setNeutralButton(AntiSpamEnv.isCessp()? R.string.over_seat_right_cessp :  R.string.over_seat_right, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (!AntiSpamEnv.isCessp()) {
                                    Intent intent = new Intent(SwitchAccountActivity.this, AbTestConfig.isInFreeTrial(SwitchAccountActivity.this) ? PremiumFeaturesPurchaseActivity.class : ExtendProtection.class);
                                    startActivity(intent);
                                }
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                }
                                return true;
                            }
                        }).create();
                break;
            case 1106:
                // Confirms moving the license to this account. OK starts the transfer with the
                // activation key and goes to the main screen, Cancel returns to the activation-key
                // screen, and a cancel only dismisses.
                dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(
                        R.string.confirm_transfer_popup_title)
                        .setMessage(R.string.confirm_transfer_popup_content).setCancelable(true).setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                jobManager.startTransferLicenseByAK(true, activationKey);
                                goToMainUi();
                            }
                        })
                        .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                openInputAccessKey();
                                dialog.dismiss();
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {

                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                }
                                return true;
                            }
                        }).create();
                break;
            case 1107:
                // Shown when the sign-in tap finds no connected network.
                dialog = new AlertDialog2.AlertDialogBuilder(this)
                        .setTitle(R.string.unable_contact_tm)
                        .setMessage(R.string.unable_connect_internet)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create();
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy; any exception, for example when the receiver is not
        // registered, is ignored.
        unregisterResultReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Acts like openInputAccessKey for any menu item, including the up arrow enabled in
        // onCreate.
        Intent intentAK = new Intent(this, InputAKActivity.class);
        intentAK.putExtra("from_page", 111);
        startActivity(intentAK);
        finish();
        return true;
    }

    @Override
    protected void onResume() {

        // Each lifecycle hook records its time with AppStartTrace before calling super.
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.main.ui.SwitchAccountActivity");

        super.onResume();
    }

    @Override
    protected void onStart() {

        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.main.ui.SwitchAccountActivity");

        super.onStart();
    }
}
