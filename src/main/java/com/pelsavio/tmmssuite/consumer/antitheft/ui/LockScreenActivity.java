/*
 * Shows a full-screen lock over the device and unlocks it only when a typed password, hashed with
 * the account ID, matches the stored hash, or when the password hashed with the license digest
 * matches the stored super key. onCreate builds the views through initViews, registers for
 * super-key request results, may start a password sync, turns Wi-Fi on and starts listening to
 * call state. The screen offers several popups that all reuse one overlay; a debug-log upload
 * reports back through resultHandler. During an emergency call or an incoming call, a background
 * watcher sets LockPhoneThread.lockScreenShown and clears it once another app takes the
 * foreground.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antitheft.location.LostDeviceUtils;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.HashUtil;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.supporttool.util.FileUtil;
import com.pelsavio.tmmssuite.supporttool.logstore.LogHistoryStore;
import com.pelsavio.tmmssuite.supporttool.receiver.LogCollectionCallbackReceiver;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.GoogleServicesHelper;
import com.pelsavio.tmmssuite.util.LicenseDigest;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.PhoneInfoHelper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class LockScreenActivity extends TrackedActivity {
    private static final String logTag = LogTags.makeTag(LockScreenUIService.class);

    /**
     * Guards writes to lockScreenShown made through setLockScreenShown; other static fields here
     * are written without it.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * Static, so the ten-second photo throttle lasts across instances of this activity within one
     * process.
     */
    private static long lastPictureTime = 0;
    /**
     * Time of the last accepted super-key request; onCreate resets it to 0, so the first request
     * after creation is always past the 30-second window.
     */
    private static long lastSuperKeyRequestTime = -1;

    /**
     * Holds the package that resolves the emergency dialer intent, set in onCreate; the emergency
     * watcher stops at once while it is null.
     */
    private String launcherPackage = null;
    /**
     * Per instance, so a new lock screen starts counting wrong passwords from zero again.
     */
    private int unlockFailureCount = 0;

    private static boolean lockScreenShown = false;
    /**
     * Static and rewritten by initViews from PhoneInfoHelper.hasValidPhone; the emergency button's
     * click listener reads it at click time.
     */
    private static boolean emergencyCallEnabled = true;

    public static void setLockScreenShown(boolean isShown) {
        lock.lock();
        lockScreenShown = isShown;
        lock.unlock();
    }

    private EditText passwordField;
    private ProgressBar sendingProgressBar;
    private TextView hintView;
    private TextView forgetPasswordView;
    private TextView reportBugView;
    private TextView accountView;
    private TextView sendSecurityKeyView;
    private Button unlockButton;
    private ImageView emergencyCallView;

    private FrameLayout dialogLayout;
    private LinearLayout dialogBackground;
    private LinearLayout dialogBody;
    private LinearLayout toastBody;
    private TextView dialogTitle;
    private ImageView dialogDivider;
    private TextView dialogMessage;
    private LinearLayout singleButton;
    private LinearLayout doubleButton;
    private LinearLayout cancelButton;
    private LinearLayout okButtonLayout;

    /**
     * Reports the outcome of a super-key request: the success action gives the success text, and
     * any other action, which here can only be the registered error action, gives the network
     * error text.
     */
    private BroadcastReceiver superKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
            if ("com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ".equals(action)) {
                showMessage(getString(R.string.send_super_key_success), 5000L);
            } else {
                showMessage(getString(R.string.network_error_send_super_key), 5000L);
            }
        }
    };

    private enum CallState {
        Idle, Ringing, Offhook
    }

    /**
     * Volatile because the phone-call watcher thread reads it in its loop condition while the
     * listener writes it on another thread.
     */
    private volatile CallState callState =  CallState.Idle;
    /**
     * Tracks the call state; only a change into ringing starts hideUiForPhoneCall, so repeated
     * ringing callbacks do not start more watcher threads.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
         @Override
        public void onCallStateChanged(int state, String incomingNumber) {
             super.onCallStateChanged(state, incomingNumber);
             if (state == TelephonyManager.CALL_STATE_RINGING) {
                 Logger.debug(logTag, "CALL_STATE_RINGING received");
                 if (callState != CallState.Ringing) {
                     callState = CallState.Ringing;
                     Logger.debug(logTag, "hide lock screen");
                     hideUiForPhoneCall();
                 }
             } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                 Logger.debug(logTag, "CALL_STATE_OFFHOOK received");
                 // Offhook and idle only update callState; an idle state is what ends the watcher
                 // loop started for the ringing call.
                 if (callState != CallState.Offhook) {
                     callState = CallState.Offhook;
                 }
             } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                 Logger.debug(logTag, "CALL_STATE_IDLE received");
                 if (callState != CallState.Idle) {
                     callState = CallState.Idle;
                 }
            } else {
                 Logger.debug(logTag, "unknown call state");
             }
        }
    };

    private NetworkJobManager networkJobManager;

    /**
     * Closes any popup still open, then returns the string under key from the message bundle; it
     * returns "" when the message is null and null when the bundle has no such entry.
     */
    private String extractResult(Message message, String key) {
        if (dialogLayout.getVisibility() == View.VISIBLE) {
            hideDialog();
        }

        String s = "";
        if (message != null) {
            s = (String) message.getData().get(key);

            if (s != null && !s.equals("")) {
                Logger.debug(logTag, "get result is: " + s);
            }
        }

        return s;
    }

    /**
     * Reuses the shared overlay with title, divider, message and single button shown; every
     * piece's visibility is set because an earlier popup may have left it in another state.
     */
    private void showTokenDialog(String token) {
        dialogLayout.setVisibility(View.VISIBLE);

        dialogBackground.setVisibility(View.VISIBLE);
        dialogBody.setVisibility(View.VISIBLE);
        toastBody.setVisibility(View.GONE);

        dialogTitle.setVisibility(View.VISIBLE);
        dialogDivider.setVisibility(View.VISIBLE);
        dialogMessage.setVisibility(View.VISIBLE);
        singleButton.setVisibility(View.VISIBLE);
        doubleButton.setVisibility(View.GONE);
        sendingProgressBar.setVisibility(View.GONE);

        dialogTitle.setText(getString(R.string.token_alert_dialog_title));
        // Message text is the token label, the token itself, a newline and the explanation string.
        dialogMessage.setText(getString(R.string.token_alert_dialog_token_msg) + " " +
                token + "\n" + getString(R.string.token_alert_dialog_message));
        // Listeners on the shared buttons are replaced each time a popup opens, so the last popup
        // shown decides what a button does.
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
    }

    /**
     * Every message becomes a short toast; the duration callers pass does not change how long it
     * shows.
     */
    private void showMessage(String message, long duration) {
        showToast(message);
    }

    private void showToast(String message) {
        Toast t = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        t.show();
    }

    /**
     * Must run after setContentView, since every view is looked up by ID in the lockscreen layout;
     * the overlay starts hidden.
     */
    private void initViews() {
        dialogLayout = (FrameLayout) findViewById(R.id.popup_dialog_layout);
        dialogLayout.setVisibility(View.GONE);
        dialogBackground = (LinearLayout) findViewById(R.id.popup_dialog_background);
        dialogBody = (LinearLayout) findViewById(R.id.popup_dialog_body);
        toastBody = (LinearLayout) findViewById(R.id.popup_toast_body);
        dialogTitle = (TextView) findViewById(R.id.popup_dialog_title);
        dialogDivider = (ImageView) findViewById(R.id.popup_dialog_divider);
        dialogMessage = (TextView) findViewById(R.id.popup_dialog_message);
        singleButton = (LinearLayout) findViewById(R.id.popup_dialog_single_button);
        doubleButton = (LinearLayout) findViewById(R.id.popup_dialog_double_button);
        cancelButton = (LinearLayout) findViewById(R.id.popup_dialog_button_cancel);
        okButtonLayout = (LinearLayout) findViewById(R.id.popup_dialog_button_ok);

        sendingProgressBar = (ProgressBar) findViewById(R.id.popup_dialog_sending_bar);

        // An empty click listener makes the background consume taps so they do not reach the lock
        // screen views beneath the popup.
        dialogBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallows taps on the dialog background.
            }
        });

        reportBugView = (TextView) findViewById(R.id.report_bug);
        // The report-bug link is offered only when LockPhoneThread.lockedByUser is set.
        if (LockPhoneThread.lockedByUser) {
            reportBugView.setVisibility(View.VISIBLE);
        } else {
            reportBugView.setVisibility(View.GONE);
        }

        sendSecurityKeyView = (TextView) findViewById(R.id.send_security_key);
        sendSecurityKeyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSendSuperKeyDialog();
            }
        });

        hintView = (TextView) findViewById(R.id.hint);
        passwordField = (EditText) findViewById(R.id.password);
        forgetPasswordView = (TextView) findViewById(R.id.forget_password);
        unlockButton = (Button) findViewById(R.id.unlock);
        accountView = (TextView) findViewById(R.id.account);


        emergencyCallView = (ImageView) findViewById(R.id.lock_emergency_call);

        // Shows the formatted account name when an account is stored; a null or empty account
        // hides the field.
        String email = NetworkJobManager.getInstance(getApplicationContext()).getAccount();
        if (email != null && !email.equals("")) {
            String nickName = ActivityUtil.formatAccountName(email);
            accountView.setVisibility(View.VISIBLE);
            accountView.setText(nickName);
        } else {
            accountView.setVisibility(View.GONE);
        }
        emergencyCallView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            // The watcher is started before the dialer launches so that
            // LockPhoneThread.lockScreenShown is already true when the dialer comes up.
            if (emergencyCallEnabled) {
                    hideUiForEmergencyCall();
                    Intent emergencyCallIntent = new Intent("com.android.phone.EmergencyDialer.DIAL");
                    emergencyCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(emergencyCallIntent);
                }
            }
        });
        // Set after the click listener is attached; it also decides whether the emergency button
        // is visible at all.
        emergencyCallEnabled = PhoneInfoHelper.hasValidPhone(getApplicationContext());
        if (emergencyCallEnabled) {
            emergencyCallView.setVisibility(View.VISIBLE);
        } else {
            emergencyCallView.setVisibility(View.GONE);
        }

        AppPrefs.init(this);
        String message = AppPrefs.getMessage();

        // Falls back to the built-in lock message when no custom message is stored.
        if (message == null) {
            message = getResources().getString(R.string.phone_lock_message);
        }
        hintView.setText(message);
        // Lets a long message scroll inside its text view.
        hintView.setMovementMethod(ScrollingMovementMethod.getInstance());


        passwordField.setText("");

        passwordField.clearFocus();

        unlockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.debug(logTag, "Unlock key pressed.");

                String password = passwordField.getText().toString();

                // An empty field is rejected before any hashing takes place.
                if (password == null || password.length() == 0) {
                    showMessage(getString(R.string.invalid_password), 5000L);
                } else {
                    String digest = LicenseDigest.getLicenseDigest(getApplicationContext());
                    String accountID = networkJobManager.getAccountID();

                    if (accountID == null || accountID.length() == 0) {
                        // A missing account ID is only logged; hashing goes on with it, so such a
                        // password cannot match the stored hash.
                        Logger.error(logTag, "get null account:" + AppPrefs.getAccount());
                    }

                    // Two candidates are built from the same input: password plus account ID for
                    // the user password, and password plus license digest for the super key.
                    String hashKey = HashUtil.hash(password + accountID, "SHA-256");
                    String hashDigest = HashUtil.hash(password + digest, "SHA-256");

                    String pwd = networkJobManager.getHashedPassword();

                    String superKey = networkJobManager.getSuperKey();

                    if (pwd == null || pwd.length() == 0) {
                        Logger.error(logTag, "get null password:");
                    }

                    // Either check alone unlocks; a stored value that is null or empty can never
                    // match.
                    boolean passwordMatches = pwd != null && pwd.length() >= 1
                            && hashKey != null && hashKey.equals(pwd);
                    boolean superKeyMatches = superKey != null && superKey.length() >= 1
                            && hashDigest != null && hashDigest.equals(superKey);

                    if (!(passwordMatches || superKeyMatches)) {
                        unlockFailureCount++;

                        // The preference must parse as a positive integer, since it is used as the
                        // modulus below; for example with 3, failures 3, 6 and 9 can each trigger
                        // a photo.
                        int userDefinedPicture = Integer.parseInt(AppPrefs.getSnoopCameraIncorrectAttempts());

                        Long timeNow = System.currentTimeMillis();

                        // No more than one picture is taken within 10 seconds
                        Logger.debug(logTag, "unLockNum:" + unlockFailureCount);
                        // Both conditions are needed: the count must be a multiple of the setting
                        // and more than 10000 ms must have passed since the last photo, so a third
                        // failure within ten seconds of a photo takes none.
                        if (unlockFailureCount % userDefinedPicture == 0 && timeNow - lastPictureTime > 10000) {
                            // The photo broadcast goes out only when the snoop camera switch is
                            // on; the throttle time is updated only when a broadcast was actually
                            // sent.
                            if (AppPrefs.getSnoopCameraSwitchStatus()) {
                                Intent intent = new Intent();
                                intent.setAction("UNLOCK_FAILURE_TAKE_PICTURE");
                                String imgSrc = AppPrefs.getSnoopCameraSource();
                                // The snap reason depends on what set up the camera; other or
                                // empty sources send the broadcast with no reason extra.
                                if (!TextUtils.isEmpty(imgSrc) && imgSrc.equals("from_uninstall_protection")) {
                                    intent.putExtra("SnapReason", "UniProtection");
                                } else if (!TextUtils.isEmpty(imgSrc) && (imgSrc.equals("from_sim_lock") || imgSrc.equals("from_portal"))) {
                                    intent.putExtra("SnapReason", "LDP");
                                }
                                sendBroadcast(intent);
                                lastPictureTime = timeNow;
                                Logger.debug(logTag, "unLockNum picture:" + unlockFailureCount
                                        + "; from:" + imgSrc);
                            }
                        }

                        // Show hint information
                        showMessage(getString(R.string.invalid_password), 5000L);
                    } else {
                        // The counter is reset after unlockCurrent, which finishes the activity.
                        unlockCurrent();
                        unlockFailureCount = 0;
                    }
                }
            }
        });

        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showForgetPasswordDialog();
            }
        });

        reportBugView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showSendDebugLogDialog();
            }
        });

        RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.ly_lock_top);
        if (imageLayout != null) {
            // Each touch listener returns false so the touch still reaches the view's normal
            // handling after the keyboard is hidden.
            imageLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }
        RelativeLayout textLayout = (RelativeLayout) findViewById(R.id.ly_lock_bottom);
        if (textLayout != null) {
            textLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }
        RelativeLayout rly = (RelativeLayout) findViewById(R.id.ly_lock_action_bar);
        if (rly != null) {
            rly.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }
    }

    /**
     * Uses the password field's window token, which is in the same window as every view that calls
     * this.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    }

    @SuppressLint("HandlerLeak")
    private void unlockCurrent() {
        Logger.debug(logTag, "In unLockCurrent");

        Intent intent1 = new Intent("tmms.action.SCREAM_STOP");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);

        Intent intent = new Intent("com.pelsavio.tmmssuite.UNLOCK");
        intent.addCategory(getPackageName()).setPackage(getPackageName());
        sendBroadcast(intent);
        setLockScreenShown(false);
        finish();
    }

    /**
     * Synchronized, and accepts at most one request per 30 seconds; with a request at time t,
     * another at t+20000 ms only shows the too-frequent message, while one at t+31000 ms goes out.
     */
    private synchronized void requestSuperKey() {

        long currentTime = System.currentTimeMillis();

        // Math.abs also keeps requests blocked for 30 seconds when the clock has moved backward.
        if (Math.abs(currentTime - lastSuperKeyRequestTime) <= 30000) {
            showMessage(getString(R.string.send_super_key_too_frequent), 5000L);
        } else {

            lastSuperKeyRequestTime = currentTime;

            // The result comes back as one of the two actions superKeyReceiver is registered for.
            NetworkJobManager.getInstance(this).startRetriveSuperKey(false);
        }
    }

    private void showForgetPasswordDialog() {
        dialogLayout.setVisibility(View.VISIBLE);

        dialogBackground.setVisibility(View.VISIBLE);
        dialogBody.setVisibility(View.VISIBLE);
        toastBody.setVisibility(View.GONE);

        dialogTitle.setVisibility(View.GONE);
        dialogDivider.setVisibility(View.GONE);
        dialogMessage.setVisibility(View.VISIBLE);
        singleButton.setVisibility(View.VISIBLE);
        doubleButton.setVisibility(View.GONE);
        sendingProgressBar.setVisibility(View.GONE);

        // Fills the account page URL into the forget-password text; the popup has no title or
        // divider.
        String strUri = String.format(getString(R.string.forget_password_hint), ServiceUtil.getMyAccountUrl(this));
        dialogMessage.setText(strUri);
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
    }

    private void showSendSuperKeyDialog() {
        dialogLayout.setVisibility(View.VISIBLE);

        dialogBackground.setVisibility(View.VISIBLE);
        dialogBody.setVisibility(View.VISIBLE);
        toastBody.setVisibility(View.GONE);

        dialogTitle.setVisibility(View.VISIBLE);
        dialogDivider.setVisibility(View.VISIBLE);
        dialogMessage.setVisibility(View.VISIBLE);
        singleButton.setVisibility(View.GONE);
        doubleButton.setVisibility(View.VISIBLE);

        dialogTitle.setText(getString(R.string.send_super_key_dialog_title));
        dialogMessage.setText(getString(R.string.send_super_key_dialog_content));
        sendingProgressBar.setVisibility(View.GONE);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });

        // Closes the popup right after issuing the request; the outcome arrives later as a toast.
        okButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSuperKey();
                hideDialog();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results of the debug log upload
            switch (msg.what) {
            case 36864:
                extractResult(msg, "CALLBACK_BUNDLE_RESULT_KEY");
                showMessage(getString(R.string.normal_error), 5000L);
                break;

            // Only the token case shows a popup; it also stores the token with the current time in
            // LogHistoryStore so the upload can be found later.
            case 36865:
                String s1 = extractResult(msg, "CALLBACK_BUNDLE_TOKEN_KEY");
                showTokenDialog(s1);

                long datetime = (new Date()).getTime();
                long lastRowNumber = LogHistoryStore.getInstance(LockScreenActivity.this).insertLog(s1, datetime);
                Logger.debug(logTag, "Add row:" + lastRowNumber + "," + s1 + "," + datetime);
                break;

            case 36866:
                extractResult(msg, "CALLBACK_BUNDLE_RESULT_KEY");
                showMessage(getString(R.string.normal_error), 5000L);
                break;

            case 36867:
                extractResult(msg, "CALLBACK_BUNDLE_RESULT_KEY");
                showMessage(getString(R.string.normal_error), 5000L);
                break;

            case 36868:
                extractResult(msg, "CALLBACK_BUNDLE_RESULT_KEY");
                showMessage(getString(R.string.normal_error), 5000L);
                break;

            // This code gives the network error text; the other listed codes give the general
            // error text.
            case 36869:
                extractResult(msg, "CALLBACK_BUNDLE_RESULT_KEY");
                showMessage(getString(R.string.network_error), 5000L);
                break;

            // Unknown codes are ignored and leave any open popup as it is.
            default:
                break;
            }
        }
    };

    private void showSendDebugLogDialog() {
        dialogLayout.setVisibility(View.VISIBLE);

        dialogBackground.setVisibility(View.VISIBLE);
        dialogBody.setVisibility(View.VISIBLE);
        toastBody.setVisibility(View.GONE);

        dialogTitle.setVisibility(View.VISIBLE);
        dialogDivider.setVisibility(View.VISIBLE);
        dialogMessage.setVisibility(View.VISIBLE);
        singleButton.setVisibility(View.GONE);
        doubleButton.setVisibility(View.VISIBLE);

        dialogTitle.setText(getString(R.string.send_debug_log_alert_dialog_title));
        dialogMessage.setText(getString(R.string.send_debug_log_alert_dialog_message));
        sendingProgressBar.setVisibility(View.GONE);

        // Cancel still calls FileUtil.sendFile with 103 before closing the popup.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FileUtil(LockScreenActivity.this).sendFile(103);
                hideDialog();
            }
        });

        okButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler is registered before the broadcast goes out, so the upload's result
                // has somewhere to arrive; onDestroy clears it again.
                try {
                    showSendingLogDialog();

                    LogCollectionCallbackReceiver.setCallbackHandler(resultHandler);
                           Intent sendLogIntent = new Intent(
                                "com.pelsavio.tmmssuite.supporttool.SEND_FILE_TO_CTIS_TASK");
                        sendBroadcast(sendLogIntent);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the title with an indeterminate progress bar in place of the message; the button only
     * hides the popup and does not stop the upload.
     */
    private void showSendingLogDialog() {
        dialogLayout.setVisibility(View.VISIBLE);

        dialogBackground.setVisibility(View.VISIBLE);
        dialogBody.setVisibility(View.VISIBLE);
        toastBody.setVisibility(View.GONE);

        dialogTitle.setVisibility(View.VISIBLE);
        dialogDivider.setVisibility(View.VISIBLE);
        dialogMessage.setVisibility(View.GONE);
        singleButton.setVisibility(View.VISIBLE);
        doubleButton.setVisibility(View.GONE);

        dialogTitle.setText(getString(R.string.sending_log_title));
        sendingProgressBar.setVisibility(View.VISIBLE);
        ((TextView) singleButton.findViewById(R.id.popup_dialog_single_button_text))
                .setText(R.string.sending_alert_button_message);

        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        sendingProgressBar.setIndeterminate(true);
    }

    /**
     * Hiding the outer layout hides every popup piece at once.
     */
    private void hideDialog() {
        dialogLayout.setVisibility(View.GONE);
    }

    /**
     * Polls the foreground package every 100 ms on a background task while the emergency dialer
     * runs, and clears LockPhoneThread.lockScreenShown once the user has clearly left the dialer.
     */
    private void hideUiForEmergencyCall() {
        Logger.debug(logTag, "hideUIForEmergencyCall");
        LockPhoneThread.lockScreenShown = true;
        AsyncTask<Void, Void, Void> watchTask = new AsyncTask<Void, Void, Void>() {
            protected Void watchLauncherInForeground(Void... params) {
                Boolean findLauncherActive = false;
                String curFgPkgName = null;
                String fgPkgName;
                int count = 0;
                Boolean running = true;

                while(running) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    fgPkgName = LostDeviceUtils.getForegroundPackage(getApplicationContext());
                    // Without a foreground package or a known dialer package there is nothing to
                    // compare, so the flag is cleared and watching stops.
                    if (fgPkgName == null || launcherPackage == null) {
                        // Foreground package is unknown, stop watching
                        LockPhoneThread.lockScreenShown = false;
                        running = false;
                        continue;
                    }
                    // Until the dialer is seen, the first foreground package is remembered; if a
                    // different one appears before the dialer does, watching stops.
                    if (!findLauncherActive) {
                        if (fgPkgName.equals(launcherPackage)) {
                            findLauncherActive = true;
                        } else {
                            if (curFgPkgName != null && !fgPkgName.equals(curFgPkgName)) {
                                /* Other app move to foreground */
                                LockPhoneThread.lockScreenShown = false;
                                running = false;
                                continue;
                            } else {
                                curFgPkgName = fgPkgName;
                            }
                        }
                        continue;
                    }
                    // Once the dialer was seen, six polls in a row without it (count rises to 6,
                    // past 5, about 600 ms) clear the flag; a single dialer poll resets the count
                    // to 0.
                    if (!fgPkgName.equals(launcherPackage)) {
                        /* If other package in foreground 5 times in a row, then remove view. */
                        count++;
                        if (count > 5) {
                            Logger.debug(logTag, "LockScreen tryAddView");
                            LockPhoneThread.lockScreenShown = false;
                            count = 0;
                            running = false;
                        }
                    } else {
                        count = 0;
                    }
                }
                return null;
            }
            @Override
            protected Void doInBackground(Void... params) {
                return watchLauncherInForeground(params);
            }
        };
        watchTask.execute();
    }

    /**
     * Sets the shown flag, waits 2000 ms for the call screen to appear, then polls the top task
     * every 100 ms.
     */
    private void hideUiForPhoneCall() {
        LockPhoneThread.lockScreenShown = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Logger.debug(logTag, "hideUIForPhoneCall");
                boolean running = true;
                boolean isPhone = true;
                ActivityManager activityManager = (ActivityManager)
                        getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                String fgPkgName;
                do {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    // Only the top task is asked for; any top package other than com.android.phone
                    // clears the flag and ends the loop.
                    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                    for (ActivityManager.RunningTaskInfo task : tasks) {
                        fgPkgName = task.topActivity.getPackageName();
                        Logger.debug(logTag, "Checking call: " + fgPkgName);
                        if (!fgPkgName.equals("com.android.phone")) {
                            /* Other app move to foreground */
                            LockPhoneThread.lockScreenShown = false;
                            isPhone = false;
                            break;
                        }
                    }
                } while (running && (callState != CallState.Idle && isPhone));
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity");
        // Must be requested before setContentView adds content to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState, true);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lockscreen);
        disableSelfProtectionTemp();
        getSupportActionBar().hide();
        networkJobManager = NetworkJobManager.getInstance(this);

        // initViews reads networkJobManager's singleton itself, but the unlock listener uses the
        // field set just above.
        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.succ");
        intentFilter.addAction("com.pelsavio.tmmssuite.RetrieveSuperKeyRequest.erro");

        // The category filter matches only broadcasts tagged with this package name.
        intentFilter.addCategory(getPackageName());
        ActivityUtil.registerReceiver(this, superKeyReceiver, intentFilter);

        lastSuperKeyRequestTime = 0;
        // A password sync starts when Google services are missing, or when both C2DM and GCM
        // registration are still needed.
        if (!GoogleServicesHelper.hasGoogleServices(getApplicationContext())
                || (networkJobManager.isNeedToRegisterC2DM()
                    && networkJobManager.isNeedToRegisterGCM())) {
            networkJobManager.startSyncPasword(true);
        }

        // Turns Wi-Fi on if it is off, without asking.
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
        }

        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The listener registered here is removed in onDestroy with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        Intent emergencyCallIntent = new Intent("com.android.phone.EmergencyDialer.DIAL");
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(emergencyCallIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // The package that resolves the emergency dialer intent becomes launcherPackage for the
        // emergency watcher; if none resolves, it stays null.
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            launcherPackage = resolveInfo.activityInfo.packageName;
        }
    }

    @Override
    public void onDestroy() {
        // Unregister failures are only logged, so the rest of the teardown still runs.
        try {
            ActivityUtil.unregisterReceiver(this, superKeyReceiver);
        } catch (Exception e) {
            Logger.debug(logTag, "In LockScreenActivity onDestory, unRegisterSendSecurityKeyCallback failed");
            e.printStackTrace();
        }

        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // Clears the upload callback so a late result does not reach this destroyed screen.
        LogCollectionCallbackReceiver.setCallbackHandler(null);

        // The simple name matches only for a subclass named TmmsSuiteComMainEntry, and then only a
        // log line is written.
        if (this.getClass().getSimpleName().equals("TmmsSuiteComMainEntry")) {
            Logger.debug(logTag, "In LockScreenActivity onDestory, set sessionNeeded to true");
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Records lifecycle times for Firebase Performance start tracing before the superclass
        // runs.
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity");
        super.onStart();
    }

}
