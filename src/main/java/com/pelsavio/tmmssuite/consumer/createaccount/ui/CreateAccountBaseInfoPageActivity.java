/*
 * Collects an email, first and last name, and either a country choice or a phone number as the
 * first step of account creation, then asks the network job manager whether that email already has
 * an account. Results come back as broadcasts handled by resultReceiver. A result of "N" packs the
 * inputs into an AccountInfo and opens the password page, while any other non-empty result shows
 * the account-exists error with a sign-in link. A later create-account success broadcast routes
 * the user onward based on the from_page extra and finishes the activity. The restricted-build
 * flags read in onCreate decide whether the phone row or the location picker is shown, so they
 * must be set before initViews runs.
 */
package com.pelsavio.tmmssuite.consumer.createaccount.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.license.ui.RenewTiSubscription;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.main.ui.SettingsActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry;
import com.pelsavio.tmmssuite.consumer.parentalControls.ParentalControlsActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.tracker.TrackedLauncher;
import com.pelsavio.tmmssuite.uninstallprotection.UninstallProtectionActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.Locale;

/**
 * Screen state lives in fields shared by the click, focus and text listeners and the broadcast
 * receiver, all of which run on the main thread.
 */
public class CreateAccountBaseInfoPageActivity extends TrackedActivity {
    private static final String TAG = LogTags.makeTag(CreateAccountBaseInfoPageActivity.class);
    /**
     * A new dialog is created on each accepted Next click and set to null once dismissed, so the
     * repeated dismiss calls from the receiver are harmless.
     */
    ProgressDialog progressDialog;
    private TextView emailErrorView, signInHintView, firstNameErrorView, lastNameErrorView, phoneErrorView;
    private TextView locationView;
    private LinearLayout phoneLayout;
    private EditText emailField, firstNameField, lastNameField, phoneField;

    /**
     * Set to true when the password page is opened and reset in onResume. While it is true, a
     * super-key error broadcast shows no dialog here.
     */
    public boolean navigatedToPassword = false;

    /**
     * Holds the from_page extra, or -1 when it is absent. -1 sends the user to TrackedLauncher
     * after success, and any other value picks a destination in navigateAfterCreate.
     */
    private int fromPage;
    /**
     * Read only when fromPage is 103, where it is passed to the license extension job.
     */
    private String inputAk;

    private Button nextButton;

    private NetworkJobManager jobManager;
    /**
     * Position in both country_name_list and country_id_mapping_list. Both arrays are read at the
     * same index, so they must keep the same length and order.
     */
    int countryIndex = 0;
    String countryId = null;
    Handler handler = new Handler();

    private AlertDialog2 locationDialog = null;

    /**
     * Raw id of the chosen country, set by updateSelectedCountry or, on restricted builds, by
     * onCreate. It is padded to three characters before it is sent on.
     */
    private String countryIdMapping;
    private boolean isRegionRestricted;

    private boolean isLicenseRestricted;

    /**
     * Captured when Next passes validation, so the later broadcast result and the sign-in link use
     * the address that was actually checked, even if the field is edited while the check runs.
     */
    private String accountEmail = "";

    /**
     * Comes from the isOverSeat extra and defaults to false. It only matters for the 103 branch of
     * navigateAfterCreate.
     */
    private boolean isOverSeat = false;

    /**
     * Shared by all four fields. Because onTextChanged does not receive the view, focus is used to
     * tell which field changed, and only the focused field's error is cleared.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (emailField.isFocused()) {

                emailErrorView.setText("");
                // The sign-in hint appears only after an account-exists result, so any edit to the
                // email hides it again.
                signInHintView.setVisibility(View.GONE);

            } else if (firstNameField.isFocused()) {

                firstNameErrorView.setText("");
            } else if (lastNameField.isFocused()) {

                lastNameErrorView.setText("");
            } else if (phoneField.isFocused()) {

                phoneErrorView.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.debug("afterTextChanged");
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_next:
                    Logger.debug("click next");
                    // validateInputs runs every check, so all fields show their errors at once.
                    // Only when all pass are the progress dialog shown and the account check
                    // started. The answer arrives later as a broadcast, not as a return value.
                    if (validateInputs()) {
                        showProgressDialog();
                        accountEmail = emailField.getText().toString();
                        NetworkJobManager.getInstance(CreateAccountBaseInfoPageActivity.this)
                                .startCheckAccountExists(false, accountEmail);
                    }
                    break;
                case R.id.sp_location:

                    // locationDialog stays null on restricted builds, where the location view is
                    // hidden, so this click does nothing there.
                    if (locationDialog != null) {
                        locationDialog.show();
                    }
                    break;
                case R.id.tv_email_sign_in_msg:
                    // Presets the login screen's email with the last checked address through
                    // static fields on Login. It then replaces this activity with Login, passing
                    // 112 as from_page.
                    if (accountEmail != null) {
                        Login.presetEmail = true;
                        Login.presetEmailAddress = accountEmail;
                    }
                    Intent intent = new Intent();
                    intent.setClass(CreateAccountBaseInfoPageActivity.this, Login.class);
                    intent.putExtra("from_page", 112);
                    startActivity(intent);
                    finish();
                    break;

            }
        }
    };

    /**
     * Left-pads a one- or two-character id with zeros to three characters. For example, "7"
     * becomes "007" and "44" becomes "044". A three-character id is returned unchanged, a longer
     * one becomes an empty string, and null or empty input is returned as is.
     */
    private String padCountryId(String countryIdMapping) {
        String countryId = countryIdMapping;
        if (!TextUtils.isEmpty(countryIdMapping)) {
            int countryIdLength = countryIdMapping.length();
            if (countryIdLength == 3) {
                countryId = countryIdMapping;
            } else if (countryIdLength == 2) {
                countryId = "0" + countryIdMapping;
            } else if (countryIdLength == 1) {
                countryId = "00" + countryIdMapping;
            } else {
                countryId = "";
            }
        }
        return countryId;
    }

    /**
     * Fills a format string with the contact link and the numeric code, passing the code as a
     * string. The result is rendered as HTML with clickable links and shown in a dialog with a
     * single OK button.
     */
    private void showServerError(int iRetCode) {
        View view = getLayoutInflater().inflate(R.layout.iap_dialog_message, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_dialog_message);
        String message = String.format(this.getResources().getString(
                R.string.iap_common_server_error_code), this.getString(
                R.string.iap_contact_trend_link), iRetCode + "");
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(Html.fromHtml(message));
        new AlertDialog2.AlertDialogBuilder(this).setTitle(("")).setView(view).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create()
                .show();
    }

    /**
     * Validates a field as soon as it loses focus, so errors appear while the user moves between
     * fields. Gaining focus does nothing. Both name fields share validateName, which picks the
     * error view by the view id.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                switch (v.getId()) {
                    case R.id.et_name_1:
                        validateName(v);
                        break;
                    case R.id.et_name_2:
                        validateName(v);
                        break;
                    case R.id.et_email:
                        Logger.debug("Email lost focus");
                        validateEmail();
                        break;

                    case R.id.et_phone:
                        validatePhone();
                        break;

                }
            }
        }
    };

    /**
     * Fails on empty text or on any <, > or & character. The error goes to the first-name view for
     * et_name_1 and to the last-name view for any other id. For example, "Ann" passes and "A<b"
     * fails with invalid_username. On success nothing is written, so an earlier error stays until
     * the text watcher clears it.
     */
    private boolean validateName(View v) {
        boolean result = true;
        String nameString = ((TextView) v).getText().toString();

        if (!TextUtils.isEmpty(nameString)) {
            if (!ActivityUtil.matchesPattern(nameString, "^[^<>&]*$")) {
                result = false;
                if (v.getId() == R.id.et_name_1) {
                    firstNameErrorView.setText(R.string.invalid_username);
                } else {
                    lastNameErrorView.setText(R.string.invalid_username);
                }
            }
        } else {
            result = false;
            if (v.getId() == R.id.et_name_1) {
                firstNameErrorView.setText(R.string.input_empty);
            } else {
                lastNameErrorView.setText(R.string.input_empty);
            }
        }
        return result;
    }

    /**
     * Must run after setContentView and after the restricted flags are set, because those flags
     * decide below whether the phone row or the location dialog is prepared.
     */
    private void initViews() {
        Logger.debug("init view");
        emailField = (EditText) findViewById(R.id.et_email);
        firstNameField = (EditText) findViewById(R.id.et_name_1);
        lastNameField = (EditText) findViewById(R.id.et_name_2);
        phoneField = (EditText) findViewById(R.id.et_phone);

        emailField.addTextChangedListener(textWatcher);
        firstNameField.addTextChangedListener(textWatcher);
        lastNameField.addTextChangedListener(textWatcher);
        phoneField.addTextChangedListener(textWatcher);

        emailField.setOnFocusChangeListener(focusListener);
        firstNameField.setOnFocusChangeListener(focusListener);
        lastNameField.setOnFocusChangeListener(focusListener);
        phoneField.setOnFocusChangeListener(focusListener);

        emailErrorView = (TextView) this.findViewById(R.id.tv_email_error_msg);
        signInHintView = (TextView) this.findViewById(R.id.tv_email_sign_in_msg);
        firstNameErrorView = (TextView) this.findViewById(R.id.tv_name_1_error_msg);
        lastNameErrorView = (TextView) this.findViewById(R.id.tv_name_2_error_msg);
        phoneErrorView = (TextView) this.findViewById(R.id.tv_phone_error_msg);
        signInHintView.setOnClickListener(clickListener);

        phoneLayout = (LinearLayout) findViewById(R.id.ll_create_account_phone);
        locationView = (TextView) findViewById(R.id.sp_location);
        locationView.setOnClickListener(clickListener);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(clickListener);

        // On restricted builds the phone row is shown and the location picker is hidden. Otherwise
        // only the location dialog is built, and the phone row keeps the visibility the layout
        // gives it.
        if (isRegionRestricted || isLicenseRestricted) {
            phoneLayout.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.GONE);
        } else {
            setupLocationDialog();
        }

    }

    /**
     * Starts at default_country_position and shows that country's name at once. Tapping an item
     * only moves countryIndex, and OK commits it through updateSelectedCountry. Cancel leaves the
     * label and countryIdMapping unchanged, but countryIndex keeps the last tapped position. The
     * dialog is built once, so its initially checked item is fixed at the starting index.
     */
    private void setupLocationDialog() {
        countryIndex = getResources().getInteger(R.integer.default_country_position);
        updateSelectedCountry();
        locationDialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.create_account_choose_location)
                .setPositiveButton(R.string.choose_location_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateSelectedCountry();

                    }
                })
                .setNegativeButton(R.string.choose_location_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                })
                .setSingleChoiceItems(R.array.country_name_list, countryIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String countryName = getResources().getStringArray(R.array.country_name_list)[which];
                        String countryIdMapping = getResources().getStringArray(R.array.country_id_mapping_list)[which];
                        countryIndex = which;
                    }
                }).create();
    }

    /**
     * Reads both arrays at countryIndex to update the label and the id together. An index outside
     * the arrays throws ArrayIndexOutOfBoundsException.
     */
    private void updateSelectedCountry() {
        String countryName = getResources().getStringArray(R.array.country_name_list)[countryIndex];
        countryIdMapping = getResources().getStringArray(R.array.country_id_mapping_list)[countryIndex];
        locationView.setText(countryName);
    }

    /**
     * Accepts 3 to 15 digits and nothing else. For example, "0312345678" passes, while "12" or any
     * text with "+" or spaces fails with invalid_phone.
     */
    private boolean validatePhone() {
        boolean result = true;
        String phoneString = phoneField.getText().toString();
        if (!TextUtils.isEmpty(phoneString)) {
            if (!ActivityUtil.matchesPattern(phoneString, "^[0-9]{3,15}$")) {
                result = false;

                phoneErrorView.setText(R.string.invalid_phone);
            }

        } else {
            result = false;

            phoneErrorView.setText(R.string.input_empty);
        }
        return result;
    }

    private boolean validateEmail() {
        boolean result = true;
        String emailString = emailField.getText().toString();
        if (!TextUtils.isEmpty(emailString)) {
            if (!ActivityUtil.matchesPattern(emailString,
                    "^(?=.{6,80}$)([A-Za-z0-9_\\-]+\\.)*[A-Za-z0-9_\\-]+@([A-Za-z0-9_\\-]+)\\.([A-Za-z0-9_\\-]+\\.)*([A-Za-z0-9_\\-]*[A-Za-z][A-Za-z])$")) {
                result = false;
                emailErrorView.setText(R.string.invalid_account);
            }
        } else {
            result = false;
            Logger.debug("Set email to empty");
            emailErrorView.setText(R.string.input_empty);
        }
        return result;
    }

    /**
     * Uses the non-short-circuit & so every validator runs and writes its own error, instead of
     * stopping at the first failure. The phone is checked only on restricted builds and counts as
     * valid otherwise.
     */
    private boolean validateInputs() {
        boolean emailResult, firstNameResult, lastNameResult, phoneResult;
        emailResult = validateEmail();
        firstNameResult = validateName(firstNameField);
        lastNameResult = validateName(lastNameField);
        if (isRegionRestricted || isLicenseRestricted) {
            phoneResult = validatePhone();
        } else {
            phoneResult = true;
        }

        return emailResult & firstNameResult & lastNameResult & phoneResult;
    }

    /**
     * Listens for four actions: account-check success, account-check error, super-key retrieval
     * error, and create-account success. From API level 33 (TIRAMISU) the platform registration
     * passes RECEIVER_NOT_EXPORTED.
     */
    private void registerResultReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.succ");
        filter.addAction("com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.erro");
        filter.addAction("com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro");
        filter.addAction("com.pelsavio.tmmssuite.createaccount.success");
        filter.addCategory(this.getPackageName());
        ActivityUtil.registerReceiver(this, resultReceiver, filter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resultReceiver, filter);
        }

    }

    /**
     * Exceptions from unregistering are swallowed, so onDestroy completes even if a receiver was
     * never registered.
     */
    private void unregisterResultReceiver() {
        try {
            ActivityUtil.unregisterReceiver(this, resultReceiver);
            unregisterReceiver(resultReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Each action is handled in its own block that ends in return, so one broadcast triggers at
     * most one block.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "receive action " + action);
            // On create success it announces a login success, marks registration finished in the
            // job manager, routes the user onward, then finishes this page.
            if ("com.pelsavio.tmmssuite.createaccount.success"
                    .equals(action)) {
                Logger.debug("finish create account first page mFromPage=" + fromPage);

                // Send a broadcast intent.
                sendBroadcast(new Intent("com.tmmssuite.consumer.login.success"));

                jobManager.setFinishRegister(true);
                // -1 means no from_page extra was given.
                if (fromPage == -1) {

                    Intent loginLaunchIntent = new Intent(CreateAccountBaseInfoPageActivity.this, TrackedLauncher.class);
                    loginLaunchIntent.putExtra("Trigger", 1);
                    loginLaunchIntent.putExtra("FIND_SEAT_KEY", false);
                    startActivity(loginLaunchIntent);
                } else {
                    navigateAfterCreate();
                }

                finish();

                return;
            }

            if ("com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.succ"
                    .equals(action)) {
                dismissProgressDialog();
                Logger.debug("Check account exists request success");

                // Only "N" leads to the password page. Any other non-empty result is treated as an
                // existing account. A null job result or an empty string does nothing beyond
                // dismissing the progress dialog.
                JobResult jobResult = JobResult.getJobResult(intent
                        .getExtras());
                if (jobResult != null) {
                    String checkResult = (String) jobResult.result;
                    if (!TextUtils.isEmpty(checkResult)) {
                        if ("N".equals(checkResult)) {
                            AccountInfo info = new AccountInfo();
                            info.setEmail(accountEmail);
                            info.setFirstName(firstNameField.getText().toString());
                            info.setLastName(lastNameField.getText().toString());
                            info.setPhone(phoneField.getText().toString());
                            // On restricted builds the fixed three-character id set in onCreate
                            // passes through padding unchanged. Otherwise the id from the chosen
                            // country is padded.
                            info.setCountryId(padCountryId(countryIdMapping));
                            Intent intent1 = new Intent(CreateAccountBaseInfoPageActivity.this, CreateAccountPwdPageActivity.class);
                            intent1.putExtra("account_info", info);
                            startActivity(intent1);
                            // Set so that super-key error broadcasts arriving while the password
                            // page is in front show no dialog here. onResume clears it when the
                            // user comes back.
                            navigatedToPassword = true;
                        } else {
                            // Account exists
                            emailErrorView.setText(R.string.account_exists);
                            signInHintView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return;
            }

            if ("com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.erro".equals(action)) {
                Logger.debug("Check account exists request failed");
                dismissProgressDialog();
                JobResult jobResult = JobResult.getJobResult(intent
                        .getExtras());
                if (jobResult != null) {
                    // The cast assumes the error job carries an Integer result. A value of 1001
                    // gets the generic unavailable dialog; any other code gets a coded message.
                    int errCode = (Integer) jobResult.result;
                    Logger.error("err:" + errCode);
                    dismissProgressDialog();
                    if (errCode == 1001) {
                        // showDialog with 1016 goes through onCreateDialog, which builds this
                        // dialog on first use.
                        showDialog(1016);
                    } else {
                        showServerError(errCode);
                    }

                }
                return;
            }

            if ("com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro"
                    .equals(action)) {
                // Dismiss the dialog
                dismissProgressDialog();

                // The error is reported only while this page has not handed off to the password
                // page.
                if (!navigatedToPassword) {
                    JobResult jobResult = JobResult.getJobResult(intent
                            .getExtras());
                    if (jobResult != null) {
                        int errCode = (Integer) jobResult.result;
                        if (errCode == 1001) {
                            showDialog(1016);
                        } else {
                            showServerError(errCode);
                        }
                    }
                }

                return;
            }
        }
    };
    /**
     * The dialog is not cancelable, so Back does not close it. It stays until a receiver branch
     * dismisses it. Exceptions from show are ignored, leaving the dialog unshown.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(
                CreateAccountBaseInfoPageActivity.this);
        progressDialog.setMessage(getResources().getString(
                R.string.wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                CreateAccountBaseInfoPageActivity.this.finish();
            }
        });
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * The reference is cleared only after a dismiss that does not throw. A dialog that is no
     * longer showing is left untouched.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * The order matters here. The restricted flags and countryIdMapping are set before initViews
     * reads them, and the receiver is registered last, once every view its handlers touch exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account_first);
        getSupportActionBar().setTitle(getString(R.string.create_an_account));
        isRegionRestricted = AntiSpamEnv.isCnBuild();
        isLicenseRestricted = AntiSpamEnv.isCesspCnBuild();

        if (isRegionRestricted || isLicenseRestricted) {
            countryIdMapping = "392";
        }
        jobManager = NetworkJobManager.getInstance(this);
        fromPage = getIntent().getIntExtra("from_page", -1);

        inputAk = getIntent().getStringExtra("input_ak");

        isOverSeat = getIntent().getBooleanExtra("isOverSeat", false);

        initViews();
        registerResultReceiver();

    }

    /**
     * Only id 1016 is built here: an unable-to-contact dialog with a single OK button. Other ids
     * fall back to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1016:
                return new AlertDialog2.AlertDialogBuilder(this)
                        .setTitle(R.string.unable_contact_tm)
                        .setMessage(R.string.server_unavailable_msg)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Unregisters the receiver so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("Create account base info page been destory");
        unregisterResultReceiver();

    }

    /**
     * Resetting navigatedToPassword means that after returning from the password page, this page
     * reports super-key errors again.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity");
        super.onResume();
        navigatedToPassword = false;
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity");
        super.onStart();
    }

    /**
     * Broadcasts create-account success with the from_page value, opens the next screen for that
     * page code, then finishes. Codes without a branch only get the broadcast and the finish.
     */
    private void navigateAfterCreate() {

        Intent intent = new Intent("com.tmmssuite.consumer.createaccount.success");
        intent.putExtra("from_page", fromPage);
        sendBroadcast(intent);
        if (fromPage == 103) {
            // For CESSP with an over-seat key, this branch only logs. There is no license
            // extension, toast or main screen.
            if (AntiSpamEnv.isCessp() && isOverSeat) {
                Log.d(TAG, "CreateAccount -> CESSP and AK is overseat, show TRANSFER_LICENSE_POPUP");
            } else {
                // Extends the license with the entered activation key, shows a toast, opens the
                // main screen and sets InputAKActivity.transferDone.
                jobManager.startExtendLicenseByAK(true, inputAk);
                Toast.makeText(getApplicationContext(), getString(R.string.subscription_updated), Toast.LENGTH_LONG).show();
                Intent intent1 = new Intent();
                intent1.setClass(this, TmmsSuiteComMainEntry.class);
                startActivity(intent1);
                InputAKActivity.transferDone = true;
            }
        } else if (fromPage == 108) {
            startActivity(new Intent(this, TmmsSuiteComMainEntry.class));
        } else if (fromPage == 106) {
            Intent intent1 = new Intent();
            intent1.setClass(this, RenewTiSubscription.class);
            startActivity(intent1);
        } else if (fromPage == 104) {
            Intent intent1 = new Intent(this,TmmsSuiteComMainEntry.class);
            // Brings the main entry screen to the front with from_page 104. After 500 ms on the
            // main-thread handler, it passes this activity's productID and productType extras to
            // purchaseProduct. If the instance getter returns null at that point, only a log line
            // is written.
            intent1.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent1.putExtra("from_page",104);
            startActivity(intent1);
            handler.postDelayed(
                    new Runnable() {
                        public void run() {
                            if (TmmsSuiteComMainEntry.createDynamicShortcuts() != null) {
                                TmmsSuiteComMainEntry.createDynamicShortcuts().purchaseProduct(
                                        getIntent().getStringExtra("productID"),
                                        getIntent().getStringExtra("productType")
                                );
                            } else
                                Log.d(TAG, "MainUI instance is null");
                        }
                    }, 500);
        } else if (fromPage == 102) {
            // The 102, 101, 105 and 114 branches each start their feature screen and then call
            // finishSetupFlow to refresh the feature gate.
            sendBroadcast(new Intent("com.tmmssuite.consumer.createaccount.success"));
            Intent intent1 = new Intent();
            intent1.setClass(this, LostDeviceProtectionActivity.class);
            startActivity(intent1);

            finishSetupFlow();
        } else if (fromPage == 101) {
            startActivity(new Intent(this, ParentalControlsActivity.class));

            finishSetupFlow();
        } else if (fromPage == 105) {
            // Send a broadcast intent.
            sendBroadcast(new Intent("com.tmmssuite.consumer.createaccount.success"));
            startActivity(new Intent(this, SettingsActivity.class));

            finishSetupFlow();
        } else if (fromPage == 107) {
            // Marks the EULA accepted. On non-beta builds it then opens the activation-key input,
            // but only for the region-restricted build or when the default locale's language is
            // Japanese.
            PreferenceHelper.getInstance(this).setEulaAccepted(true);
            if (!AntiSpamEnv.isBetaBuild()) {
                if (AntiSpamEnv.isCnBuild() || Locale.getDefault().getLanguage().equals("ja")) {
                    Intent intent1 = new Intent();
                    intent1.setClass(this, InputAKActivity.class);
                    startActivity(intent1);
                }
            }
        } else if (fromPage == 114) {
            startActivity(new Intent(this, UninstallProtectionActivity.class));

            finishSetupFlow();
        }
        finish();


    }

    /**
     * Refreshes FeatureGate state for this context once a feature setup flow has gained an
     * account.
     */
    private void finishSetupFlow() {
        FeatureGate.update(this);
    }
}
