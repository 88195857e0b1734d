/*
 * Shows a password prompt whose wording depends on the "uninstall" int extra of the launching
 * intent, and reports the outcome through the activity result: 100 after a verified password, 102
 * on cancel. onCreate reads that mode and obtains the NetworkJobManager before setupViews builds
 * the screen, because the notes text and verifyPassword depend on them. Submission comes from the
 * OK button or the Enter and D-pad centre keys and always goes through onSubmit. onSubmit checks
 * for empty input, then calls verifyPassword, which compares SHA-256 hashes with the stored
 * password hash and the super key. A verified password starts a super-key change job; a wrong one
 * may start a password sync.
 */
package com.pelsavio.tmmssuite.password.ui;

import com.pelsavio.tmmssuite.util.LicenseDigest;
import android.content.Context;
import android.content.Intent;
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
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.HashUtil;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.tracker.BaseActivity;
import com.pelsavio.tmmssuite.uninstallprotection.UninstallCheckWrapper;
import com.pelsavio.tmmssuite.util.GoogleServicesHelper;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.ActivityUtil;

/**
 * activity to check user password
 *
 */
public class PasswordCheckActivity extends BaseActivity {
    private static final String TAG = LogTags.makeTag(PasswordCheckActivity.class);

    private TextView accountText;
    private EditText passwordEdit;
    private Button okButton;
    private Button cancelButton;
    private TextView notesText;
    private TextView forgetPasswordLink;
    private TextView errorText;

    private int uninstallMode;

    private NetworkJobManager jobManager = null;
    private NetworkJobManager syncJobManager = null;

    /**
     * Accepts the input if either of two hashes matches: SHA-256 of the input followed by the
     * account ID, compared with the stored password hash, or SHA-256 of the input followed by the
     * license digest, compared with the super key. For example, input "abc" with account ID "X" is
     * hashed as "abcX". A null super key is only logged, so in that case only the account-based
     * hash can succeed.
     */
    private boolean verifyPassword(String pwd) {
        String hashedAccount, hashedPwd, superKey;

        // no stored password means any input is accepted
        boolean result = true;
        hashedPwd = jobManager.getHashedPassword();
        superKey = jobManager.getSuperKey();
        if (superKey == null || superKey.length() == 0) {
            Logger.error(TAG, "get null superKey after encryption");
        }
        if (!hashedPwd.equals("")) {
            hashedAccount = jobManager.getAccountID();
            String pwdWithAccount = HashUtil.hash(
                    pwd + hashedAccount, "SHA-256");
            String hashedKey = HashUtil.hash(
                    pwd + getLicenseDigest(getApplicationContext()), "SHA-256");
            // A null account hash rejects the input outright, without trying the super-key
            // comparison.
            if (pwdWithAccount == null) {
                return false;
            }
            if (!pwdWithAccount.equals(hashedPwd)
                    && (hashedKey == null || !hashedKey.equals(superKey))) {
                Logger.warn(TAG, "password wrong");
                result = false;
            }
        }
        return result;
    }

    /**
     * setup the UI component
     */
    private void setupViews() {

        // Every findViewById below depends on this layout being set first. uninstallMode must
        // already be read, because the notes text and the OK label are chosen from it.
        setContentView(R.layout.password_check);

        accountText = (TextView) findViewById(R.id.signin_account);

        passwordEdit = (EditText) findViewById(R.id.password_chk_edit);

        okButton = (Button) findViewById(R.id.password_chk_ok);

        cancelButton = (Button) findViewById(R.id.password_chk_cancel);

        notesText = (TextView) findViewById(R.id.password_chk_notes);

        forgetPasswordLink = (TextView) findViewById(R.id.forget_password_link);

        errorText = (TextView) findViewById(R.id.tv_error_msg);

        // set the notes message according to the uninstall mode
        if (uninstallMode == 1 || uninstallMode == 2) {
            notesText.setText(getString(R.string.password_uninstall));
        } else if (uninstallMode == 3) {
            // Mode 3 also relabels OK as sign out. Its unlink text has a separate variant when
            // AntiSpamEnv.isCessp() is true.
            notesText.setText(getString(AntiSpamEnv.isCessp() ? R.string.password_enter_password_unlink4cessp : R.string.password_enter_password_unlink));
            okButton.setText(R.string.sign_out);
        } else {
            // Reached for every other mode, including 0, which is the default when the intent has
            // no "uninstall" extra.
            notesText.setText(getString(R.string.password_enter_password));
        }

        okButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                onSubmit();
            }
        });

        passwordEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press submits once rather than on both down and
                // up. Returning true consumes Enter and D-pad centre; every other key falls
                // through with false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            // The soft keyboard is hidden before submitting; if the service is
                            // null, that step is skipped.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                            }
                            onSubmit();
                            return true;
                    }
                }
                return false;
            }
        });

        AppPrefs.init(getApplicationContext());
        String account = NetworkJobManager.getInstance(getApplicationContext()).getAccount();
        // The account label is shown only for a non-null, non-empty account; otherwise it is
        // removed from the layout.
        if (account != null && !account.equals("")) {
            accountText.setVisibility(View.VISIBLE);
            accountText.setText(account);
        } else {
            accountText.setVisibility(View.GONE);
        }


        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel returns code 102 with the launching intent, so the caller can tell it
                // apart from the 100 sent after a successful check.
                setResult(102, getIntent());
                finish();
            }
        });

        // The forgot-password resource is a format string. Its placeholder is filled with the URL
        // from ServiceUtil.getForgetPwdUrl for this account, the result is parsed as HTML, and
        // LinkMovementMethod makes the link tappable.
        String formatStr = String.format(
                getResources().getString(R.string.forgot_password),
                ServiceUtil.getForgetPwdUrl(this, account));
        forgetPasswordLink.setText(Html.fromHtml(formatStr));
        forgetPasswordLink.setMovementMethod(LinkMovementMethod.getInstance());
        ActivityUtil.showKeyboardDelayed(passwordEdit, 300);
    }

    /**
     * get license digest
     *
     * @param context application context
     */
    public String getLicenseDigest(Context context) {
        return LicenseDigest.getLicenseDigest(context);
    }

    /**
     * Has three outcomes. Empty input shows the required message without any hashing. A verified
     * password sets result 100, starts the super-key change and closes the activity. A wrong
     * password shows the error and starts a password sync when Google services are absent or when
     * both C2DM and GCM registration are still needed, the same test onCreate applies.
     * syncJobManager is assigned in onCreate, so this must run only after onCreate has finished.
     */
    public void onSubmit() {
        String pwd = passwordEdit.getText().toString();

        if (passwordEdit.getText().toString().length() < 1) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.password_required);
        } else if (verifyPassword(pwd)) {

            setResult(100, getIntent());
            syncJobManager.startChangeSuperKey(true);
            finish();
        } else {

            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.incorrect_password);
            if (!GoogleServicesHelper.hasGoogleServices(getApplicationContext())
                    || (syncJobManager.isNeedToRegisterC2DM()
                        && syncJobManager.isNeedToRegisterGCM())) {
                syncJobManager.startSyncPasword(true);
            }
        }
    }

    /**
     * Order matters here. The no-title feature is requested before super.onCreate, and jobManager
     * and uninstallMode are set before setupViews uses them. A password sync is started on open
     * under the same condition that onSubmit applies after a wrong password.
     */
    @Override
    public void onCreate(Bundle icicle) {

        AppStartTrace.setLauncherActivityOnCreateTime(PasswordCheckActivity.class.getName());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        jobManager = NetworkJobManager.getInstance(getApplicationContext());
        ActivityUtil.setupActivity(this);

        Intent intent = new Intent();
        // A missing "uninstall" extra yields mode 0, which shows the plain password prompt.
        uninstallMode = getIntent().getIntExtra("uninstall", 0);
        setupViews();

        syncJobManager = NetworkJobManager.getInstance(getApplicationContext());
        if (!GoogleServicesHelper.hasGoogleServices(getApplicationContext())
                || (syncJobManager.isNeedToRegisterC2DM()
                        && syncJobManager.isNeedToRegisterGCM())) {
            syncJobManager.startSyncPasword(true);
        }
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(PasswordCheckActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(PasswordCheckActivity.class.getName());
        super.onStart();
    }

    /**
     * override system onUserLeaveHint() to terminate this activity if leaving
     * it
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Only mode 2 ends the check when the user leaves, and it also calls
        // UninstallCheckWrapper.finishCurrent(). Other modes leave the activity as it is.
        if (uninstallMode == 2) {
            UninstallCheckWrapper.finishCurrent();
            finish();
        }
    }
}
