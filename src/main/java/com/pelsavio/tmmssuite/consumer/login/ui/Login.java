package com.pelsavio.tmmssuite.consumer.login.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity;
import com.pelsavio.tmmssuite.consumer.license.ui.RenewTiSubscription;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicense;
import com.pelsavio.tmmssuite.consumer.parentalControls.ParentalControlsActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.HashUtil;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;
import com.pelsavio.tmmssuite.uninstallprotection.UninstallProtectionActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.ProgressUtil;
import com.pelsavio.uicomponent.AlertDialog2;

/**
 * The email sign-in form, and the app's entry router: started with no from_page while the EULA is
 * not accepted, it hands over to the splash and welcome pages. Callers name themselves by
 * from_page (101 parental, 102 lost device, 103 activation code, 104 purchase, 105 main/settings,
 * 106 buy online, 112/113 account setup, 114 uninstall protection), and a successful sign-in goes
 * back to that page, as SsoLoginActivity does for a stored credential.
 */
public class Login extends TrackedActivity {
    private static final String TAG = LogTags.makeTag(Login.class);

    /** True from creation until the main screen clears it or this screen is destroyed. */
    public static boolean isShowing = false;
    /** True while this screen is in front. */
    public static boolean isActive = false;
    /** Set by the create-account page so that the form opens with that address. */
    public static boolean presetEmail = false;
    public static String presetEmailAddress = null;

    private int fromPage = -1;
    private String inputAccessKey;
    private String account;
    private String password;
    private EditText emailEdit;
    private EditText passwordEdit;
    private TextView errorMsgView;
    private String jobId;
    private int eolErrorCode = -1;
    private NetworkJobManager jobManager;

    private final BroadcastReceiver authResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || jobId == null) { // only the sign-in that this form started
                return;
            }
            Logger.debug(TAG, "receive action " + action);
            ProgressUtil.dismiss();
            jobId = null;
            JobResult jobResult = JobResult.getJobResult(intent.getExtras());
            if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ")) {
                onSignedIn();
            } else if (jobResult != null && jobResult.result instanceof Integer) {
                onSignInError((Integer) jobResult.result);
            }
        }
    };

    /** A sign-in, or an account created from this form's link, closes the form. */
    private final BroadcastReceiver signedInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromPage = getIntent().getIntExtra("from_page", -1);
        inputAccessKey = getIntent().getStringExtra("input_ak");
        jobManager = NetworkJobManager.getInstance(getApplicationContext());
        if (fromPage == -1 && !PreferenceHelper.getInstance(this).getEulaAccepted()) {
            Intent intent = new Intent(this, LandingPage.class);
            intent.putExtra("need_show_eula", true);
            startActivity(intent);
            finish();
            return;
        }
        isShowing = true;
        setContentView(R.layout.login_form);
        getSupportActionBar().setTitle(R.string.sign_in);
        emailEdit = (EditText) findViewById(R.id.et_login_email);
        passwordEdit = (EditText) findViewById(R.id.et_login_password);
        errorMsgView = (TextView) findViewById(R.id.tv_login_error);
        if (presetEmail) {
            emailEdit.setText(presetEmailAddress);
            presetEmail = false;
        } else if (!TextUtils.isEmpty(jobManager.prefillEmail())) {
            emailEdit.setText(jobManager.prefillEmail());
        }
        TextView overSeatView = (TextView) findViewById(R.id.tv_login_over_seat);
        overSeatView.setVisibility(getIntent().getBooleanExtra("isOverSeat", false) ? View.VISIBLE : View.GONE);

        Button signInButton = (Button) findViewById(R.id.btn_login_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignIn();
            }
        });
        TextView forgotView = (TextView) findViewById(R.id.tv_login_forgot);
        forgotView.setText(Html.fromHtml(String.format(getString(R.string.forgot_password),
                ServiceUtil.getForgetPwdUrl(this, emailEdit.getText().toString()))));
        forgotView.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_login_create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ActivityUtil.isNetworkAvailable(Login.this)) {
                    showDialog(10031);
                    return;
                }
                Intent intent = new Intent(Login.this, CreateAccountBaseInfoPageActivity.class);
                intent.putExtra("from_page", fromPage);
                intent.putExtra("input_ak", inputAccessKey);
                intent.putExtra("productID", getIntent().getStringExtra("productID"));
                intent.putExtra("productType", getIntent().getStringExtra("productType"));
                startActivity(intent);
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
        filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.succ");
        filter.addAction("com.pelsavio.GetAuthKeyByCredentialRequest.erro");
        filter.addCategory(getPackageName());
        ActivityUtil.registerReceiver(this, authResultReceiver, filter);
        registerReceiver(signedInReceiver, new IntentFilter("com.tmmssuite.consumer.login.success"));
    }

    /**
     * An empty field or a malformed address is shown under the form; a password out of 4..50
     * characters is "incorrect", as in the sign-in popup.
     */
    public void attemptSignIn() {
        account = emailEdit.getText().toString().trim();
        password = passwordEdit.getText().toString();
        errorMsgView.setVisibility(View.VISIBLE);
        if (account.length() == 0 || password.length() == 0) {
            errorMsgView.setText(R.string.text_required);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
            errorMsgView.setText(R.string.invalid_account);
        } else if (!SignInPopupActivity.isValidPassword(password)) {
            errorMsgView.setText(R.string.incorrect);
        } else if (!ActivityUtil.isNetworkAvailable(this)) {
            errorMsgView.setVisibility(View.GONE);
            showDialog(10031);
        } else {
            errorMsgView.setVisibility(View.GONE);
            ProgressUtil.show(this);
            jobId = jobManager.startCreateCredential(false, account, password);
        }
    }

    private void onSignedIn() {
        String accountID = jobManager.getAccountID();
        String hashPassword = HashUtil.hash(password + accountID, "SHA-256");
        jobManager.setHashedPassword(hashPassword);
        AppPrefs.init(getApplicationContext());
        AppPrefs.setSignIn(true);
        AppPrefs.setAccount(account);
        AppPrefs.setEncryptedPassword(hashPassword);

        if (fromPage == 103 || fromPage == 107 || fromPage == -1) {
            if (!TextUtils.isEmpty(inputAccessKey)) {
                jobManager.startExtendLicenseByAK(true, inputAccessKey);
                Toast.makeText(getApplicationContext(), getString(R.string.subscription_updated), Toast.LENGTH_LONG).show();
            }
            goToMainEntry(true);
        } else if (jobManager.isFullLicense()) {
            Toast.makeText(getApplicationContext(), getString(R.string.subscription_updated), Toast.LENGTH_LONG).show();
            goToMainEntry(false);
        } else if (!jobManager.isTranserable() || fromPage == 112 || fromPage == 113) {
            goBackToOriginalPage();
        } else if (!TextUtils.isEmpty(jobManager.aviableTiLicense())) {
            jobManager.startRegisterWithExistLicense(true, false, true);
            Toast.makeText(getApplicationContext(), getString(R.string.subscription_updated), Toast.LENGTH_LONG).show();
            goToMainEntry(false);
        } else if (fromPage == 109) {
            goToTransferPage();
        } else {
            showDialog(TextUtils.isEmpty(jobManager.availableTMMSLicense()) ? 1019 : 1020);
        }
    }

    private void onSignInError(int err) {
        Logger.error(TAG, "err:" + err);
        if (err == 1001) {
            showDialog(1016);
        } else if (err == 95000505) {
            errorMsgView.setVisibility(View.VISIBLE);
            errorMsgView.setText(R.string.address_or_password_wrong);
        } else if (err == 95000518 || err == 95000519 || err == 95000606) {
            eolErrorCode = err;
            showDialog(101);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.normal_error), Toast.LENGTH_LONG).show();
        }
    }

    private void goToMainEntry(boolean updateAcq) {
        sendBroadcast(new Intent("com.tmmssuite.consumer.login.success"));
        Intent intent;
        if (updateAcq) {
            intent = new Intent(this, TrackedLauncher.class);
            intent.putExtra("Trigger", 1);
        } else {
            intent = new Intent(this, TmmsSuiteComMainEntry.class);
        }
        startActivity(intent);
        finish();
    }

    private void goBackToOriginalPage() {
        Intent broadcast = new Intent("com.tmmssuite.consumer.login.success");
        broadcast.putExtra("from_page", fromPage);
        sendBroadcast(broadcast);
        Intent intent = null;
        if (fromPage == 102) {
            intent = new Intent(this, LostDeviceProtectionActivity.class);
        } else if (fromPage == 101) {
            intent = new Intent(this, ParentalControlsActivity.class);
        } else if (fromPage == 104) {
            intent = new Intent(this, TmmsSuiteComMainEntry.class);
            intent.putExtra("from_page", 104);
        } else if (fromPage == 106) {
            intent = new Intent(this, RenewTiSubscription.class);
        } else if (fromPage == 114) {
            intent = new Intent(this, UninstallProtectionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(this, TmmsSuiteComMainEntry.class);
        }
        startActivity(intent);
        finish();
    }

    private void goToTransferPage() {
        startActivity(new Intent(this, TransferLicense.class));
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        DialogInterface.OnClickListener dismiss = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener transfer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToTransferPage();
            }
        };
        DialogInterface.OnClickListener back = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goBackToOriginalPage();
            }
        };
        switch (id) {
            case 10031:
                return new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.unable_contact_tm)
                        .setMessage(R.string.unable_connect_internet).setPositiveButton(R.string.ok, dismiss).create();
            case 1016:
                return new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.unable_contact_tm)
                        .setMessage(R.string.server_unavailable_msg).setPositiveButton(R.string.ok, dismiss).create();
            case 101:
                return new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.server_eol_title)
                        .setMessage(getString(R.string.server_eol_desc) + " (" + eolErrorCode + ")")
                        .setPositiveButton(R.string.ok, dismiss).create();
            case 1019:
                return new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.transfer_license_popup_title)
                        .setMessage(R.string.transfer_license_popup_content).setCancelable(false)
                        .setPositiveButton(R.string.next, transfer).setNegativeButton(R.string.cancel_button, back).create();
            case 1020:
                return new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.available_license_popup_title)
                        .setMessage(R.string.available_license_popup_content).setCancelable(false)
                        .setPositiveButton(R.string.next, transfer).setNegativeButton(R.string.cancel_button, back).create();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isShowing = false;
        if (jobId != null) {
            jobManager.cancelLogin(jobId);
        }
        try {
            ActivityUtil.unregisterReceiver(this, authResultReceiver);
            unregisterReceiver(signedInReceiver);
        } catch (Exception e) {
            // not registered: the screen handed over before its form was built
        }
        super.onDestroy();
    }
}
