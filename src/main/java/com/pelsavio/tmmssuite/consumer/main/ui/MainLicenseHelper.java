/*
 * Listens, on behalf of the main entry screen, for broadcast results of license, auth-key,
 * product-info, credential and access-token network jobs, and turns each one into updates on that
 * screen: refreshing license status and views, offering a license transfer, storing purchase
 * details, or continuing a pending sign-in. The receiver reads and writes fields the screen owns,
 * such as fromPage, signInSource and productInfoRequested, so the screen's flags decide what each
 * broadcast does. registerLicenseReceiver must run before any broadcast is handled, and
 * unregisterLicenseReceiver undoes it; both use the mainEntry reference, so they must run before
 * detach clears it. A Handler turns three message codes into dialogs, and the nested LicenseExpiry
 * class computes the whole days left on the stored license and whether that falls inside a 10- or
 * 90-day window.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.license.billing.BillingAgent;
import com.pelsavio.tmmssuite.consumer.login.ui.Login;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ProductInfoItem;
import com.pelsavio.tmmssuite.sso.SsoTokenStore;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.util.ActivityUtil;
import com.pelsavio.tmmssuite.util.PrefUtil;
import com.pelsavio.tmmssuite.util.ProgressUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receiver is created lazily on first registration and dropped on unregistration, so each
 * register that follows an unregister builds a fresh one.
 */
public class MainLicenseHelper {

    private BroadcastReceiver licenseReceiver = null;
    /**
     * Screen whose fields and methods every receiver branch and handler case reads or drives;
     * detach sets it to null.
     */
    private TmmsSuiteComMainEntry mainEntry;
    /**
     * Fetched once in the constructor with the screen as context, then reused for license checks,
     * transfers and credential logins.
     */
    private NetworkJobManager jobManager;

    /**
     * The screen must be non-null here, because it serves as the context for the job manager
     * lookup.
     */
    public MainLicenseHelper(TmmsSuiteComMainEntry mainEntry) {
        this.mainEntry = mainEntry;
        this.jobManager = NetworkJobManager.getInstance(this.mainEntry);
    }

    /**
     * Only clears the screen reference; it neither unregisters the receiver nor removes handler
     * messages, and unregisterLicenseReceiver needs mainEntry, so call that first.
     */
    public void detach() {
        this.mainEntry = null;
    }

    protected void registerLicenseReceiver() {
        if (licenseReceiver == null) {
            licenseReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the action string selects a branch; extras are read inside the chosen
                    // branch.
                    String action = intent.getAction();

                    Logger.debug("MainLicenseHelper", "onReceive: " + action);

                    // The three success actions for license and auth-key requests share one path:
                    // the job result carries a LicenseInformation whose fields are logged and
                    // whose arrival refreshes the screen.
                    if ("com.pelsavio.tmmssuite.GetLicenseRequest.succ".equals(action)
                            || "com.pelsavio.GetAuthKeyByCredentialMainUiRequest.succ".equals(action)
                            || "com.pelsavio.GetAuthKeyForDeviceTrialRequest.succ".equals(action)) {
                        // A null job result skips this whole branch, including dismissing the
                        // progress indicator.
                        JobResult jr = JobResult.getJobResult(intent.getExtras());
                        if (jr != null) {
                            NetworkJobManager.LicenseInformation licenseInfo =
                                    (NetworkJobManager.LicenseInformation) jr.result;
                            // expireDate is given in seconds
                            Calendar expireCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
                            try {
                                // expireDate is a string in seconds; for example "86400" becomes
                                // 86400000 ms, one day after the epoch. A string that does not
                                // parse, null included, falls back to 0 so logging still proceeds.
                                expireCalendar.setTimeInMillis(Long.valueOf(licenseInfo.expireDate) * 1000L);
                            } catch (NumberFormatException e) {
                                expireCalendar.setTimeInMillis(0L);
                            }
                            // Both formatted dates, in the device's short date format, serve only
                            // the debug log below and affect no later step.
                            String expireDateText = DateFormat.getDateFormat(mainEntry.getApplicationContext())
                                    .format(expireCalendar.getTime());
                            String nowDateText = DateFormat.getDateFormat(mainEntry.getApplicationContext())
                                    .format(new Date());
                            Logger.debug("MainLicenseHelper",
                                    "licenseChangeReceiver :status:" + licenseInfo.licenseStatus + " ,expireDate:"
                                    + licenseInfo.expireDate + ", expireDate:" + expireDateText + ", now Date:"
                                    + nowDateText + " ,bizType:" + licenseInfo.bizType + " ,autoRenew:"
                                    + licenseInfo.autoRenew);
                            // Stop loading
                            ProgressUtil.dismiss();
                            // Transfer handling runs when fromPage is 115 and the action is the
                            // plain license request, or when fromPage is 4 with any of the three
                            // actions; for example fromPage 115 with the credential auth-key
                            // action skips it.
                            if (("com.pelsavio.tmmssuite.GetLicenseRequest.succ".equals(action)
                                    && mainEntry.fromPage == 115)
                                    || mainEntry.fromPage == 4) {
                                // Continues only when the device lacks a full license and the job
                                // manager reports it as transferable; with a non-empty available
                                // license it registers using that license and shows a toast,
                                // otherwise it opens TransferLicense with an empty GK_KEY extra.
                                if (!jobManager.isFullLicense() && jobManager.isTranserable()) {
                                    String availableTiLicense = jobManager.aviableTiLicense();
                                    Logger.debug("MainLicenseHelper", "AvailableTiLicense: " + availableTiLicense);
                                    if (!TextUtils.isEmpty(availableTiLicense)) {
                                        jobManager.startRegisterWithExistLicense(true, false, true);
                                        Toast.makeText(mainEntry.getApplicationContext(),
                                                mainEntry.getString(R.string.sso_activity_main_ti_license_toast),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Intent transferIntent = new Intent();
                                        transferIntent.putExtra("GK_KEY", "");
                                        transferIntent.setClass(mainEntry.getApplicationContext(),
                                                TransferLicense.class);
                                        mainEntry.startActivity(transferIntent);
                                    }
                                }
                            }
                            // These three screen updates run for every non-null success result,
                            // whether or not the transfer step ran, in the order status,
                            // animations, license view.
                            mainEntry.updateLicenseStatus(action);
                            mainEntry.startEntryAnimations();
                            mainEntry.updateLicenseView();
                            // getRunningTasks(1) asks for the single top task; the condition below
                            // only writes a log line and changes no state.
                            ActivityManager.RunningTaskInfo topTask = ((ActivityManager) mainEntry
                                    .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0);
                            if (Login.isActive || topTask == null
                                    || !topTask.topActivity.getClassName()
                                            .equals(TmmsSuiteComMainEntry.class.getName())) {
                                Logger.debug("MainLicenseHelper", "no need to check auto seat");
                            }
                        }
                    } else if (action.equals("com.pelsavio.tmmssuite.GetProductInfoListRequest.succ")) {
                        // Return Result: ProductInfoItem[]
                        if (AbTestConfig.isInFreeTrial(mainEntry.getApplicationContext())) {
                            // Product info is handled only for the free-trial group and only when
                            // the screen asked for it; the flag is cleared before parsing, so a
                            // duplicate broadcast returns here.
                            if (!mainEntry.productInfoRequested) {
                                return;
                            }
                            mainEntry.productInfoRequested = false;
                            JobResult jr = JobResult.getJobResult(intent.getExtras());
                            if (jr != null) {
                                ProductInfoItem[] items = (ProductInfoItem[]) jr.result;
                                // A null or empty array ends handling; since productInfoRequested
                                // is already false, later product broadcasts are ignored until the
                                // screen sets it again.
                                if (items == null || items.length == 0) {
                                    Logger.debug("MainLicenseHelper", "get product info is null, trend micro server error");
                                    return;
                                }
                                for (ProductInfoItem item : items) {
                                    Logger.debug("MainLicenseHelper", "item info " + item.toString());
                                }
                                // Keeps only items whose ProductID equals the purchase item from
                                // AbTestConfig; if several match, each is added to the list and
                                // the last one is the item stored on the job manager.
                                List<String> procductList = new ArrayList<String>();
                                String productid = AbTestConfig.getPurchaseItem();
                                for (ProductInfoItem item : items) {
                                    if (item.ProductID.equals(productid)) {
                                        procductList.add(item.ProductID);
                                        jobManager.setOotProductInfoItem(item);
                                    }
                                }
                                // Get detail product info list
                                if (!BillingAgent.querySkuDetails(procductList,
                                        new IabHelper.e() {
                                            // A false return from querySkuDetails is logged as a
                                            // failure by the warning below; this callback only
                                            // carries the outcome of the query.
                                            @Override
                                            public void a(com.android.vending.billing.util.b_2 result,
                                                    com.android.vending.billing.util.c inv) {
                                                try {
                                                    Logger.info("MainLicenseHelper", "finished queryDetailedSkuInfo");
                                                    // When result.d() is false, the object inv.a returns
                                                    // for the first element of inv.a() is stored as the
                                                    // SKU detail; any exception inside the callback is
                                                    // printed and swallowed, so nothing propagates out
                                                    // of it.
                                                    if (!result.d()) {
                                                        com.android.vending.billing.util.f skuDetail =
                                                                inv.a((String) inv.a().get(0));
                                                        jobManager.setOotSkuDetail(skuDetail);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })) {
                                    Logger.warn("MainLicenseHelper",
                                            "Failed to queryDetailedSkuInfo ...");
                                }
                            }
                        } else {
                            return;
                        }
                    } else if (action.equals("com.pelsavio.tmmssuite.GetProductInfoListRequest.erro")) {
                        // Clearing the flag means a later success broadcast is ignored unless the
                        // screen requests product info again.
                        mainEntry.productInfoRequested = false;
                    } else if ("com.pelsavio.tmmssuite.GetLicenseRequest.erro".equals(action) ||
                            "com.pelsavio.GetAuthKeyByCredentialMainUiRequest.erro".equals(action) ||
                            "com.pelsavio.GetAuthKeyForDeviceTrialRequest.erro".equals(action)) {
                        Logger.error("MainLicenseHelper", "get License request failed");
                        JobResult jr = JobResult.getJobResult(intent.getExtras());
                        if (jr != null) {
                            // The job result holds an Integer error code; only the two listed
                            // codes save license status 0 and show dialog 1009, and any other code
                            // leaves only the error log.
                            int err = (Integer) jr.result;
                            if (err == 95000518 || err == 95000519) {
                                PrefUtil.saveLicenseStatus(context, 0);
                                mainEntry.showDialog(1009);
                            }
                        }
                    } else if (action.equals("com.pelsavio.tmmssuite.QueryCredentialFromMainUI.succ")) {
                        JobResult jr = JobResult.getJobResult(intent.getExtras());
                        if (jr != null) {
                            // The result is a JSON array string of credentials; signInSource, set
                            // on the screen before the query, chooses how it is used, and each of
                            // the three handled cases resets it to -1, so a repeated broadcast
                            // falls through.
                            String credentialList = (String) jr.result;
                            Logger.debug("MainLicenseHelper", "SSOList received, length: "
                                    + (credentialList == null ? 0 : credentialList.length()));

                            // Source 3: a non-empty list is saved to AppPrefs and the status view
                            // rebuilt; an empty list or bad JSON restores the scan state instead,
                            // and both paths dismiss the progress indicator.
                            if (mainEntry.signInSource == 3) {
                                mainEntry.signInSource = -1;
                                try {
                                    JSONArray credentialArray = new JSONArray(credentialList);
                                    if (credentialArray.length() > 0) {
                                        AppPrefs.setCredentialList(credentialList);
                                        // Stop loading
                                        ProgressUtil.dismiss();
                                        mainEntry.initStatusView();
                                        return;
                                    }
                                } catch (JSONException jsonE) {
                                    Log.d("MainLicenseHelper", "server returned wrong json format");
                                }
                                // Stop loading
                                ProgressUtil.dismiss();
                                mainEntry.restoreScanState();
                            } else if (mainEntry.signInSource == 2) {
                                mainEntry.signInSource = -1;
                                try {
                                    JSONArray credentialArray = new JSONArray(credentialList);

                                    for (int i = 0; i < credentialArray.length(); i++) {
                                        JSONObject item = credentialArray.getJSONObject(i);
                                        // getJSONObject and getString throw JSONException on a
                                        // missing key, so one malformed entry ends the loop in the
                                        // catch rather than being skipped.
                                        String accountEMail = item.getJSONObject("account_info")
                                                .getString("email");
                                        String credentialID = item.getString("credential_id");

                                        if (accountEMail != null && !accountEMail.isEmpty()
                                                && accountEMail.equals(jobManager.prefillEmail())
                                                && credentialID != null && !credentialID.isEmpty()) {
                                            jobManager.startSetCredentialByApplicationID(false,
                                                    credentialID);
                                            jobManager.startLoginByCrendential(false,
                                                    credentialID, true);
                                            // Stop loading dialog
                                            ProgressUtil.dismiss();
                                            return;
                                        }
                                    }
                                    // No credential matches email address
                                    mainEntry.updateScanningCircle(2);
                                } catch (JSONException jsonE) {
                                    jsonE.printStackTrace();
                                    mainEntry.updateScanningCircle(2);
                                }
                            } else if (mainEntry.signInSource == 4) {
                                mainEntry.signInSource = -1;
                                jobManager.setPrefillEmail(mainEntry.prefilledEmail);
                                SsoTokenStore.saveClientToken(mainEntry.getApplicationContext(),
                                        mainEntry.clientToken);
                                try {
                                    JSONArray credentialArray = new JSONArray(credentialList);
                                    // When the list is non-empty but no entry matches, the
                                    // scanning circle is updated after the loop.
                                    if (credentialArray.length() > 0) {
                                        for (int i = 0; i < credentialArray.length(); i++) {
                                            JSONObject item = credentialArray.getJSONObject(i);
                                            String accountEMail = item.getJSONObject("account_info")
                                                    .getString("email");
                                            String credentialID = item.getString("credential_id");


                                            if (accountEMail != null && !accountEMail.isEmpty()
                                                    && accountEMail.equals(jobManager.prefillEmail())
                                                    && credentialID != null && !credentialID.isEmpty()) {
                                                jobManager.startSetCredentialByApplicationID(false,
                                                        credentialID);
                                                jobManager.startLoginByCrendential(false,
                                                        credentialID, true);
                                                return;
                                            }
                                        }
                                        // No credential matches email address
                                        mainEntry.updateScanningCircle(4);
                                    } else {
                                        // No credential matches email address
                                        mainEntry.updateScanningCircle(4);
                                    }
                                } catch (JSONException jsonE) {
                                    jsonE.printStackTrace();
                                    mainEntry.updateScanningCircle(4);
                                }
                            }
                        }
                    } else if (action.equals("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")) {
                        // An access-token failure pads the status texts and then unwinds the
                        // pending sign-in for sources 3 and 2; any other source, 4 included, keeps
                        // its value.
                        mainEntry.padStatusTexts();
                        if (mainEntry.signInSource == 3) {
                            mainEntry.restoreScanState();
                            mainEntry.signInSource = -1;
                        } else if (mainEntry.signInSource == 2) {
                            // signInSource is passed before it is reset to -1, so the circle
                            // receives 2.
                            mainEntry.updateScanningCircle(mainEntry.signInSource);
                            mainEntry.signInSource = -1;
                        }

                    } else if (action.equals(Intent.ACTION_TIME_CHANGED)
                            || action.equals(Intent.ACTION_DATE_CHANGED)) {
                        // nothing to do

                    } else if ("com.tmmssuite.consumer.enterak.net.error".equals(action)) {
                        mainEntry.showDialog(1010);
                    } else if ("com.tmmssuite.consumer.login.pidchanged".equals(action)) {
                        mainEntry.handlePidChanged();
                    } else if ("com.pelsavio.tmmssuite.SetLicenseRequest.succ".equals(action)) {
                        // A set-license success refreshes status and animations but, unlike the
                        // get path, not the license view.
                        mainEntry.updateLicenseStatus(action);
                        mainEntry.startEntryAnimations();
                    } else if ("cancel_uninstall".equals(action)) {
                        mainEntry.finish();
                    } else if ("com.pelsavio.tmmssuite.GetAuthKeyRequest.succ".equals(action)) {
                        // nothing to do
                    }

                }
            };
        }

        // Actions without a branch above, such as GetAuthKeyRequest.erro, IAPUnCompleted and test,
        // are still delivered and are only logged by the debug line at the top of onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelsavio.tmmssuite.GetLicenseRequest.succ");
        filter.addAction("com.pelsavio.tmmssuite.GetLicenseRequest.erro");

        filter.addAction("com.pelsavio.GetAuthKeyByCredentialMainUiRequest.succ");
        filter.addAction("com.pelsavio.GetAuthKeyByCredentialMainUiRequest.erro");

        filter.addAction("com.pelsavio.GetAuthKeyForDeviceTrialRequest.succ");
        filter.addAction("com.pelsavio.GetAuthKeyForDeviceTrialRequest.erro");

        filter.addAction("com.pelsavio.tmmssuite.GetAuthKeyRequest.succ");
        filter.addAction("com.pelsavio.tmmssuite.GetAuthKeyRequest.erro");
        filter.addAction("com.pelsavio.tmmssuite.SetLicenseRequest.succ");
        filter.addAction("com.pelsavio.tmmssuite.GetProductInfoListRequest.succ");
        filter.addAction("com.pelsavio.tmmssuite.GetProductInfoListRequest.erro");
        filter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromMainUI.succ");
        filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");

        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction("com.tmmssuite.consumer.enterak.net.error");
        filter.addAction("cancel_uninstall");

        filter.addAction("com.pelsavio.tmmssuite.IAPUnCompleted");

        filter.addAction("com.tmmssuite.consumer.login.pidchanged");
        filter.addAction("test");

        // The category uses the screen's package name, so the screen must still be attached when
        // this runs.
        filter.addCategory(mainEntry.getPackageName());
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        // The receiver is passed to ActivityUtil and also registered on the screen directly; from
        // TIRAMISU on, the direct registration uses RECEIVER_NOT_EXPORTED, which limits it to
        // broadcasts sent from this app.
        ActivityUtil.registerReceiver(mainEntry, licenseReceiver, filter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mainEntry.registerReceiver(licenseReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mainEntry.registerReceiver(licenseReceiver, filter);
        }
    }

    /**
     * Undoes both registrations and nulls the field, so a second call does nothing and the next
     * register builds a new receiver.
     */
    public void unregisterLicenseReceiver() {
        if (licenseReceiver != null) {
            ActivityUtil.unregisterReceiver(mainEntry, licenseReceiver);
            mainEntry.unregisterReceiver(licenseReceiver);
            licenseReceiver = null;
        }
    }

    public void checkLicense() {
        LicenseManager.refreshLicense(mainEntry.getApplicationContext());
    }

    /**
     * Created without an explicit looper, so it runs on the looper of the thread that builds this
     * helper; each code pads the status texts before showing its dialog, and any exception is
     * logged and swallowed so a late message cannot crash.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 10111:
                        mainEntry.padStatusTexts();

                        mainEntry.showDialog(1011);
                        break;
                    case 10222:
                        mainEntry.padStatusTexts();

                        mainEntry.showDialog(1012);
                        break;
                    case 10333:
                        mainEntry.padStatusTexts();
                        mainEntry.showDialog(1013);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.error("MainLicenseHelper", "MainUI may be finished already.");
                e.printStackTrace();
            }
        }
    };

    /**
     * A message whose what is not one of the three codes reaches the default case and is ignored.
     */
    protected Handler getHandler() {
        return handler;
    }

    /**
     * Static helpers that read the stored license through LicenseManager and NetworkJobManager;
     * they keep no state and need no screen.
     */
    public static class LicenseExpiry {
        /**
         * Both times are truncated to whole seconds before subtracting, so sub-second differences
         * never affect the result.
         */
        static int daysUntilExpiry(Context context) {
            NetworkJobManager jobMgr = NetworkJobManager.getInstance(context);
            long expireTimeSec = LicenseManager.getExpireDate(context, jobMgr).getTime() / 1000;
            long currentTimeSec = (new Date()).getTime() / 1000;
            // Division truncates toward zero, then a nonzero remainder adds one day: 129600 s (1.5
            // days) gives 1 + 1 = 2, while -129600 s gives -1 + 1 = 0, so an expired license
            // yields zero or a negative count.
            long daysUntilExpiry = (expireTimeSec - currentTimeSec) / 86400;
            // a partial day counts as a full day
            if ((expireTimeSec - currentTimeSec) % 86400 != 0) {
                daysUntilExpiry += 1;
            }
            return (int) daysUntilExpiry;
        }

        /**
         * Returns false without any date check when there is no license info or biz type, when
         * license checks are paused, or when the user is logged in with auto-renew; otherwise the
         * comparison is inclusive, so exactly 10 days left counts as true for the 10-day check.
         */
        private static boolean isExpiringWithinDays(Context context, int expiryThreshold) {
            NetworkJobManager.LicenseInformation licenseInfo =
                    (NetworkJobManager.LicenseInformation) LicenseManager.queryLicenseInfo(new Object[]{context});

            if (licenseInfo == null || licenseInfo.bizType == null || "".equals(licenseInfo.bizType)) {
                return false;
            }
            if (LicenseManager.isLicenseCheckPaused()) {
                return false;
            }
            NetworkJobManager mgr = NetworkJobManager.getInstance(context);
            if (mgr.isLogin() && mgr.isAutoRenew()) {
                return false;
            }

            return daysUntilExpiry(context) <= expiryThreshold;
        }

        static boolean isExpiringWithin90Days(Context context) {
            return isExpiringWithinDays(context, 90);
        }

        public static boolean isExpiringWithin10Days(Context context) {
            return isExpiringWithinDays(context, 10);
        }
    }
}
