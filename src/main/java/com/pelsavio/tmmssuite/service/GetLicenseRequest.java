/*
 * Fetches the account's license state from the GetLicense endpoint and saves each returned field
 * through the inherited store helpers. The isFromLogin flag is fixed at construction and serves
 * two purposes. It selects the broadcast names (GetAuthKeyRequest or GetLicenseRequest), and it is
 * passed to the auth key, account, PID and VID getters and to every store helper, so one class
 * serves both sign-in and ordinary license refreshes. On success the code checks for a cancelled
 * auto-renewal, may backdate an expired opt-out trial, and stores the license. A refresh then
 * finishes at once; a login first runs the post-sign-in steps and any pending set-license call,
 * then reports success and deletes its job.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.util.app.AppVersion;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.pmac.PmacSurvey;
import com.pelsavio.tmmssuite.tracker.AbTestConfig;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.util.ActivityUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class GetLicenseRequest extends UniAPI {
    public static final String TAG = ServiceConfig
            .makeLogTag(GetLicenseRequest.class);
    /**
     * Set by the constructor; the two-argument constructor always leaves it false.
     */
    private boolean isFromLogin = false;

    /**
     * When fromLogin is true, only the success and error broadcast names change to the
     * GetAuthKeyRequest ones; the start name and URL stay the same.
     */
    public GetLicenseRequest(Boolean retry, Boolean fromLogin, String jobID) {
        super(retry, !retry,
                true,
                "com.pelsavio.tmmssuite.start.GetLicenseRequest",
                fromLogin ? "com.pelsavio.tmmssuite.GetAuthKeyRequest.succ"
                        : "com.pelsavio.tmmssuite.GetLicenseRequest.succ",
                fromLogin ? "com.pelsavio.tmmssuite.GetAuthKeyRequest.erro"
                        : "com.pelsavio.tmmssuite.GetLicenseRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "GetLicense", jobID);
        this.isFromLogin = fromLogin;
    }

    public GetLicenseRequest(Boolean retry, String jobID) {
        super(retry,
                !retry,
                true,
                "com.pelsavio.tmmssuite.start.GetLicenseRequest",
                "com.pelsavio.tmmssuite.GetLicenseRequest.succ",
                "com.pelsavio.tmmssuite.GetLicenseRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "GetLicense", jobID);
        this.isFromLogin = false;
    }

    @Override
    protected String genRequestString() throws JSONException,
            ServiceErrorException {
        // Both values come from the source that isFromLogin selects. If either is empty, the
        // method throws error 1010 before any request map is built.
        String authKey = getAuthKey(isFromLogin);
        String accountID = getAccountId(isFromLogin);
        if (authKey.equals("") || accountID.equals("")) {
            Logger.error(TAG,
                    "No authKey or accountID to check license!");
            throw new ServiceErrorException(1010);
        }
        Map<String, Object> mItems = new HashMap<String, Object>();

        mItems.put("AccountID", accountID);
        mItems.put("AuthKey", authKey);
        mItems.put("PID", getPid(isFromLogin));
        mItems.put("VID", getVid(isFromLogin));
        // Device identifiers come from prefHelper whatever the flag says; only the account
        // credentials, PID and VID follow isFromLogin.
        mItems.put("UniqueID", serviceDelegate.prefHelper.uid());
        mItems.put("Locale", serviceDelegate.prefHelper.locale());
        mItems.put("Model", serviceDelegate.prefHelper.model());
        mItems.put("APPVER", AppVersion.getVersion());
        mItems.put("CID", "CLIENT");
        mItems.put("IAPAccount", getGoogleAccount());
        mItems.put("ProjectCode", getProjectCode());

        String jsonRequestString = ProtocolJsonParser.genRequest(this.getClass(), mItems);
        Logger.debug(TAG, "Get license request is send!");
        return jsonRequestString;
    }

    @Override
    protected String processResponseBody(String jsonResponseString)
            throws JSONException, ResponseDecodingException,
            ServiceErrorException, UnsupportedEncodingException, IOException {
        String responseCode;
        ProtocolJsonParser.GetLicenseResponse response = ProtocolJsonParser
                .parseResponse(ProtocolJsonParser.GetLicenseResponse.class,
                        jsonResponseString);
        responseCode = response.responseCode;
        if (responseCode.equals("0")) {
            Context context = serviceDelegate.getApplicationContext();
            NetworkJobManager manager = NetworkJobManager.getInstance(context);
            // The check only applies when a subscription is already known locally and the server's
            // plan converts to that same type, so a move to a different plan is not handled here.
            if (manager.getSubscription() != NetworkJobManager.SubscriptionType.NONE
                    && manager.getSubscription() == NetworkJobManager.convertSubscriptionType(response.SubscriptionPlanID)) {
                // If the local auto-renew flag is on but the server's AutoRenew is off, the
                // cancellation is logged and sent to analytics. The new AutoRenew value is saved
                // later through storeLicenseInfo.
                if (manager.isAutoRenew() && !NetworkJobManager.convertAutoRenew(response.AutoRenew)) {
                    Logger.warn(TAG, "Subscription " +manager.getSubscription()+ " is cancelled, sku: " + manager.getSku());
                    AnalyticsTracker.getInstance(context).logSubscriptionCancelled(manager.getSubscription().toString(), manager.getSku());
                }
            }
            // For a new user in the opt-out trial test holding a trial license (BizType "T"), an
            // expiry that ActivityUtil.isExpired reports as expired is replaced with a date
            // exactly one day back, in seconds. For example, a clock of 1,000,000,000,000 ms gives
            // 1,000,000,000 - 86,400 = 999,913,600.
            if (AbTestConfig.isOptOutTrial() && AppPrefs.isTmmsNewUser() && response.BizType.equals("T")) {
                if (ActivityUtil.isExpired(context, response.ExpireDate)) {
                    response.ExpireDate = String.valueOf(System.currentTimeMillis() / 1000 - 24 * 3600);
                }
            }
            // Built after the possible ExpireDate rewrite, so the stored and reported license both
            // carry the adjusted date.
            NetworkJobManager.LicenseInformation licenseInformation = new NetworkJobManager.LicenseInformation(
                    response.LicenseStatus, response.BizType, response.ExpireDate, response.AutoRenew);
            storeLicenseInfo(isFromLogin, licenseInformation);
            JobResult<NetworkJobManager.LicenseInformation> result = new JobResult<NetworkJobManager.LicenseInformation>();
            result.result = licenseInformation;
            storeIsTransferable(isFromLogin, response.IsTransferable);
            // Every successful response clears both the EOL and EOS flags.
            serviceDelegate.prefHelper.setEOL(false);
            serviceDelegate.prefHelper.setEOS(false);
            storeInAppPurchase(isFromLogin, response.InAppPurchase);
            updateAuthKey(isFromLogin, response.UpdatedAuthKey);
            storeSerial(isFromLogin, response.AvailableTMMSLicense, response.AvailableTiLicense);
            storeAccount(isFromLogin, response.Account);
            storeLastAk(isFromLogin, response.LatestAK);
            storeLastSerial(isFromLogin, response.Serial);
            storePid(isFromLogin, response.UpdatedPID);
            storeVid(isFromLogin, response.UpdatedVID);
            storeGracePeriodEndDate(isFromLogin, response.GracePeriodEndDate);
            storeIsHaveLDPPremiumService(isFromLogin, response.PremiumService);
            storeSubscriptionPlanID(isFromLogin, response.SubscriptionPlanID);
            storeActivateCodeType(isFromLogin, response.ActivateCodeType);
            storeDisplayName(isFromLogin, response.DisplayName);

            // The PMAC survey is only offered when the license is expired and PmacSurvey's own
            // expiry condition also matches.
            if (LicenseManager.isExpired(context) &&
                    PmacSurvey.checkMatchedExpired()) {
                PmacSurvey.checkToShow(context);
            }

            // A plain refresh reports the license and deletes its job straight away.
            if (!isFromLogin) {
                onSuccess(result);
                serviceDelegate.jobStore.deleteJob(jobID);
            } else {
                // job started from login
                Logger.debug(TAG,
                        "job " + jobID + " for login " + isFromLogin);
                // The post-purchase step only runs for an account that ServiceUtil does not flag
                // as fake and that has a saved purchase transaction ID. It marks account setup
                // complete and calls startSetLicense with the stored subkey, transaction ID,
                // category, product ID, transaction type and receipt.
                if (!ServiceUtil.isFakeAccount(response.Account)) {
                    Logger.debug(TAG, "Sign with normal account");
                    if (!TextUtils.isEmpty(serviceDelegate.prefHelper.getPurchaseTransactionID())) {
                        serviceDelegate.prefHelper.setupAccountCompeted(true);
                        Logger.debug(TAG, "After sign in success, call set license request");
                        NetworkJobManager.getInstance(serviceDelegate.getApplicationContext()).
                        startSetLicense(true, serviceDelegate.prefHelper.getPurchaseSubkey(),
                                serviceDelegate.prefHelper.getPurchaseTransactionID(),
                                serviceDelegate.prefHelper.gettransactionCategory(),
                                serviceDelegate.prefHelper.getproductID(),
                                serviceDelegate.prefHelper.gettransactionType(),
                                serviceDelegate.prefHelper.getreceiptData());
                    }
                }
                // These sign-in steps run for fake and real accounts alike, and always before
                // onSuccess.
                storeIsFinishRegister(isFromLogin, true);
                ServiceUtil.afterSignIn(serviceDelegate.prefHelper,
                        serviceDelegate.getApplicationContext());
                onSuccess(result);
                // Only logs; the set-license call was already started above under the same two
                // conditions.
                if (!TextUtils.isEmpty(serviceDelegate.prefHelper.getPurchaseTransactionID())
                        && !ServiceUtil.isFakeAccount(response.Account)) {
                    Logger.debug(TAG, "Need set license after sign in");
                }
                serviceDelegate.jobStore.deleteJob(jobID);
            }
            Logger.debug(TAG, "finished getlicense");
        } else {
            Logger.error(TAG, "Get license error! " + responseCode + " "
                    + response.responseError);
            // Code 95000507 is tolerated and returned, and on that path this method neither calls
            // onSuccess nor deletes the job. Any other code throws ServiceErrorException, and a
            // non-numeric code makes parseInt throw.
            int errorCode = Integer.parseInt(responseCode);
            switch (errorCode) {
                case 95000507:
                    break;
                default:
                    throw new ServiceErrorException(errorCode);
            }
        }
        return responseCode;
    }
}
