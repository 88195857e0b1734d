/*
 * Main screen activity that drives licence checks, sign-in hand-offs, survey and rate prompts, and
 * scan and battery refreshes. onCreate reads the "from_page" extra into fromPage and obtains the
 * shared NetworkJobManager. It builds the licence and dialog helpers and posts delayed start-up
 * jobs: the receivers those jobs register are released in onDestroy. The values 115 and 4 of
 * fromPage mark sign-in flows, which skip the rate dialog, first-use tips and the usual licence
 * check and instead query credentials with a client token. onStart scans in the background for
 * other installed TMMS packages and adds a battery listener that onStop removes. Sign-in results
 * return through onActivityResult under request code 2001.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.pelsavio.optimizer.battery.BatteryInfo;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.alarmcheck.AlarmScheduler;
import com.pelsavio.tmmssuite.antimalware.update.UpdatePatternAgent;
import com.pelsavio.tmmssuite.consumer.MainService;
import com.pelsavio.tmmssuite.consumer.MpaFeedbackManager;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.consumer.antispam.BlacklistManager;
import com.pelsavio.tmmssuite.consumer.antispam.CallBlockUnavailableAlert;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity;
import com.pelsavio.tmmssuite.consumer.createaccount.ui.SetUpAccountDialog;
import com.pelsavio.tmmssuite.consumer.license.billing.BillingAgent;
import com.pelsavio.tmmssuite.consumer.license.billing.SetupNotifier;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.consumer.parentalControls.AppLockMonitor;
import com.pelsavio.tmmssuite.consumer.scanner.healthcheck.DeviceScanActivity;
import com.pelsavio.tmmssuite.consumer.service.TmmsBootReceiver;
import com.pelsavio.tmmssuite.consumer.tutorial.FirstTimeTipsActivity;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.PromotionActivity;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.core.util.PackageUtils;
import com.pelsavio.tmmssuite.deviceadmin.DeviceAdminHelper;
import com.pelsavio.tmmssuite.permission.FeatureGate;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.ProductInfoItem;
import com.pelsavio.tmmssuite.service.pmac.PmacSurvey;
import com.pelsavio.tmmssuite.service.pmac.PmacSurveyActivity;
import com.pelsavio.tmmssuite.sso.SsoTokenStore;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.FeatureStatusReporter;
import com.pelsavio.tmmssuite.tracker.ReferralParams;
import com.pelsavio.tmmssuite.tracker.TrackingIdHolder;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.GoogleServicesHelper;
import com.pelsavio.tmmssuite.util.PermissionUtil;
import com.pelsavio.tmmssuite.util.ProgressUtil;
import com.pelsavio.tmmssuite.util.UninstallHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TmmsSuiteComMainEntry extends MainActivity {
    /**
     * Weak so the static reference does not keep a destroyed activity alive; set in onCreate,
     * cleared in onDestroy and read through createDynamicShortcuts.
     */
    private static WeakReference<TmmsSuiteComMainEntry> activeInstance;
    private static final String TAG = "MainEntry";
    @SuppressWarnings("WeakerAccess")
    public static String prefilledEmail, clientToken;
    /**
     * UTM sources for which updateScanningCircle reports a page-115 sign-in as page 4.
     */
    private static final Set<String> tmmsPortalNames =
            new HashSet<String>(Arrays.asList("AKPortal", "VLPortal"));
    /**
     * Held by the background package scan in startEntryAnimations while pendingPackageNames and
     * otherTmmsVersionExists are written; notifyAll at its end wakes any thread waiting on this
     * lock.
     */
    private static final Object syncLock = new Object();

    private MainLicenseHelper uiController;
    private MainUIHelper dialogController;
    /**
     * Request code for SignInTiPopupActivity; onActivityResult matches it to handle the sign-in
     * outcome.
     */
    private final int signInRequestCode = 2001;
    public static boolean isLaunchHandled = false;
    /**
     * Set only by showFixStatus, so billing message 10000 fetches the product list only after that
     * request was made.
     */
    public boolean productInfoRequested = false;
    private Menu mMenu;

    int signInSource = -1;  // {1=SignedIn, 2=Parental, 3=PayGuard, 4=Tmms,
    // remember to update if new entry comes in}
    int fromPage = -1;

    private NetworkJobManager jobManager = null;

    /**
     * Installed as the SetupNotifier handler by showFixStatus; purchaseProduct replaces it with
     * the licence helper's handler.
     */
    private final Handler billingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            Logger.debug(TAG, "receive message from billing handler " + what);

            switch (what) {
                case 10000:
                    try {
                        // Failures from the job manager are logged and swallowed so the message
                        // loop keeps running when the screen has already closed.
                        if (productInfoRequested)
                            jobManager.startGetProductInfoList(false);
                    } catch (Exception ex) {
                        Logger.error(TAG, "MainUI may be finished already.");
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Installed TMMS package names found by the background scan; onStart resets it to null before
     * each new scan.
     */
    private List<String> pendingPackageNames = null;
    /**
     * Reset to false on the UI thread before each scan and set true by checkPendingPackages once a
     * package can be uninstalled; buildWifiCard and onPostExecute read it.
     */
    private boolean otherTmmsVersionExists = false;

    public TmmsSuiteComMainEntry() {
        super();

    }

    /**
     * Consumes the stored easy-activation token once: it copies the token into clientToken,
     * fetches the prefilled email and then blanks the stored value, so a later call finds nothing
     * and leaves the statics as they are.
     */
    private void finishStatusAnimation() {
        String token = AppPrefs.getEasyActivation();
        if (!TextUtils.isEmpty(token)) {
            TmmsSuiteComMainEntry.clientToken = token;
            TmmsSuiteComMainEntry.prefilledEmail = this.jobManager.prefillEmail();
            AppPrefs.setEasyActivation("");
            // Switching to page 4 needs both an SSO token and a non-empty prefilled email;
            // otherwise fromPage keeps its earlier value.
            if (SsoTokenStore.hasSsoToken(this) && !TextUtils.isEmpty(prefilledEmail)) {
                fromPage = 4;
            }
        }
    }

    /**
     * Only in the page-4 flow: marks the sign-in source as 4 and, with a non-empty client token,
     * shows progress and starts the credential query whose result comes back under the
     * QueryCredentialFromMainUI success action.
     */
    private void showScanButton() {
        if (fromPage == 4) {
            signInSource = 4;
            if (!TextUtils.isEmpty(TmmsSuiteComMainEntry.clientToken)) {
                ProgressUtil.show(this);
                this.jobManager.startQueryCredentialWithClientToken(TmmsSuiteComMainEntry.clientToken, "com.pelsavio.tmmssuite.QueryCredentialFromMainUI.succ");
            }
        }
    }

    private void buildThreatCard() {
        finishStatusAnimation();
        showScanButton();
    }

    /**
     * Runs from onStart when the EULA is not yet accepted. Without an SSO token it opens Login and
     * closes this screen; with one, a non-empty client token starts a credential query as source
     * 3, while an empty one also falls back to Login.
     */
    private void buildPayGuardCard() {
        if (!SsoTokenStore.hasSsoToken(this)) {
            this.restoreScanState();
            this.finish();
        } else {
            String token = SsoTokenStore.getClientToken(getApplicationContext());
            if (!token.equals("")) {
                ProgressUtil.show(this);
                signInSource = 3;
                this.jobManager.startQueryCredentialWithClientToken(token, "com.pelsavio.tmmssuite.QueryCredentialFromMainUI.succ");
            } else {
                this.restoreScanState();
            }
        }
    }

    /**
     * Runs from the first delayed start-up job in sign-in flows and returns at once without an SSO
     * token. It picks the stored client token as source 2, or the easy-activation clientToken as
     * source 4 when fromPage is 4. With a token it queries credentials, showing progress only
     * outside page 4; without one it opens the sign-in popup.
     */
    private void buildParentalCard() {
        if (!SsoTokenStore.hasSsoToken(this)) return;

        String token = SsoTokenStore.getClientToken(getApplicationContext());
        signInSource = 2;

        if (fromPage == 4) {
            // Run from TMMS, take care of this flow
            token = TmmsSuiteComMainEntry.clientToken;
            signInSource = 4;
        }

        // In the page-4 flow, clientToken can still be null if no easy-activation token was
        // stored; a null or empty token opens the sign-in popup.
        if (!TextUtils.isEmpty(token)) {
            if (fromPage != 4) {
                ProgressUtil.show(this);
            }
            this.jobManager.startQueryCredentialWithClientToken(token, "com.pelsavio.tmmssuite.QueryCredentialFromMainUI.succ");
        } else {
            updateScanningCircle(fromPage);
        }


    }

    /**
     * Called from onResume once first-use tips are done; the setup-account dialog opens only when
     * setup is incomplete and the package scan has not found another TMMS version.
     */
    private void buildWifiCard() {
        boolean setupAccountCompleted = PreferenceHelper.getInstance(this).isSetupAccountCompleted();

        Logger.debug(TAG, "Check show setup account:" + setupAccountCompleted + " mOtherTmmsVersionExists:" + otherTmmsVersionExists);

        if (!setupAccountCompleted && !otherTmmsVersionExists) {
            Intent intent = new Intent(this, SetUpAccountDialog.class);
            startActivity(intent);
        }
    }

    /**
     * Sets up the state every later step uses: the job manager, the licence helper, the dialog
     * panel and the start-up jobs. A null job manager finishes the activity and leaves the helpers
     * unset, which onCreate detects through jobManager. Heavy work is posted to the UI handler so
     * the first frame is not held up.
     */
    private void buildContentShieldCard() {

        this.jobManager = NetworkJobManager.getInstance(getApplicationContext());
        if (this.jobManager == null) {
            this.finish();
            return;
        }
        uiController = new MainLicenseHelper(this);
        dialogController = new MainEntryPanel(this);

        AppPrefs.init(getApplicationContext());

        finishStatusAnimation();


        // Worked values: a normal launch waits 3000 ms before service init and licence checks,
        // while fromPage 115 or 4 runs them at once so the sign-in flow starts without delay.
        long delayMilli = 3000;

        // delay to execute some heavy jobs
        if (fromPage == 115
                || fromPage == 4) {

            delayMilli = 0;

        }

        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The posted job can fire after the activity has stopped running; the check
                // prevents services and receivers from being set up for a screen that is gone.
                if (isRunning()) {
                    TmmsBootReceiver.initService(getApplicationContext(), jobManager, "main ui");
                    TmmsBootReceiver.registerUpdateAlarm(getApplicationContext(), jobManager);

                    AlarmScheduler.scheduleLicenseNotice(getApplicationContext());
                    // Registers the licence and scan receivers here, after the delay, which
                    // buildFeatureCardList undoes in onDestroy.
                    TmmsSuiteComMainEntry.this.isUnlicensed();
                    if (fromPage == 115
                            || fromPage == 4) {
                        buildParentalCard();
                    } else {
                        uiController.checkLicense();
                    }

                }
            }
        }, delayMilli);

        // Try to get sku detail for OOT
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5000 ms after start-up for the out-of-trial offer; sign-in flows and users
                // without an SSO token or outside the free trial are skipped.
                if (!isRunning())
                    return;

                if (fromPage == 115
                        || fromPage == 4)
                    return;

                if (!SsoTokenStore.hasSsoToken(TmmsSuiteComMainEntry.this) || !AbTestConfig.isInFreeTrial(TmmsSuiteComMainEntry.this)) {
                    return;
                }

                ProductInfoItem ootProduct = TmmsSuiteComMainEntry.this.jobManager.getOotProductInfoItem();
                // When either the SKU detail or the product item is missing, showFixStatus starts
                // billing setup so the product list is fetched again.
                if (TmmsSuiteComMainEntry.this.jobManager.getOotSkuDetail() == null || ootProduct == null) {
                    showFixStatus();
                }
            }
        }, 5000);
    }


    /**
     * Created once and reused; set back to null only by buildAppManagerCard, so a null value means
     * it is not registered.
     */
    private BroadcastReceiver scanReceiver = null;

    /**
     * Registers one receiver both through ActivityUtil.registerReceiver and through the
     * platform registerReceiver. Both registrations must be undone together, as
     * buildAppManagerCard does. The category filter limits matches to intents carrying this
     * package name.
     */
    private void buildLostDeviceCard() {
        if (scanReceiver == null) {
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Logger.debug(TAG, "onReceive: " + action);
                    // A scan end refreshes the view with flag 255 and unregisters the scan UI; a
                    // scan start switches the work mode.
                    if ("com.pelsavio.tmmssuite.scan.end".equals(action)) {
                        requestViewRefresh(action, 255);
                        unregisterScanUi();
                    } else if ("com.pelsavio.tmmssuite.scan.start".equals(action)) {
                        TmmsSuiteComMainEntry.this.updateWorkMode();
                    }
                }
            };
        }
        // Register scan receiver
        IntentFilter scan = new IntentFilter();
        scan.addAction("com.pelsavio.tmmssuite.scan.start");
        scan.addAction("com.pelsavio.tmmssuite.scan.end");
        scan.addCategory(getPackageName());
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        ActivityUtil.registerReceiver(this,
                scanReceiver, scan);
        registerReceiver(scanReceiver, scan);
    }

    /**
     * The null check makes a second call do nothing, so onDestroy can call it even when the
     * receiver was never registered.
     */
    private void buildAppManagerCard() {
        if (scanReceiver != null) {
            ActivityUtil.unregisterReceiver(this, scanReceiver);
            this.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }

    /**
     * Battery source and its listener: added in onStart, removed in onStop, so refreshes with flag
     * 2 happen only while the screen is visible.
     */
    private BatteryInfo systemTuner = null;
    private BatteryInfo.Listener systemTunerListener = null;

    /**
     * The listener object is kept across stops, so each onStart adds the same instance again to a
     * freshly obtained BatteryInfo.
     */
    private void buildPrivacyCard() {
        if (systemTuner == null)
            systemTuner = BatteryInfo.getInstance(this);

        if (systemTunerListener == null) {
            systemTunerListener = new BatteryInfo.Listener() {
                @Override
                public void onChanged() {
                    requestViewRefresh("SystemTunerListener onDataUpdate", 2);
                }
            };
        }

        systemTuner.addListener(systemTunerListener);

    }

    /**
     * Clears systemTuner but keeps the listener, so the next buildPrivacyCard obtains the source
     * again and reuses the same listener.
     */
    private void buildSystemTunerCard() {
        if (systemTuner != null && systemTunerListener != null) {
            systemTuner.removeListener(systemTunerListener);
            systemTuner = null;
        }
    }

    /**
     * Paired with buildFeatureCardList: registers the licence receiver and the scan receiver
     * together.
     */
    private void isUnlicensed() {
        uiController.registerLicenseReceiver();
        buildLostDeviceCard();
    }

    /**
     * Unregisters what isUnlicensed registered; called from onDestroy.
     */
    private void buildFeatureCardList() {
        uiController.unregisterLicenseReceiver();
        buildAppManagerCard();
    }

    /**
     * Acts on the first listed package that can be uninstalled: it records its name, raises
     * otherTmmsVersionExists and opens the uninstall prompt, then stops, so at most one prompt
     * opens per scan.
     */
    private void checkPendingPackages() {
        if (this.pendingPackageNames != null) {
            for (String pkgName : this.pendingPackageNames) {
                if (UninstallHelper.isAvailable(this, pkgName)) {
                    UninstallHelper.setPackageName(pkgName);
                    otherTmmsVersionExists = true;
                    UninstallHelper.openUninstallAsk(this);
                    break;
                }
            }
        }
    }

    /**
     * The menu is null until onCreateOptionsMenu has run, so the call from onResume does nothing
     * on first launch; onPrepareOptionsMenu later applies the same rule. Each call that finds the
     * survey due also shows its toasts again.
     */
    private void updateSurveyMenuItem(Menu menu) {
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.menu_item_survey);
            if (item != null) {
                // Ensure the survey exists and right now is the moment to show it.
                boolean needShow = (PmacSurvey.hasSurvey() && PmacSurvey.getSurvey().isTimeToShow());
                item.setVisible(needShow);
                if (needShow) {
                    // Prompt the user with the toasts.
                    dialogController.showSurveyToasts();
                }
            }
        }
    }

    /**
     * An explicit "from_call_block_unavailable" source shows the alert at once. Otherwise, after
     * an upgrade with call and text security enabled, and when neither the alert was shown nor the
     * change confirmed, a background thread chooses between the alert and the call-block bar.
     */
    private void handleLaunchSource(String launchSource) {
        if (!TextUtils.isEmpty(launchSource) && launchSource.equals(
                "from_call_block_unavailable")) {
            CallBlockUnavailableAlert.show(this);
        } else if (AppPrefs.isTrackUpgrade()
                && FeatureGate.isFeatureEnabled(this, FeatureGate.FeatureType.CALL_TEXT_SECURITY)
                && !AppPrefs.isDisplayCallBlockAlert()
                && !AppPrefs.isConfirmCallBlockChange()) {
            // The blacklist is read off the UI thread; with entries the alert is shown, with none
            // the call-block bar.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (BlacklistManager.hasEntries()) {
                        CallBlockUnavailableAlert.show(TmmsSuiteComMainEntry.this);
                    } else {
                        TmmsSuiteComMainEntry.this.showCallBlockBar();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns the running instance, or null once onDestroy cleared the reference or the activity
     * was collected.
     */
    public static synchronized TmmsSuiteComMainEntry createDynamicShortcuts() {
        return activeInstance != null ? activeInstance.get() : null;
    }

    /**
     * Billing setup notices are routed to the licence helper's handler before purchase; ids are
     * trimmed, so " sku1 " is sent as "sku1".
     */
    public void purchaseProduct(String productId, String productType) {
        Logger.debug(TAG, "GC productID = " + productId + "  productType= " + productType);

        SetupNotifier.setHandler(uiController.getHandler());
        BillingAgent.init(false, false);

        BillingAgent.launchPurchase(this,
                productId.trim(), productType.trim());
    }

    /**
     * Opens the sign-in popup with the prefilled account and waits for its result under
     * signInRequestCode. The parameter shadows the field, so the portal remapping changes only
     * what is sent: fromPage 115 with UTM source "VLPortal" sends from_page 4 while the field
     * stays 115.
     */
    public void updateScanningCircle(int fromPage) {
        ProgressUtil.dismiss();

        Intent intent = new Intent(this, SignInTiPopupActivity.class);
        Bundle info = new Bundle();

        info.putBoolean("sign_in", true);
        info.putString("account", jobManager.prefillEmail());

        if (fromPage == 115) {
            // Check if there's indicating UTM source passed with the redirect.
            String tmmsPortal = ReferralParams.getUtmSource(this);
            if (tmmsPortal != null && tmmsPortalNames.contains(tmmsPortal)) {
                // It's signing in from the portal and report it as a separate page.
                fromPage = 4;
            }
        }

        info.putInt("from_page", fromPage);
        intent.putExtras(info);
        this.startActivityForResult(intent, signInRequestCode);
    }

    /**
     * Shows the product logo as the action-bar background, with the logo variant chosen by build
     * type, and hides the title, home icon and up arrow.
     */
    @Override
    protected void initActionBar() {
        Logger.verbose(TAG, "initActionBar");
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(
                AntiSpamEnv.isCesspCnBuild() ? R.drawable.img_tmms_product_logo_trans_cessp
                        : R.drawable.img_tmms_product_logo_trans
        ));
        actionBar.setDisplayOptions(actionBar.getDisplayOptions()
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(null);
    }

    /**
     * Three routes: 10001 goes to the billing agent, signInRequestCode handles the popup's result,
     * and any other request checks only the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug(TAG, "onActivityResult( " + requestCode + ", "
                + resultCode + ", " + intent + " )");

        if (requestCode == 10001) {
            BillingAgent.handleActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == signInRequestCode) {// sign In page
            // 103 means a full licence, answered with a toast; 100 leads to currentStatusView,
            // which picks a dialog or registration by the licences on offer.
            if (103 == resultCode) {
                Logger.debug(TAG, "is full license, goToMainUIandShowToast()");
                Toast.makeText(getApplicationContext(),
                        getString(R.string.sso_activity_main_ti_license_toast),
                        Toast.LENGTH_LONG).show();
            } else if (100 == resultCode) {
                Logger.debug(TAG, "goToTransferLicenseFlow()");
                currentStatusView();
            }
        } else {
            switch (resultCode) {
                // Result 1 records a network error from scanning and reopens the scan screen as
                // single-top in a new task.
                case 1: {
                    AppPrefs.setScanNetworkError(true);
                    Intent scanIntent = new Intent(getApplicationContext(),
                            DeviceScanActivity.class);
                    scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    scanIntent
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(scanIntent);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * The order matters: fromPage must be read before buildContentShieldCard, which picks its
     * delay from it, and the early return guards every later use of jobManager and the helpers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(
                "com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry");
        Logger.debug("Performance", "Started opening Main UI");
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        String launchSource = getIntent().getStringExtra("is_source");
        if (!TextUtils.isEmpty(launchSource) && launchSource.equals(
                "from_feature_demo")) {
            PromotionActivity.startFeatureDemo(this);
        }
        handleLaunchSource(launchSource);
        // The field is read again in onStart from the current intent, which onNewIntent replaces.
        fromPage = getIntent().getIntExtra("from_page", -1);
        activeInstance = new WeakReference<TmmsSuiteComMainEntry>(this);
        AppPrefs.init(getApplicationContext());
        buildContentShieldCard();
        if (this.jobManager == null)
            return;
        showScanButton();
        // jobManager is non-null here; buildContentShieldCard returns above when it finished the
        // activity early.
        if (GoogleServicesHelper.hasGoogleServices(this) && this.jobManager.isNeedToRegisterGCM())
            this.jobManager.startRegisterToGCM(false);
        // Check if we need to show the survey or the ContentShield page.
        if (PmacSurvey.hasSurvey() && (fromPage == 116
                || PmacSurvey.checkToShow(this, false))) {
            // Show the archived or newly received survey.
            PmacSurveyActivity.show(this);
        } else if (AppPrefs.isMigratedToCs()) {
            PromotionActivity.start(this);
        } else if (fromPage != 115
                && fromPage != 4) {
            // Ensure that the rate dialog might be restored.
            dialogController.restoreInstanceState(savedInstanceState);
            // Check if it's time to show up the rate dialog and display it.
            dialogController.checkShowRateDialog();
            // Schedule a license check.
            dialogController.checkLicenseOnFirstUse(getUiHandler());
        }
         // Records notification access as a user property on every creation so analytics follows
         // the current permission.
         if (!PermissionUtil.hasNotificationAccess(this)) {
             AnalyticsTracker.getInstance(this).setUserProperty("Notification_Access", "disable");
         } else {
            AnalyticsTracker.getInstance(this).setUserProperty("Notification_Access", "enable");
         }
        FeatureStatusReporter.reportFeatureStates(this);
    }

    /**
     * Dialog ids raised through showDialog (1009, 1018, 1020, 1021) are built by the dialog panel.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return dialogController.createDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save the options menu instance to update the menu items if needed.
        mMenu = menu;
        menu.add(Menu.NONE, R.id.menu_item_survey, Menu.NONE, R.string.survey_menu)
                .setIcon(R.drawable.btn_take_survey)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears the static instance first so createDynamicShortcuts stops returning this activity.
     * When buildContentShieldCard finished early, the helpers are null: the first block then
     * throws and logs, and the second block still runs with its own null checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SetupNotifier.clearHandler();
        Logger.debug(TAG, "Main entry onDestroy");
        if (activeInstance != null) {
            activeInstance.clear();
        }
        activeInstance = null;
        if (Login.isShowing) {
            Login.isShowing = false;
        }
        try {
            this.buildFeatureCardList();
            dialogController.cancelToasts();
            dialogController.dismissProgressDialog();
            FirstTimeTipsActivity.finishIfRunning();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Exceptions here are ignored so destruction always completes.
        try {
            if (dialogController != null)
                dialogController.destroy();
            if (uiController != null)
                uiController.detach();
        } catch (Exception ex) {
        }
    }

    /**
     * The new intent replaces the stored one so onStart reads its from_page. buildThreatCard may
     * consume a fresh easy-activation token and start the page-4 credential query before any
     * survey or launch-source handling.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(TAG, "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        buildThreatCard();

        if (intent.getIntExtra("from_page", -1) == 116
                && PmacSurvey.hasSurvey()) {
            // Show the archived or newly received survey.
            PmacSurveyActivity.show(this);
        }
        String launchSource = intent.getStringExtra("is_source");
        if (!TextUtils.isEmpty(launchSource) && launchSource.equals(
                "from_feature_demo")) {
            PromotionActivity.startFeatureDemo(this);
        }
        handleLaunchSource(launchSource);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_item_survey:
                PmacSurveyActivity.show(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * TrackingIdHolder.registered is true only for a prepare that follows openOptionsMenu; the
     * flag is then reset, so a later prepare through another path reports false.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (optionsMenuOpened) {
            TrackingIdHolder.registered = true;
            optionsMenuOpened = false;
        } else {
            TrackingIdHolder.registered = false;
        }
        updateSurveyMenuItem(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sign-in flows skip first-use tips, the end-of-support check, update scheduling and app lock;
     * feedback and the location flag are updated on every other resume.
     */
    @Override
    public void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(
                "com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry");
        long start = System.currentTimeMillis();
        Logger.debug(TAG, "onResume");
        super.onResume();

        updateSurveyMenuItem(mMenu);

        if (fromPage != 115
                && fromPage != 4) {

            if (AppPrefs.isFirstUse()) {
                Intent i = new Intent(this, FirstTimeTipsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(i);
            } else {
                if (AppPrefs.isFirstLaunch()) {
                    AppPrefs.setIsFirstLaunch(false);
                    Intent intent = new Intent();
                    intent.setAction("first_launch_notification");
                    sendBroadcast(intent);
                }

                buildWifiCard();
            }

            // End of support or end of life shows dialog 1009 and returns, so nothing after it in
            // this method runs, including feedback sending and the location update.
            if (this.jobManager.isEOS() || this.jobManager.isEOL()) {
                showDialog(1009);
                return;
            }

            startRippleAnim();

            // The crash flag is cleared before dialog 1018 opens, so the dialog shows once per
            // recorded crash.
            if (AppPrefs.isTmmsCrashed()) {
                AppPrefs.setTmmsCrashed(false);
                showDialog(1018);
            }
            Logger.debug("Performance", "on resume time: " + (System.currentTimeMillis() - start) + "ms");
            Logger.debug("Performance", "Finished opening Main UI");

            SharedPreferences lockedApps = getSharedPreferences("SHAREDPREFS_APP_LOCKED", 0);

            // App lock monitoring needs locked apps, the switch on, an unexpired licence, usage
            // access and overlay permission, all at once.
            if (lockedApps.getAll().size() > 0
                    && AppPrefs.isAppLockSwitchEnableState()
                    && !LicenseManager.isExpired(getApplicationContext())
                    && PermissionUtil.hasUsageAccess(this)
                    && PermissionUtil.canDrawOverlays(this)) {
                AppLockMonitor.getInstance().register(MainService.getBillingHelper());
            }

            AppPrefs.setApplockEnterSysSetting(false);
            AppPrefs.setTmmsEnterSysSetting(false);
        }


        MpaFeedbackManager.sendFeedback(this);

        if (this.getIntent().getBooleanExtra("FIND_SEAT_KEY", false)) {
            Logger.debug(TAG, "need further sign");
        }

        // Update location setting.
        final LocationManager locationManager =
                (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Location counts as enabled when either GPS or the network provider is on, and disabled
        // only when both are off.
        if (!gps && !network) {
            AppPrefs.setLocationEnabled(false);
        } else {
            AppPrefs.setLocationEnabled(true);
        }
    }

    /**
     * Saves the rate dialog state that onCreate restores through restoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        dialogController.saveInstanceState(bundle);
    }

    /**
     * Starts the package scan that decides whether another TMMS version blocks setup, and adds the
     * battery listener. Without an accepted EULA, buildPayGuardCard may hand off to Login or a
     * credential query.
     */
    @Override
    public void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(
                "com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry");
        Logger.debug(TAG, "onStart");
        super.onStart();
        // Re-read so an intent set in onNewIntent is honoured.
        fromPage = getIntent().getIntExtra("from_page", -1);

        this.pendingPackageNames = null;
        this.startEntryAnimations();

        buildPrivacyCard();

        if (!PreferenceHelper.getInstance(this).getEulaAccepted()) {
            buildPayGuardCard();
        } else {
            // jobManager is set by onCreate before this runs; a logged-in user gets the phone-lock
            // message saved when no account is stored.
            if (jobManager.isLogin()) {
                LostDeviceProtectionActivity.saveAccountIfMissing(this,
                        getResources().getString(R.string.phone_lock_message));
            }
        }
    }

    /**
     * Mirrors onStart: drops any progress dialog and removes the battery listener.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
        dialogController.dismissProgressDialog();
        buildSystemTunerCard();
    }

    /**
     * Set by openOptionsMenu and consumed by the next onPrepareOptionsMenu.
     */
    private boolean optionsMenuOpened = false;

    @Override
    public void openOptionsMenu() {
        optionsMenuOpened = true;
        super.openOptionsMenu();
    }

    /**
     * Replaces this screen with Login; finish removes the main screen from the back stack.
     */
    public void restoreScanState() {
        Intent intent = new Intent(this, Login.class);
        startActivity(intent);
        finish();
    }

    public void initStatusView() {
        Intent intent = new Intent(this, SsoLoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Schedules the first-run pattern update check 8000 ms later. An expired licence removes
     * device admin; otherwise the expiry notice counter restarts at index 0 with the current time.
     */
    public void startRippleAnim() {
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdatePatternAgent.checkFirstRunUpdate(getApplicationContext());
            }
        }, 8000);

        if (LicenseManager.isExpired(getApplicationContext())) {
            // Ensure need to remove device admin
            DeviceAdminHelper.removeAdmin(this);
        } else {
            // Ensure reset expired notice
            AppPrefs.setLastExpiredNotifyIndex(0);
            AppPrefs.setLastExpiredNotifyTime(System.currentTimeMillis());
        }
    }

    /**
     * Chooses by the licences on offer: neither gives dialog 1020, a TI licence registers with it
     * and shows a toast, and only a TMMS licence gives dialog 1021. For example, an empty TMMS
     * licence with a non-empty TI licence takes the registration path.
     */
    public void currentStatusView() {

        String tmmsLicense = jobManager.availableTMMSLicense();
        String tiLicense = jobManager.aviableTiLicense();
        Logger.debug(TAG, "AvailableTMMSLicense: " + tmmsLicense + ", AvailableTiLicense: " + tiLicense);
        if (TextUtils.isEmpty(tmmsLicense) && TextUtils.isEmpty(tiLicense)) {
            Logger.debug(TAG, "Login: No AvailableTMMSLicense and no AvailableTiLicense");
            showDialog(1020);
        } else if (!TextUtils.isEmpty(tiLicense)) {
            Logger.debug(TAG, "Login AvailableTiLicense: " + tiLicense);
            jobManager.startRegisterWithExistLicense(true, false, true);

            Toast.makeText(getApplicationContext(),
                    getString(R.string.subscription_updated),
                    Toast.LENGTH_LONG).show();
        } else {
            showDialog(1021);
        }
    }

    /**
     * Points billing setup notices at billingHandler and raises productInfoRequested first, so
     * message 10000 triggers the product list fetch.
     */
    public void showFixStatus() {
        this.productInfoRequested = true;
        SetupNotifier.setHandler(this.billingHandler);
        BillingAgent.init(false, true);
    }


    /**
     * A licence broadcast (new licence, set licence) changes which features are on: every card and
     * the status circle are refreshed.
     */
    protected void updateLicenseStatus(String reason) {
        requestRefreshAll(reason);
    }

    /** The expiry footer follows the licence. */
    protected void updateLicenseView() {
        updateHelperView();
    }

    /** A new product id brings another licence (already requested) and action bar. */
    protected void handlePidChanged() {
        refreshActionBar();
        requestRefreshAll("pidchanged");
    }

    protected void padStatusTexts() {
        dialogController.dismissProgressDialog();
    }

    protected int startRunningCheck() {
        return currentMode;
    }

    protected void releaseResources() {
        mMenuComOperation.rateOnStore();
    }

    /**
     * Runs the package scan in an AsyncTask: the flag reset happens on the UI thread, the scan
     * runs in the background, and the result is acted on back on the UI thread.
     */
    protected void startEntryAnimations() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                otherTmmsVersionExists = false;
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Both fields are written under syncLock, and notifyAll releases any thread
                // waiting for the scan to finish.
                synchronized (syncLock) { // Hold other threads
                    pendingPackageNames = PackageUtils.getInstalledTmmsPackages(TmmsSuiteComMainEntry.this, true);
                    checkPendingPackages();
                    syncLock.notifyAll();
                    Logger.debug(TAG, "Notify threads");
                }
                return true;
            }


            @Override
            protected void onPostExecute(Boolean result) {
                // When another TMMS version is installed, this screen closes and a broadcast tells
                // the setup-account dialog to close as well.
                if (otherTmmsVersionExists) {
                    finish();
                    Logger.debug(TAG, "Send broadcast to finish setup account dialog");
                    Intent finishIntent = new Intent("com.pelsavio.tmmssuite.setupaccount.finish");
                    sendBroadcast(finishIntent);
                }
                super.onPostExecute(result);
            }
        }.execute(null, null);
    }

}
