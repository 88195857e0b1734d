/*
 * Builds the settings screen and keeps it current. onCreate inflates the preference hierarchy.
 * initPreferences caches the categories and rows and runs the refresh methods, which add, remove,
 * retitle or re-summarize rows from the login and license state in NetworkJobManager; onResume
 * runs most of them again. setupListeners attaches click and change handlers that mostly start
 * other activities or write AppPrefs values. Debug-log collection is driven by broadcasts and the
 * static collectingLog flag, and its outcomes come back on callbackHandler. Login from the account
 * row either opens Login directly or first queries stored credentials, whose answer arrives on
 * resultReceiver.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.ChatSupportActivity;
import com.pelsavio.tmmssuite.HelpActivity;
import com.pelsavio.tmmssuite.PlaceholderUtils;
import com.pelsavio.tmmssuite.consumer.MpaFeedbackManager;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antispam.BWListActivity;
import com.pelsavio.tmmssuite.consumer.antispam.BlacklistManager;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.settings.ui.SecondEmailSetupActivity;
import com.pelsavio.tmmssuite.consumer.uninstall.Uninstall;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.sso.SsoTokenStore;
import com.pelsavio.tmmssuite.supporttool.device.DeviceInfoCollector;
import com.pelsavio.tmmssuite.supporttool.util.FileUtil;
import com.pelsavio.tmmssuite.supporttool.logstore.LogHistoryStore;
import com.pelsavio.tmmssuite.supporttool.receiver.LogCollectionCallbackReceiver;
import com.pelsavio.tmmssuite.supporttool.ui.LogHistoryActivity;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.BaseSherlockPreferenceActivity;
import com.pelsavio.tmmssuite.tracker.LicenseTracker;
import com.pelsavio.tmmssuite.tracker.TrackingIdHolder;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.LogTags;
import com.pelsavio.tmmssuite.util.OngoingNotification;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.ProgressUtil;
import com.pelsavio.tmmssuite.util.UrlProvider;
import com.pelsavio.tmmssuite.util.VerticalImageSpan;
import com.pelsavio.uicomponent.AlertDialog2;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Uses the android.preference API and the managed-dialog calls showDialog, dismissDialog and
 * removeDialog with numeric ids. The ids used here are 1010, 1011, 1012 and 1016, and
 * onCreateDialog builds all four.
 */
public class SettingsActivity extends BaseSherlockPreferenceActivity {
    final private static String logTag = LogTags.makeTag(SettingsActivity.class);
    /**
     * refreshAk compares the latest activate code against this value and removes the code row when
     * the two are equal.
     */
    final String noValue = "";
    /**
     * showTokenDialog stores the upload token under this key and onCreateDialog case 1011 reads it
     * back, so both sides must use this same field.
     */
    private final String tokenBundleKey = "token";
    /**
     * Request code for the PasswordCheckActivity that the sign-out row starts. onActivityResult
     * checks it together with result code 100 before clearing app data.
     */
    private final int passwordRequestCode = 2001;
    /**
     * Set from AntiSpamEnv.isCessp in initPreferences only. refreshBuyRenew, refreshNextPayment,
     * refreshAk and refreshPackageExpireInfo branch on it, and onResume does not recompute it.
     */
    boolean isIsp;
    PreferenceCategory accountCategory;
    PreferenceCategory applicationCategory;
    PreferenceCategory helpCategory;

    /**
     * Row objects cached once in initPreferences. The fields keep the objects after
     * removePreference, so the refresh methods can add the same object back later.
     */
    Preference signOutPreference;
    Preference licenseTransferPreference;
    Preference packagePreference;
    Preference akPreference;
    Preference callBlockListPreference;
    private NetworkJobManager jobManager;
    /**
     * True from the moment startLoginFlow sends a credential query until a success or error
     * broadcast arrives. The error branch of resultReceiver acts only while this is set.
     */
    private boolean queryingCredential = false;
    /**
     * Static, so its value outlives a single instance, and setCollectingLog lets code outside an
     * instance change it. It decides whether a click on the send-log row starts or stops
     * collection, and which title refreshCollectLogUi shows.
     */
    private static boolean collectingLog = false;

    /**
     * Copy of the open count stored in AppPrefs. refreshChatSupportHint reads it, increments it
     * and saves it back.
     */
    private int chatSupportHintCount;

    /**
     * Public static. While it is true, refreshBuyRenew leaves the general title and summary of the
     * buy/renew row unchanged, but the row can still be removed and the ISP branch still retitles
     * it.
     */
    public static boolean buyRenewDisabled = false;
    /**
     * Assigned when dialog 1010 is built, from the inflated send_log_dialog layout.
     */
    private ProgressBar sendingBar;

    String latestActivateCode;
    /**
     * Set in initPreferences when the chat row is removed. setupListeners and
     * refreshChatSupportHint then skip the row, because findPreference would no longer return it
     * and their casts and calls would fail on null.
     */
    boolean chatSupportRemoved = false;

    /**
     * Snapshot from jobManager.getLicenseStatus, taken in initPreferences and again at the start
     * of the onResume refresh run. refreshNextPayment and refreshPackageExpireInfo read its
     * bizType, so it must be set before they run.
     */
    private NetworkJobManager.LicenseInformation licenseStatus = null;

    /**
     * Receives log-collection outcomes; onCreate gives it to LogCollectionCallbackReceiver and
     * onDestroy takes it back. Handler() with no Looper binds to the thread that creates it, here
     * the UI thread, so the toasts and dialogs below run directly.
     */
    Handler callbackHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Each case first calls extractResult, which also closes the sending dialog 1010. Only
            // case 36865 uses the returned value. Case 36869 shows the network-error text and the
            // other remaining cases show the generic error text.
            switch (msg.what) {
            case 36864:
                extractResult(msg, "CALLBACK_BUNDLE_RESULT_KEY");
                Toast.makeText(SettingsActivity.this, getString(R.string.normal_error), Toast.LENGTH_LONG).show();
                break;

            case 36865:
                String token = extractResult(msg, "CALLBACK_BUNDLE_TOKEN_KEY");

                // The token is saved to LogHistoryStore with the current time in milliseconds
                // before any dialog is considered, so it is kept even when no dialog is shown.
                long createdTime = (new Date()).getTime();
                long rowId = LogHistoryStore.getInstance(SettingsActivity.this).insertLog(token, createdTime);
                Logger.debug(logTag, "Add log hostory row:" + rowId + "," + token + "," + createdTime);
                // The token dialog appears only when getDelegate finds this screen on top of the
                // task; otherwise only the stored row and the debug log remain.
                if(getDelegate()){
                    showTokenDialog(token);
                }
                break;

            case 36866:
                extractResult(msg, "CALLBACK_BUNDLE_RESULT_KEY");
                Toast.makeText(SettingsActivity.this, getString(R.string.normal_error), Toast.LENGTH_LONG).show();
                break;

            case 36867:
                extractResult(msg, "CALLBACK_BUNDLE_RESULT_KEY");
                Toast.makeText(SettingsActivity.this, getString(R.string.normal_error), Toast.LENGTH_LONG).show();
                break;

            case 36868:
                extractResult(msg, "CALLBACK_BUNDLE_RESULT_KEY");
                Toast.makeText(SettingsActivity.this, getString(R.string.normal_error), Toast.LENGTH_LONG).show();
                break;

            case 36869:
                extractResult(msg, "CALLBACK_BUNDLE_RESULT_KEY");
                Toast.makeText(SettingsActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                break;
            }
        }
    };

    /**
     * Clears the flag before broadcasting the stop action with TCODE_KEY set to "General".
     * refreshCollectLogUi reads the flag, so callers refresh the row after calling this.
     */
    private void stopLogCollect() {
        collectingLog = false;
        Intent b = new Intent("com.pelsavio.tmmssuite.supporttool.STOP_LOG_COLLECT_TASK");
        b.putExtra(DeviceInfoCollector.TCODE_KEY, "General");
        sendBroadcast(b);
    }

    /**
     * Broadcasts the upload action with the same "General" tag. Dialog 1012's OK button calls it
     * right after showing the sending dialog 1010, which extractResult closes once a callback
     * arrives.
     */
    private void sendFileToCtis() {
        Intent b = new Intent("com.pelsavio.tmmssuite.supporttool.SEND_FILE_TO_CTIS_TASK");
        b.putExtra(DeviceInfoCollector.TCODE_KEY, "General");
        sendBroadcast(b);
    }

    /**
     * Closes dialog 1010 first. dismissDialog throws when no dialog with that id has been created,
     * and that exception is swallowed here. The method returns the String stored under key in the
     * message data, returns "" when msg is null, and returns null when the bundle has no such key.
     */
    private String extractResult(Message msg, String key) {
        try {
            this.dismissDialog(1010);
        } catch (Exception e) {
        }

        String result = "";
        if (msg != null) {
            result = (String) msg.getData().get(key);
            if (result != null && !result.equals("")) {
                Logger.debug(logTag, "get result is: " + result);
            }
        }

        return result;
    }

    /**
     * Any exception while building or showing the dialog is printed and dropped. The token was
     * already stored in LogHistoryStore before this runs.
     */
    private void showTokenDialog(String token) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(tokenBundleKey, token);
            removeDialog(1011);
            showDialog(1011, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the static flag for every instance. The send-log row shows the new state the next
     * time refreshCollectLogUi runs, for example in onResume.
     */
    public static void setCollectingLog(boolean collectingLog) {
        SettingsActivity.collectingLog = collectingLog;
    }

    /**
     * Must run after addPreferencesFromResource, because every lookup here reads that hierarchy; a
     * missing category key would make the later findPreference calls throw a NullPointerException.
     * jobManager and licenseStatus are assigned before the refresh calls because those calls read
     * them.
     */
    private void initPreferences() {
        jobManager = NetworkJobManager.getInstance(this);
        accountCategory = (PreferenceCategory) findPreference("category_account");
        applicationCategory = (PreferenceCategory) findPreference("category_application");
        helpCategory = (PreferenceCategory) findPreference("category_help");
        signOutPreference = (Preference) accountCategory.findPreference("signout_preference");
        licenseTransferPreference = (Preference) accountCategory.findPreference("license_transfer_preference");
        packagePreference = (Preference) accountCategory.findPreference("license_package_preference");
        akPreference = (Preference) accountCategory.findPreference("ak_preference");
        callBlockListPreference = (Preference) helpCategory.findPreference("call_block_list_preference");

        licenseStatus = jobManager.getLicenseStatus();
        isIsp = AntiSpamEnv.isCessp();
        refreshAccountTitle();
        refreshAccount();
        refreshBuyRenew();
        refreshTransferLicenseUi();
        refreshNextPayment();
        refreshSignOutUi();
        refreshPackageExpireInfo();
        refreshAk();
        refreshMyAccount();

        // The trusted-address row is removed only while signed out. Only this method changes that
        // row, so a removal lasts for the life of this activity instance.
        Preference prefTrustedAddress = (Preference) applicationCategory.findPreference("set_trusted_address_preference");
        if ((!jobManager.isLogin())&&(prefTrustedAddress!= null)) {
            applicationCategory.removePreference(prefTrustedAddress);
        }
        // Both checkboxes take their state from AppPrefs here, and the change listeners in
        // setupListeners write new values back.
        CheckBoxPreference prefIcon = (CheckBoxPreference) findPreference("icon_preference");
        prefIcon.setChecked(AppPrefs.shouldShowTball());
        CheckBoxPreference prefImprove = (CheckBoxPreference) findPreference("help_improve_tmms_preference");
        prefImprove.setChecked(AppPrefs.isHelpImproveTmms());

        refreshCollectLogUi();

        refreshCallBlockList();

        // The chat row is removed when the A/B flag turns chat support off, or when ActivityUtil
        // reports it unavailable on a build that is neither the CN build nor CESSP. Example: flag
        // on, unavailable, CN build → the row is kept.
        Preference chatSupport = (Preference) helpCategory.findPreference("chat_support_preference");
        if (!AbTestConfig.isChatSupportEnabled() || (!ActivityUtil.isChatSupportAvailable(this) && !AntiSpamEnv.isCnBuild() && !AntiSpamEnv.isCessp())) {
            chatSupportRemoved = true;
            helpCategory.removePreference(chatSupport);
        }
    }

    private void refreshAccountTitle() {
        Logger.debug(logTag, "refreshAccountCategoryTitle");
        // Sets the same string resource whatever the login or license state is.
        accountCategory.setTitle(R.string.preference_category_account_subscription);
    }

    /**
     * Acts only on a row that accountCategory still holds. If the row has been removed, the lookup
     * returns null and nothing happens.
     */
    private void refreshMyAccount() {
        Logger.debug(logTag, "refreshCheckAccount");
        Preference prefMyAccount = (Preference) accountCategory.findPreference("myaccount_preference");
        if (prefMyAccount != null) {
            accountCategory.addPreference(prefMyAccount);
        }
        return;
    }

    /**
     * Shows the row only when bizType is "F" and auto-renew is on. The second check then removes
     * it again on ISP builds with auto-renew, so the ISP case takes precedence. Example: "F",
     * auto-renew, isIsp → the row is added and then removed. The lookup goes through
     * accountCategory, so a removed row is not found on later calls.
     */
    private void refreshNextPayment() {
        Logger.debug(logTag, "refreshNextPayment");
        Preference prefNextPayment = (Preference) accountCategory.findPreference("next_payment_preference");
        if (prefNextPayment != null) {
            if (licenseStatus.bizType.equals("F") && NetworkJobManager.getInstance(this).isAutoRenew()) {
                accountCategory.addPreference(prefNextPayment);
            } else {
                accountCategory.removePreference(prefNextPayment);
            }
            if (isIsp && NetworkJobManager.getInstance(this).isAutoRenew()) {
                accountCategory.removePreference(prefNextPayment);
            }
        }
        return;
    }

    /**
     * Reads the block list off the UI thread, then removes or restores the call-block row on the
     * UI thread.
     */
    private void refreshCallBlockList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean hasEntries = BlacklistManager.hasEntries();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!hasEntries) {
                            helpCategory.removePreference(callBlockListPreference);
                        } else if (null == helpCategory.findPreference("call_block_list_preference")) {
                            helpCategory.addPreference(callBlockListPreference);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The outer test holds unless auto-renew is on and the license has not expired. In that case
     * the row gets a summary naming renew for a full license and buy otherwise, and a title chosen
     * by trial state. Example: no auto-renew, trial, non-ISP → title buy_activite and a summary
     * built with buy_now_l.
     */
    private void refreshBuyRenew() {
        Logger.debug(logTag, "refreshBuyRenewPreference");
        Preference prefBuyRenew = (Preference) accountCategory.findPreference("buy_renew_preference");
        if (prefBuyRenew != null) {

            if (!(NetworkJobManager.getInstance(this).isAutoRenew() && !LicenseManager.isExpired(this))) {

                if (!buyRenewDisabled) {
                    String linkString = getString(LicenseManager.isFullLicense(jobManager) ?
                            R.string.renew_now_l : R.string.buy_now_l);
                    prefBuyRenew.setSummary(AntiSpamEnv.isCessp() ?
                            getString(R.string.preference_extend_protection_discription4cessp) :
                            String.format(getString(R.string.preference_extend_protection_discription), linkString));
                    if (NetworkJobManager.getInstance(this).isTrial()) {
                        prefBuyRenew.setTitle(isIsp ? R.string.activate : R.string.buy_activite);
                    } else {
                        prefBuyRenew.setTitle(R.string.renew_activite);
                    }
                }
            } else if (prefBuyRenew != null) {
                accountCategory.removePreference(prefBuyRenew);
            }
            // The ISP branch runs after the general one and overrides its result. The row is
            // re-added first, then removed again when signed in with auto-renew, or otherwise
            // given the activate title and the use_activate_code summary. Example: ISP build,
            // signed out → the row is shown with the activate texts.
            if (isIsp) {
                Logger.debug(logTag, "ISPVersion: login?" + jobManager.isLogin() + " autoRenew?"
                        + jobManager.isAutoRenew());
                accountCategory.addPreference(prefBuyRenew);
                if (jobManager.isLogin() && jobManager.isAutoRenew()) {
                    if (prefBuyRenew != null) {
                        accountCategory.removePreference(prefBuyRenew);
                    }
                } else {
                    if (prefBuyRenew != null) {
                        prefBuyRenew.setTitle(getString(R.string.activate));
                        prefBuyRenew.setSummary(getString(R.string.use_activate_code));
                    }
                }
            }
        }
        return;
    }

    /**
     * The account row must exist in accountCategory, since it is used without a null check. Signed
     * in, the summary is the account from jobManager; signed out, the row shows a setup prompt.
     */
    private void refreshAccount() {
        Logger.debug(logTag, "refreshAccountPreference");
        Preference prefAccount = (Preference) accountCategory.findPreference("account_preference");
        if (jobManager.isLogin()) {
            prefAccount.setTitle(R.string.preference_account_title);
            prefAccount.setSummary(jobManager.getAccount());
            Logger.debug(logTag, "has login, refresh signPreference");
        } else {
            prefAccount.setTitle(R.string.setup_account);
            prefAccount.setSummary(R.string.setup_account_desc);
            Logger.debug(logTag, "no login or has signed out, refresh signPreference");
        }
        return;
    }

    /**
     * Reloads the latest code on every call. If the code equals noValue, the row is removed.
     * Otherwise the code becomes the summary, and the title is chosen by the ISP build first, then
     * by ActivateCodeType GK or AK. With any other code type the row keeps the title it already
     * had.
     */
    private void refreshAk() {
        Logger.debug(logTag, "refreshAKAccount");

        latestActivateCode = jobManager.getLatestAK();
        Logger.debug(logTag, "AK loaded");

        if (akPreference != null) {
            if (noValue.equals(latestActivateCode)) {
                Logger.debug(logTag, "no AK, remove akPreference");
                accountCategory.removePreference(akPreference);
            } else {
                Logger.debug(logTag, "has AK, add akPreference");
                akPreference.setSummary(latestActivateCode);
                if (isIsp) {
                    akPreference.setTitle(getString(R.string.preference_ak_title));
                } else if (jobManager.getActivateCodeType() == NetworkJobManager.ActivateCodeType.GK) {
                    Logger.debug(logTag, "is GK, show Serial Number");
                    akPreference.setTitle(getString(R.string.preference_ak_titanium_title));
                } else if (jobManager.getActivateCodeType() == NetworkJobManager.ActivateCodeType.AK) {
                    Logger.debug(logTag, "is AK, show Activiate Code");
                    akPreference.setTitle(getString(R.string.preference_ak_title));
                }
            }
        }

        return;
    }

    /**
     * Reads back the value the icon checkbox listener has just stored. When on, it calls
     * trySetNotification with the arguments 0 and "tball"; when off, it calls refreshNotification
     * instead.
     */
    private void applyIconSetting() {
        if (AppPrefs.shouldShowTball()) {
            OngoingNotification.trySetNotification(getApplicationContext(), 0, "tball");
        } else {
            OngoingNotification.refreshNotification(getApplicationContext());
        }
    }

    /**
     * One receiver serves both registrations made in registerResultReceiver. fromPage is 0 when
     * the intent has no extras. A login or account-creation success closes this screen unless it
     * carries from_page 114.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(logTag, "receive action " + intent.getAction());
            String action = intent.getAction();
            int fromPage = 0;
            Bundle fromPageBundle = intent.getExtras();
            if (fromPageBundle != null) {
                fromPage = fromPageBundle.getInt("from_page", 0);
            }
            if (action.equals("com.tmmssuite.consumer.login.success") && (fromPage != 114)) {
                SettingsActivity.this.finish();
            } else if (action.equals("com.tmmssuite.consumer.createaccount.success")
                    && (fromPage != 114)) {
                SettingsActivity.this.finish();
            } else if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromSettings.succ")) {
                queryingCredential = false;
                JobResult result = JobResult.getJobResult(intent.getExtras());
                if (result != null) {
                    String ssoList = (String) result.result;
                    Logger.debug(logTag, "SSOList received");

                    try {
                        JSONArray array = new JSONArray(ssoList);
                        if (array.length() > 0) {
                            AppPrefs.setCredentialList(ssoList);
                            ProgressUtil.dismiss();
                            openSsoLogin();
                            // Returning here skips the fallback below, so only one of the two
                            // login screens opens.
                            return;
                        }
                    } catch (JSONException e) {
                        Log.d(logTag, "server returned wrong json format");
                    }
                    ProgressUtil.dismiss();
                    openLogin();
                }
            } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")
                    && queryingCredential) {
                queryingCredential = false;
                ProgressUtil.dismiss();
                openLogin();
            }
        }
    };

    /**
     * jobFilter copies the two success actions and the package category from intentFilter, then
     * adds the two job actions. ActivityUtil registers it, while the context registers the plain
     * filter, so the same receiver object is registered twice.
     */
    private void registerResultReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tmmssuite.consumer.createaccount.success");
        intentFilter.addAction("com.tmmssuite.consumer.login.success");
        intentFilter.addCategory(getPackageName());
        IntentFilter jobFilter = new IntentFilter(intentFilter);
        jobFilter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromSettings.succ");
        jobFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
        ActivityUtil.registerReceiver(this, resultReceiver, jobFilter);
        // The two success actions are sent on the context, the job results locally.
        registerReceiver(resultReceiver, intentFilter);
    }

    /**
     * Undoes both registrations inside one try. unregisterReceiver throws when the receiver is not
     * registered; an exception ends the block and is dropped.
     */
    private void unregisterResultReceiver() {
        try {
            ActivityUtil.unregisterReceiver(this, resultReceiver);
            unregisterReceiver(resultReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Called from setupListeners and again on every onResume. Each call replaces the row's single
     * click listener. A click acts only while signed out: it records "fromFirstTimeTip" when
     * TrackingIdHolder.registered is set and "fromSetting" otherwise, then starts the login flow.
     */
    private void setupAccountClick() {
        Preference prefAccount;

        prefAccount = findPreference("account_preference");

        if (prefAccount == null) {
            Logger.debug(logTag, "prefAccount == null");
        }

        if (prefAccount != null) {
            prefAccount.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Reads the login state at click time, so a sign-in completed elsewhere makes
                    // later clicks do nothing.
                    NetworkJobManager jobManager = NetworkJobManager.getInstance(SettingsActivity.this);
                    if (!jobManager.isLogin()) {
                        if (TrackingIdHolder.registered) {
                            TrackingIdHolder.startTracking(getApplicationContext(),
                                    "fromFirstTimeTip");
                        } else {
                            TrackingIdHolder.startTracking(getApplicationContext(),
                                    "fromSetting");
                        }

                        startLoginFlow();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * With no network, dialog 1016 is shown. Otherwise a stored client token other than "" starts
     * a credential query with a progress indicator, and its answer comes back on resultReceiver
     * under the action passed here; a token equal to "" goes straight to Login. getClientToken's
     * result is dereferenced, so it must not be null.
     */
    private void startLoginFlow() {
        if (!ActivityUtil.isNetworkAvailable(this)) {
            showDialog(1016);
        } else {
            String clientToken = SsoTokenStore.getClientToken(getApplicationContext());
            if (!clientToken.equals("")) {
                ProgressUtil.show(this);
                queryingCredential = true;
                this.jobManager.startQueryCredentialWithClientToken(clientToken,
                        "com.pelsavio.tmmssuite.QueryCredentialFromSettings.succ");
            } else {
                openLogin();
            }
        }
    }

    /**
     * Passes from_page 105, the same value openSsoLogin uses.
     */
    private void openLogin() {
        Intent intent = new Intent(this, Login.class);
        intent.putExtra("from_page", 105);
        startActivity(intent);
    }

    private void openSsoLogin() {
        Intent intent = new Intent(this, SsoLoginActivity.class);
        intent.putExtra("from_page", 105);
        startActivity(intent);
    }

    /**
     * Runs once, from onCreate after initPreferences, so rows removed there are not found here and
     * get no listener. The icon, improve, about, uninstall, notification, help-center, send-log
     * and log-history rows are used without null checks and must exist in the XML.
     */
    private void setupListeners() {
        setupAccountClick();

        CheckBoxPreference prefIcon = (CheckBoxPreference) findPreference("icon_preference");
        prefIcon.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((Boolean) newValue) {
                }
                // Stores the value before calling applyIconSetting, which reads it back from
                // AppPrefs. Returning true lets the checkbox keep its new state.
                AppPrefs.setShowTball((Boolean) newValue);
                applyIconSetting();
                return true;
            }
        });

        // The cast requires the XML to declare this row as ImproveCheckboxPreference. The CN and
        // CESSP-CN builds get an HTML-rendered summary with their own help-improve URL; other
        // builds format the same string with "" as the argument.
        ImproveCheckboxPreference prefImprove = (ImproveCheckboxPreference) findPreference("help_improve_tmms_preference");
        if (AntiSpamEnv.isCnBuild()) {
            prefImprove.setSummaryText(Html
                    .fromHtml(getString(R.string.preference_help_improve_discription, UrlProvider.getHelpImproveUrl(this))));
        }else if(AntiSpamEnv.isCesspCnBuild()){
            prefImprove.setSummaryText(Html
                    .fromHtml(getString(R.string.preference_help_improve_discription, UrlProvider.getCesspHelpImproveUrl(this))));
        } else {
            prefImprove.setSummaryText(getString(R.string.preference_help_improve_discription, ""));
        }
        prefImprove.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // One toggle drives three switches together: MpaFeedbackManager, analytics
                // collection and PlaceholderUtils. All of them follow the stored value.
                AppPrefs.setHelpImproveTmms((Boolean) newValue);
                if ((Boolean) newValue) {
                    MpaFeedbackManager.startMpa(getApplicationContext());
                    AnalyticsTracker.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(true);
                    PlaceholderUtils.configure(true);
                } else {
                    MpaFeedbackManager.stopMpa(getApplicationContext());
                    AnalyticsTracker.getInstance(getApplicationContext()).setAnalyticsCollectionEnabled(false);
                    PlaceholderUtils.configure(false);
                }
                return true;
            }
        });

        // Found only if refreshNextPayment kept the row during initPreferences. A click opens the
        // ServiceUtil account URL with ACTION_VIEW.
        Preference prefNextPayment = findPreference("next_payment_preference");
        if (prefNextPayment != null) {
            prefNextPayment.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceUtil.getMyAccountUrl(SettingsActivity.this)));
                    startActivity(it);
                    return true;
                }
            });
        }

        // Sign-out goes through PasswordCheckActivity with the extra uninstall set to 3 and waits
        // for its result. onActivityResult clears app data only when that activity returns 100.
        if (signOutPreference != null) {
            signOutPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SettingsActivity.this, PasswordCheckActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("uninstall", 3);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, passwordRequestCode);
                    return true;
                }
            });
        }

        // Checks connectivity through ConnectivityManager at click time. When there is no active
        // network, or it is neither connected nor connecting, dialog 1016 is shown instead of
        // TransferLicense.
        if (licenseTransferPreference != null) {
            licenseTransferPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
                    if ((activeInfo == null) || (!activeInfo.isConnectedOrConnecting())) {
                        showDialog(1016);
                    } else {
                        Intent i = new Intent(SettingsActivity.this, TransferLicense.class);
                        startActivity(i);
                    }
                    return true;
                }
            });
        }

        Preference prefAbout = findPreference("about_preference");
        prefAbout.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingsActivity.this, AboutPageActivity.class);
                startActivity(intent);
                return true;
            }
        });

        // The URL is read once, when the listeners are set up, not at click time. Html.fromHtml
        // turns HTML entities into plain characters before parsing, so "&amp;" becomes "&".
        final String accountUrl = ServiceUtil.getMyAccountUrl(this);
        Preference prefMyAccount = findPreference("myaccount_preference");
        if (prefMyAccount != null) {
            prefMyAccount.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(Html.fromHtml(accountUrl).toString()));
                    it.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(it);
                    return true;
                }
            });
        }

        // Records "fromSetting", then picks the target: InputAKActivity on CESSP builds,
        // PremiumFeaturesPurchaseActivity while AbTestConfig reports free trial, and
        // ExtendProtection otherwise.
        Preference prefBuyRenew = findPreference("buy_renew_preference");
        if (prefBuyRenew != null) {
            prefBuyRenew.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    LicenseTracker.recordLicenseEvent(getApplicationContext(),
                            "fromSetting");

                    Intent i = new Intent(SettingsActivity.this,
                            AntiSpamEnv.isCessp() ? InputAKActivity.class :
                            AbTestConfig.isInFreeTrial(SettingsActivity.this) ?
                                    PremiumFeaturesPurchaseActivity.class :
                                    ExtendProtection.class);
                    startActivity(i);
                    return true;
                }
            });
        }

        Preference prefUninstall = findPreference("uninstall_preference");
        prefUninstall.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingsActivity.this, Uninstall.class);
                startActivity(intent);
                return true;
            }
        });

        Preference prefNotification = findPreference("notification_preference");
        prefNotification.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingsActivity.this, NotificationSettingsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        Preference prefTrustedAddress = findPreference("set_trusted_address_preference");
        if (prefTrustedAddress != null) {
            prefTrustedAddress.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(SettingsActivity.this, SecondEmailSetupActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        Preference prefHelpCenter = findPreference("help_center_preference");
        // Returns false, so after HelpActivity starts, the framework may go on to any Intent
        // declared on this row in the XML.
        prefHelpCenter.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingsActivity.this, HelpActivity.class);
                startActivity(intent);
                return false;
            }
        });

        if (!chatSupportRemoved) {
            Preference prefChatSupport = findPreference("chat_support_preference");
            // Writing 3 reaches the limit checked in refreshChatSupportHint, so the alert dot is
            // no longer drawn on later resumes.
            prefChatSupport.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // stop counting when user click into chat support screen
                    AppPrefs.setOpenChatSupportTimes(3);
                    Intent intent = new Intent(SettingsActivity.this, ChatSupportActivity.class);
                    startActivity(intent);
                    return true;
                }
            });
        }

        Preference prefSendLog = findPreference("send_log_preference");
        // While collecting, a click stops collection, calls setMinLevelOrdinal(3) and shows dialog
        // 1012 to offer the upload. Otherwise the storage permission decides the path. Never
        // marked enabled in AppPrefs and not granted → system request 101, answered in
        // onRequestPermissionsResult. Marked enabled but not granted → AllowPermissionsActivity.
        // Granted → collection starts.
        prefSendLog.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                if (collectingLog) {
                    stopLogCollect();
                    Logger.setMinLevelOrdinal(3);
                    showDialog(1012, null);
                    refreshCollectLogUi();
                } else {
                    if (!AppPrefs.isPermissionEnabled(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            !PermissionUtil.hasPermission(SettingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Logger.debug(logTag, "Need show dialog");
                        PermissionUtil.requestPermissions(SettingsActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    } else if (AppPrefs.isPermissionEnabled(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && !PermissionUtil.hasPermission(SettingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Logger.debug(logTag, "Go to app info");
                        Intent intent = new Intent(SettingsActivity.this, AllowPermissionsActivity.class);
                        intent.putExtra("is_source","from_collect_log");
                        startActivity(intent);
                    } else {
                        // Compares the fixed ordinal 3 with the ordinal of LogLevel.i and sets the
                        // minimum level to i only when 3 is larger.
                        if (3 > Logger.LogLevel.i.ordinal()) {
                            Logger.setMinLevel(Logger.LogLevel.i);
                        }
                        startLogCollect();
                        Toast.makeText(SettingsActivity.this, R.string.start_collect_debug_log_prompt, Toast.LENGTH_LONG).show();
                        refreshCollectLogUi();
                    }
                }
                return true;
            }
        });

        Preference prefDiagnosticLogHistory = findPreference("diagnostic_log_history_preference");
        prefDiagnosticLogHistory.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                intent.setClass(SettingsActivity.this, LogHistoryActivity.class);
                startActivity(intent);
                return true;
            }
        });

        // The removal in refreshCallBlockList is posted to the UI thread and cannot run while
        // onCreate is still executing, so this lookup finds the row. The listener stays on the
        // cached object through later remove and add cycles.
        Preference prefCallBlockList = findPreference("call_block_list_preference");
        if (null != prefCallBlockList) {
            prefCallBlockList.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Bundle bundle = new Bundle();
                    Intent i = new Intent(SettingsActivity.this, BWListActivity.class);
                    bundle.putInt("call_text_block", 100);
                    bundle.putInt("block_list_type", 201);
                    i.putExtras(bundle);
                    startActivity(i);
                    return true;
                }
            });
        }
    }

    /**
     * Called on every onResume. While the stored count is below 3 (0, 1 or 2), the count is
     * incremented and saved and the title gets an alert dot; from 3 on, the plain title is shown.
     * Example: stored 2 → saved as 3, the dot shows this time and the plain title shows next time.
     */
    private void refreshChatSupportHint() {
        if (!chatSupportRemoved) {
            MultiLineTitlePreference prefChatSupport = (MultiLineTitlePreference) findPreference("chat_support_preference");
            chatSupportHintCount = AppPrefs.getOpenChatSupportTimes();
            if (chatSupportHintCount < 3) {
                chatSupportHintCount++;
                AppPrefs.setOpenChatSupportTimes(chatSupportHintCount);
                // highlight chat support menu if user only access back settings
                // and never open chat support
                String title = getResources().getString(R.string.chat_support) + " *";
                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                spannableString.append(title);

                // The span covers only the trailing "*", which the drawable replaces. If the
                // resource text has 12 characters, the title has 14 and the span runs from index
                // 13 to 14.
                int endLen = title.length();
                int startLen = endLen - 1;
                Drawable d = getResources().getDrawable(R.drawable.ico_alert_dot);
                // A drawable's bounds start empty, and an ImageSpan draws within them, so without
                // setBounds nothing visible would be drawn.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                spannableString.setSpan(new VerticalImageSpan(d, ImageSpan.ALIGN_BASELINE), startLen, endLen,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                prefChatSupport.setTitle(spannableString);
            } else {
                prefChatSupport.setTitle(R.string.chat_support);
            }
        }
    }

    /**
     * Handles three states. Collecting → stop-and-upload title, with the summary left as it was.
     * Storage marked enabled in AppPrefs but not granted → start title with a warning icon over
     * the trailing "*" and a tip to allow storage. Otherwise → plain start title and description.
     */
    private void refreshCollectLogUi() {
        Logger.debug(logTag, "refreshUI4CollectLog");

        MultiLineTitlePreference prefSendLog = (MultiLineTitlePreference) findPreference("send_log_preference");
        if (collectingLog) {
            prefSendLog.setTitle(R.string.stop_and_upload_log);
        } else if (AppPrefs.isPermissionEnabled(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !PermissionUtil.hasPermission(SettingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String title = getResources().getString(R.string.start_collect_log) + " *";
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(title);

            int endLen = title.length();
            int startLen = endLen - 1;
            Drawable d = getResources().getDrawable(R.drawable.img_status_warning);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            spannableString.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), startLen, endLen,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            prefSendLog.setTitle(spannableString);
            prefSendLog.setSummary(R.string.allow_storage_permission_tip);
        } else {
            prefSendLog.setTitle(R.string.start_collect_log);
            prefSendLog.setSummary(R.string.preference_send_log_discription);
        }
        return;
    }

    /**
     * Adds or removes the sign-out row by login state, then runs refreshAccount and
     * refreshPackageExpireInfo so both show the same login state.
     */
    private void refreshSignOutUi() {
        Logger.debug(logTag, "refreshUI4SignOut");
        if (!jobManager.isLogin()) {
            if (signOutPreference != null) {
                Logger.debug(logTag, "is not sign in, no mupPrefHelper");
                accountCategory.removePreference(signOutPreference);
            }
        } else {
            Logger.debug(logTag, "has sign in, add mupPrefHelper");
            accountCategory.addPreference(signOutPreference);
        }
        refreshAccount();
        refreshPackageExpireInfo();
        return;
    }

    /**
     * Re-adds the package row on every call and titles it with the app's package name. The summary
     * changes only when signed in, normally or with a fake account; otherwise the previous summary
     * stays. In the non-ISP case without auto-renew, bizType "T" picks the trial texts and any
     * other value the paid texts, each followed by a space and the expiry date.
     */
    private void refreshPackageExpireInfo() {
        Logger.debug(logTag, "refreshPkgExpireInfo");
        accountCategory.addPreference(packagePreference);
        packagePreference.setTitle(getPackageName());
        String expirationSummary = "";
        String expirationdate = null;
        if (jobManager.isLogin() || jobManager.isLoginWithFakeAccount()) {
            if (!isIsp) {

                if (NetworkJobManager.getInstance(this).isAutoRenew()) {
                    // Two separate tests. MONTHLY sets its text, and the later if/else-if is still
                    // evaluated; its CN branch requires SubscriptionType NONE, so it cannot
                    // override MONTHLY. A type that matches none of these cases leaves the summary
                    // unchanged.
                    if (NetworkJobManager.getInstance(this).getSubscription() == NetworkJobManager.SubscriptionType.MONTHLY) {
                        Logger.debug(logTag, "is monthly subscription");
                        packagePreference.setSummary(getString(R.string.preference_monthly_subscription));
                    }
                    if (NetworkJobManager.getInstance(this).getSubscription() == NetworkJobManager.SubscriptionType.YEARLY) {
                        Logger.debug(logTag, "is yearly subscription");
                        packagePreference.setSummary(getString(R.string.preference_yearly_subscription));
                    } else if (AntiSpamEnv.isCnBuild()
                            && jobManager.getActivateCodeType() == NetworkJobManager.ActivateCodeType.GK
                            && NetworkJobManager.getInstance(this).getSubscription() == NetworkJobManager.SubscriptionType.NONE) {
                        packagePreference.setSummary(getString(R.string.preference_yearly_subscription));
                    }
                } else {
                    if (licenseStatus.bizType.equals("T")) {
                        if (LicenseManager.isExpired(this)) {
                            Logger.debug(logTag, "is trail Expired");
                            expirationSummary = getString(R.string.preference_trail_expired);
                        } else {
                            Logger.debug(logTag, "is trail Expires");
                            expirationSummary = getString(R.string.preference_trail_expires);
                        }
                    } else {
                        if (LicenseManager.isExpired(this)) {
                            Logger.debug(logTag, "is paid Expired");
                            expirationSummary = getString(R.string.preference_paid_expired);
                        } else {
                            Logger.debug(logTag, "is paid Expires");
                            expirationSummary = getString(R.string.preference_paid_expires);
                        }
                    }
                    // DateFormat.getDateFormat follows the device's locale and date-format
                    // setting, so the same expiry date can read differently on different devices.
                    expirationdate = DateFormat.getDateFormat(this).format(
                            LicenseManager.getExpireDate(this, jobManager));
                    packagePreference.setSummary(expirationSummary + " " + expirationdate);
                    Logger.debug(logTag, "expiredate is " + expirationdate);
                }
            } else {
                // ISP builds: signed in with auto-renew shows "activated". Otherwise, signed out
                // on trial shows the expired or premium-expired text by expiry, and signed in
                // shows expired or, when not auto-renew, premium-expired. When no case sets a
                // text, for example a fake-account login not on trial, the summary is just a space
                // and the date.
                if (jobManager.isLogin() && jobManager.isAutoRenew()) {
                    packagePreference.setSummary(getString(R.string.activated));
                } else {
                    if (!jobManager.isLogin() && jobManager.isTrial()) {
                        expirationSummary = LicenseManager.isExpired(this) ? getString(R.string.preference_expired)
                                : getString(R.string.preference_premium_expired);
                    } else if (jobManager.isLogin()) {
                        if (LicenseManager.isExpired(this)) {
                            expirationSummary = getString(R.string.preference_expired);
                        } else if (!jobManager.isAutoRenew()) {
                            expirationSummary = getString(R.string.preference_premium_expired);
                        }
                    }
                    expirationdate = DateFormat.getDateFormat(this).format(
                            LicenseManager.getExpireDate(this, jobManager));
                    packagePreference.setSummary(expirationSummary + " " + expirationdate);
                    Logger.debug(logTag, "CESSP expiredate is " + expirationdate);

                }
            }
        }
        return;
    }

    /**
     * Logged at error level. The transfer row is shown only when signed in and jobManager reports
     * the license as transferable; otherwise it is removed when present.
     */
    private void refreshTransferLicenseUi() {
        Logger.error(logTag, "refreshUI4TransferLicense" + ", isTranserable: " + jobManager.isTranserable());
        if (jobManager.isLogin() && jobManager.isTranserable()) {
            Logger.debug(logTag, "license update, add licenseTransferPreference");
            accountCategory.addPreference(licenseTransferPreference);
        } else {
            Logger.debug(logTag, "license update, remove licenseTransferPreference");
            if (licenseTransferPreference != null) {
                accountCategory.removePreference(licenseTransferPreference);
            }
        }
        return;
    }

    /**
     * Sets the static flag, which refreshCollectLogUi reads, and FileUtil's own collecting flag,
     * then broadcasts the start action with the "General" tag.
     */
    private void startLogCollect() {
        collectingLog = true;
        FileUtil.setLogCollecting(true);
        Intent b = new Intent("com.pelsavio.tmmssuite.supporttool.TMMS_LOG_COLLECT_TASK");
        b.putExtra(DeviceInfoCollector.TCODE_KEY, "General");
        sendBroadcast(b);
    }

    /**
     * Returns true when the top activity of the most recent task belongs to this package and its
     * class name contains "SettingsActivity". getRunningTasks(1) returns at most one entry, and on
     * newer Android versions it reports only the caller's own tasks.
     */
    public boolean getDelegate() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (!taskList.isEmpty()) {
            ComponentName topTaskItem = taskList.get(0).topActivity;
            String taskImpPackageName = topTaskItem.getPackageName();
            String TopActivity = topTaskItem.getClassName();
            if (taskImpPackageName.equals(getPackageName()) && TopActivity.contains("SettingsActivity")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only result 100 for passwordRequestCode calls AppDataCleaner.clearAppData with true; any
     * other result leaves the data untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if ((100 == resultCode) && (requestCode == passwordRequestCode)) {
            AppDataCleaner.clearAppData(getApplicationContext(), true);
        }
    }

    /**
     * Order matters. The preference XML loads before initPreferences looks rows up, and
     * setupListeners follows initPreferences so it sees which rows were removed. The callback
     * handler and result receiver are hooked up last and released in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.pelsavio.tmmssuite.consumer.main.ui.SettingsActivity");
        super.onCreate(savedInstanceState);
        ActivityUtil.setupActivity(this);
        ActivityUtil.setupActivityStyle(this, false, 0);
        // A zero colour and a zero cache-colour hint keep the list transparent while scrolling, so
        // the drawable background stays visible.
        getListView().setBackgroundColor(0);
        getListView().setCacheColorHint(0);
        getListView().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_common_bg));
        addPreferencesFromResource(R.xml.settings_preferences);
        getSupportActionBar().setTitle(R.string.menu_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Initialized before initPreferences and setupListeners, both of which read AppPrefs.
        AppPrefs.init(this);

        initPreferences();
        setupListeners();

        LogCollectionCallbackReceiver.setCallbackHandler(callbackHandler);

        registerResultReceiver();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {

        // A progress dialog shown while the log upload runs. setCancelable(false) stops back from
        // closing it, the indeterminate bar has no progress value, and the positive button lets
        // the user close it before extractResult does.
        case 1010:
            AlertDialog2.AlertDialogBuilder sendingBuilder = new AlertDialog2.AlertDialogBuilder(
                    this);
            LayoutInflater sendingLayoutInflater = getLayoutInflater();
            View sendingView = sendingLayoutInflater.inflate(
                    R.layout.send_log_dialog, null);
            this.sendingBar = (ProgressBar) sendingView
                    .findViewById(R.id.sending_bar);
            sendingBar.setIndeterminate(true);
            sendingBuilder.setCancelable(false).setTitle(getString(R.string.sending_log_title))
                    .setView(sendingView)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                    }
                    })
                    .setPositiveButton(getString(R.string.sending_alert_button_message),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,int which) {
                                    dialog.dismiss();
                                }
                            });
            dialog = sendingBuilder.create();
            break;

        case 1011:
            // The token comes from the args Bundle given to showDialog. showTokenDialog removes the
            // dialog first, so each upload builds it again with its own token.
            String token = (args != null) ? args.getString(tokenBundleKey) : "";
            LayoutInflater layoutInflater = this.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.show_log_token_dialog, null);

            TextView tokenText = (TextView) view.findViewById(R.id.send_log_token);
            TextView messageText = (TextView) view.findViewById(R.id.send_log_token_text);

            tokenText.setText(getString(R.string.token_alert_dialog_token_msg) + " " + token);
            messageText.setText(getString(R.string.token_alert_dialog_message));

            // Build.VERSION.SDK is the API level as a string, so it is parsed. Below Honeycomb
            // (level 11), both texts are forced to white.
            if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB){
                tokenText.setTextColor(getResources().getColor(R.color.white));
                messageText.setTextColor(getResources().getColor(R.color.white));
            }

            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(
                    this);
            builder.setTitle(getString(R.string.token_alert_dialog_title))
                    .setView(view)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();

                        }
                    })
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
            dialog = builder.create();
            break;

        // Offers to upload the log that was just stopped. OK shows dialog 1010 and broadcasts the
        // upload; Cancel or back dismisses the dialog and calls FileUtil cleanUp(100).
        case 1012:
            AlertDialog2.AlertDialogBuilder debugLogBuilder = new AlertDialog2.AlertDialogBuilder(
                    this);
            debugLogBuilder
                    .setTitle(getString(R.string.send_debug_log_alert_dialog_title))
                    .setMessage(getString(R.string.send_debug_log_alert_dialog_message))
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    try {
                                        showDialog(1010,null);
                                        sendFileToCtis();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                    (new FileUtil(SettingsActivity.this))
                                            .cleanUp(100);
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            (new FileUtil(SettingsActivity.this)).cleanUp(100);
                        }
                    });

            dialog = debugLogBuilder.create();
            break;

        // The no-network notice shared by startLoginFlow and the license-transfer row.
        case 1016:
            dialog = new AlertDialog2.AlertDialogBuilder(this).setTitle(R.string.unable_contact_tm)
                    .setMessage(R.string.unable_connect_internet)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            break;
        }

        return dialog;
    }

    /**
     * Clearing the static callback stops LogCollectionCallbackReceiver from posting to a finished
     * screen. collectingLog is static and is not reset here, so a later instance still shows the
     * stop title.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterResultReceiver();
        LogCollectionCallbackReceiver.setCallbackHandler(null);
    }

    /**
     * The action-bar home button closes the screen; any other item is reported as not consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            consume = true;
            break;
        }
        return consume;
    }

    /**
     * Handles request 101 from the send-log row. Any permission not granted makes allGranted
     * false, whether or not a rationale would be shown. With an empty permissions array the loop
     * does not run and allGranted stays true. When all are granted, the code follows the granted
     * branch of the send-log click.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 101: {
                boolean allGranted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (!PermissionUtil.shouldShowRationale(SettingsActivity.this, permissions[i])) {
                            allGranted = false;
                        } else {
                            // Permission Denied
                            allGranted = false;
                        }
                    }
                }
                findPreference("send_log_preference");
                if (allGranted) {
                    if (3 > Logger.LogLevel.i.ordinal()) {
                        Logger.setMinLevel(Logger.LogLevel.i);
                    }

                    startLogCollect();
                    refreshCollectLogUi();
                    Toast.makeText(SettingsActivity.this, R.string.start_collect_debug_log_prompt,
                            Toast.LENGTH_LONG).show();
                } else {
                    refreshCollectLogUi();
                }
                break;
            }
        }
    }

    /**
     * Re-reads the license state and runs the refresh methods again so changes made on other
     * screens show on return. The null checks restore fields that initPreferences normally sets.
     * The order differs from initPreferences, but licenseStatus is still set before any method
     * that reads bizType.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.pelsavio.tmmssuite.consumer.main.ui.SettingsActivity");
        super.onResume();
        refreshCollectLogUi();
        refreshChatSupportHint();

        if (this.jobManager == null) {
            this.jobManager = NetworkJobManager.getInstance(this);
        }

        if (accountCategory == null) {
            accountCategory = (PreferenceCategory) findPreference("category_account");
        }

        licenseStatus = jobManager.getLicenseStatus();
        refreshAccountTitle();
        refreshAccount();
        refreshAk();
        refreshSignOutUi();
        refreshTransferLicenseUi();
        refreshPackageExpireInfo();
        refreshBuyRenew();
        refreshNextPayment();
        refreshMyAccount();
        setupAccountClick();
        refreshCallBlockList();
    }

    /**
     * Records the start time under this class name before calling super, as onCreate and onResume
     * do for their own events.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.pelsavio.tmmssuite.consumer.main.ui.SettingsActivity");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
