package com.pelsavio.tmmssuite.consumer.license.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.vending.billing.util.IabBroadcastReceiver;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.d;
import com.android.vending.billing.util.f;
import com.pelsavio.tmmspersonal.tm.R;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamEnv;
import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ActionRunner;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.encrypt.TmEncrypt;
import com.pelsavio.tmmssuite.email.AppPrefs;
import com.pelsavio.tmmssuite.license.LicenseManager;
import com.pelsavio.tmmssuite.service.pmac.PmacSurvey;
import com.pelsavio.tmmssuite.tracker.AnalyticsTracker;
import com.pelsavio.tmmssuite.tracker.AppsFlyerTracker;
import com.pelsavio.tmmssuite.tracker.FacebookTracker;
import com.pelsavio.tmmssuite.tracker.LicenseTracker;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BillingAgent {
    private static String publicKey = null;

    private static IabHelper helper = null;
    private static boolean queryInventoryOnSetup = false;
    private static IabBroadcastReceiver broadcastReceiver = null;

    // Re-queries the inventory whenever a purchases-updated broadcast arrives.
    static IabBroadcastReceiver.a_2 broadcastListener = new IabBroadcastReceiver.a_2() {
        @Override
        public void a() {
            Logger.debug("TMMS.BillingAgent", "Received broadcast notification. Querying inventory.");
            try {
                helper.a(inventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                logError("Error querying inventory. Another async operation in progress.");
            }
        }
    };

    static IabHelper.c purchaseListener = new IabHelper.c() {
        @Override
        public void a(final com.android.vending.billing.util.b_2 result, final d purchase) {
            Logger.debug("TMMS.BillingAgent", "Purchase finished: " + result + ", purchase: " + purchase);

            if (helper == null) {
                Logger.debug("TMMS.BillingAgent", "IabHelper is diposed onIabPurchaseFinished");
                return;
            }

            if (result.d()) {
                logError("Error purchasing: " + result);
                return;
            } else if (!verifyPurchase(purchase)) {
                logError("Error purchasing. Authenticity verification failed.");
                return;
            }

            Logger.debug("TMMS.BillingAgent", "Purchase successful.");

            int state = purchase.d();
            PurchaseTypes.PurchaseState purchaseState = PurchaseTypes.PurchaseState.fromOrdinal(state);
            if (purchaseState.equals(PurchaseTypes.PurchaseState.PURCHASED)) {
                final Context context = ActionRunner.getValue(AppKeys.appContextKey);
                LicenseTracker.reportPendingEvent(context);
                String currCode = "UKN";
                float amount = 1.0f;
                f skuDetails = getSkuDetails(purchase.c());
                if (skuDetails != null) {
                    amount = skuDetails.d() / 1000000f;
                    currCode = skuDetails.c();
                }

                if (AppsFlyerTracker.isTrackingEnabled(context)) {
                    AppsFlyerTracker.trackPurchase(context,
                            purchase.c(),
                            amount,
                            currCode);
                }

                if (FacebookTracker.isTrackingEnabled(context)) {
                    FacebookTracker.trackPurchase(context,
                            purchase.c(),
                            amount,
                            currCode);
                }

                AnalyticsTracker.getInstance(context)
                        .logEcommercePurchase(purchase.c(),
                                amount,
                                currCode);
            }

            setLicenseByPurchase(purchase);

            if (purchase.a().equals("subs")) {
                Logger.debug("TMMS.BillingAgent", "updateIapCompletedFlag ITEM_TYPE_SUBS");
                updateIapCompletedFlag("subs");
            } else {
                Logger.debug("TMMS.BillingAgent", "saveUnconsumedPurchase");
                saveUnconsumedPurchase(purchase);

                if (TextUtils.isEmpty(purchase.b())) {
                    Logger.warn("TMMS.BillingAgent", "Consume test order: " + purchase);
                    consumePurchaseByOrderId(purchase.e());
                }
            }

            if (PmacSurvey.checkMatchedPurchase()) {
                PmacSurvey.checkToShow(ActionRunner.getValue(AppKeys.appContextKey));
            }
        }
    };

    static IabHelper.e inventoryListener
            = new IabHelper.e() {
        @Override
        public void a(com.android.vending.billing.util.b_2 result,
                                             com.android.vending.billing.util.c inventory) {
            Logger.debug("TMMS.BillingAgent", "Query inventory finished.");

            if (helper == null) {
                Logger.debug("TMMS.BillingAgent", "IabHelper is diposed onQueryInventoryFinished");
                return;
            }

            if (result.d()) {
                logError("Failed to query inventory: " + result);
                return;
            }

            Logger.debug("TMMS.BillingAgent", "Query inventory was successful.");
            Iterator<String> skuIterator = inventory.b().iterator();
            while(skuIterator.hasNext()) {
                String sku = skuIterator.next();
                d purchase = inventory.b(sku);
                Logger.debug("TMMS.BillingAgent", "Owned purchased: " + purchase);
                if (purchase != null && verifyPurchase(purchase)) {
                    if (purchase.a().equals("subs")
                            && AppPrefs.isIapCompleted("subs")) {
                        Logger.debug("TMMS.BillingAgent", "The subscription has already been completed.");
                        continue;
                    }

                    if (TextUtils.isEmpty(purchase.b())) {
                        Logger.warn("TMMS.BillingAgent", "Handling test order ...");
                        Logger.warn("TMMS.BillingAgent", "Use token instead of empty order id: " + purchase + " in mGotInventoryListener");
                        saveUnconsumedPurchase(purchase);
                        consumePurchaseByOrderId(purchase.e());
                        continue;
                    }

                    AppPrefs.setIapQueryResult(true);

                    setLicenseByPurchase(purchase);
                    saveUnconsumedPurchase(purchase);
                }
            }

            updateIapCompletedFlag("subs");
            updateIapCompletedFlag("inapp");

            Logger.debug("TMMS.BillingAgent", "Initial inventory query finished; enabling main UI.");
        }
    };

    static IabHelper.b_2 consumeListener = new IabHelper.b_2() {
        public void a(final d purchase, final com.android.vending.billing.util.b_2 result) {
            Logger.debug("TMMS.BillingAgent", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (helper == null) {
                Logger.debug("TMMS.BillingAgent", "IabHelper is diposed onConsumeFinished");
                return;
            }

            if (result.c()) {
                Logger.debug("TMMS.BillingAgent", "Consumption successful. Provisioning: " + purchase.c());
                if (TextUtils.isEmpty(purchase.b())) {
                    Logger.warn("TMMS.BillingAgent", "Consumed the test order: " + purchase);
                    removeUnconsumedPurchase(purchase.e());
                } else {
                    removeUnconsumedPurchase(purchase.b());
                }
                updateIapCompletedFlag("inapp");
            } else {
                logError("Error while consuming: " + result);
            }

            Logger.debug("TMMS.BillingAgent", "End consumption flow.");
        }

        @Override
        public void a(
                final List<d> purchases,
                final List<com.android.vending.billing.util.b_2> results) {
            int size = purchases.size();
            for (int i = 0; i < size; ++i) {
                a(purchases.get(i), results.get(i));
            }
            consumeAsyncBatch();
        }
    };

    public static synchronized void dispose() {
        try {
            if (broadcastReceiver != null) {
                Context act = ActionRunner.getValue(AppKeys.appContextKey);
                act.unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (helper != null) {
                Logger.debug("TMMS.BillingAgent", "finalizeIAP.");
                helper.a();
                helper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void launchPurchase(final Activity activity, String productID, String productType) {
        // Launch the purchase UI flow; completion is reported to purchaseListener.
        if (helper == null) {
            return;
        }

        productType = toItemType(productType);
        Logger.debug("TMMS.BillingAgent", "Performing purchase: " + productID + ", type: " + productType);

        if (!helper.c()) {
            // Update flag
            AppPrefs.setIapCompleted(productType, false);

            try {
                helper.a(activity,
                        productID,
                        productType,
                        null,
                        10001,
                        purchaseListener, "");
            } catch (Exception e) {
                Toast.makeText(activity, R.string.in_app_billing_service_unreach_msg, Toast.LENGTH_LONG).show();
                Logger.debug("TMMS.BillingAgent", "Another iap task is running, please try later");
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, R.string.in_app_billing_service_unreach_msg, Toast.LENGTH_LONG).show();
            Logger.debug("TMMS.BillingAgent", "Another iap task is running, please try later");
        }
    }

    public static String toItemType(String productType) {
        if(productType.equals("0")) {
            return "inapp";
        } else if(productType.equals("1")) {
            return "subs";
        } else {
            return "unknown";
        }
    }

    static IabHelper.d setupListener = new IabHelper.d() {
        @Override
        public void a(com.android.vending.billing.util.b_2 result) {
            Logger.debug("TMMS.BillingAgent", "IAP Setup finished.");

            if (!result.c()) {
                logError("Problem setting up in-app billing: " + result);

                if (result.a() == 3)
                    SetupNotifier.notifyBillingUnavailable();
                else
                    SetupNotifier.notifySetupFailed();
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (helper == null) {
                SetupNotifier.notifyDisposed();
                return;
            } else {
                SetupNotifier.notifySetupSucceeded();

                // Register for purchase update broadcasts once the helper is set up.
                Context act = ActionRunner.getValue(AppKeys.appContextKey);
                if (act != null) {
                    broadcastReceiver = new IabBroadcastReceiver(broadcastListener);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    act.registerReceiver(broadcastReceiver, broadcastFilter);
                }
            }

            Logger.debug("TMMS.BillingAgent", "Setup successful.");
            if (queryInventoryOnSetup) {
                try {
                    Logger.debug("TMMS.BillingAgent", "Querying inventory.");
                    helper.a(inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private static void loadDefaultPublicKey(Context context) {
        String assetPublicKey;
        if (AntiSpamEnv.isLegacyBuild()) {
            assetPublicKey = "PelsaVio/publickey_tm" + "_beta";
        } else {
            assetPublicKey = "PelsaVio/publickey_tm";
        }
        readPublicKey(context,
                assetPublicKey);
    }

    private static Map<String, f> skuDetails = new HashMap<String, f>();
    public synchronized static void putSkuDetails(String productID, f skuDetails) {
        BillingAgent.skuDetails.put(productID, skuDetails);
    }

    public synchronized static void init(boolean hasSubsProducts, boolean forced) {
        if (helper != null && !forced) {
            Logger.debug("TMMS.BillingAgent", "IAP has already been inited.");
            return;
        }

        queryInventoryOnSetup = hasSubsProducts;

        Context act = ActionRunner.getValue(AppKeys.appContextKey);
        if (publicKey == null) {
            loadDefaultPublicKey(act);
        }

        if (publicKey == null) {
            Logger.error("TMMS.BillingAgent", "No base64EncodedPublicKey.");
            return;
        }

        // Create the helper, passing it our context and the public key to verify signatures with
        Logger.debug("TMMS.BillingAgent", "Creating IAB helper.");
        helper = new IabHelper(act, publicKey);

        // Enable debug logging.
        helper.a(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Logger.debug("TMMS.BillingAgent", "IAP Starting setup.");
        helper.a(setupListener);
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (helper == null) {
            Logger.warn("TMMS.BillingAgent", "sHelper is null");
            return handled;
        }

        // Pass on the activity result to the helper for handling
        handled = helper.a(requestCode, resultCode, data);
        return handled;
    }

    private static boolean readPublicKey(Context context, String filePath) {
        boolean hasValue = false;
        Logger.info("TMMS.BillingAgent", "setPublishkey: " + filePath);
        BufferedInputStream bis = null;
        DataInputStream in = null;
        InputStream input = null;

        try {
            input = context.getAssets().open(filePath);

            if (input == null)
                return hasValue;

            bis = new BufferedInputStream(input);
            in = new DataInputStream(bis);

            StringBuilder builder = new StringBuilder();
            while (in.available() != 0) {
                builder.append(in.readLine());
            }

            String tmpPubKey = builder.toString().trim();
            if (!tmpPubKey.isEmpty()) {
                publicKey = TmEncrypt.decryptStr(tmpPubKey);
                hasValue = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } //close the input stream
            if (bis != null)
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } //close the buffer stream
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } //close the file stream
        }

        return hasValue;
    }


    private static boolean verifyPurchase(d purchase) {
        boolean vp = true;
        // Purchases are accepted without signature verification.
        return vp;
    }

    public static boolean querySkuDetails(List<String> skus, IabHelper.e listener) {
        boolean ret = false;
        if (skus == null || skus.size() < 1 || listener == null || helper == null)
            return ret;

        if (helper.c()) {
            Logger.debug("TMMS.BillingAgent",
                    "Another async operation(" + helper.d()
                            + ") is in progress, please try again later.");
        } else {
            try {
                Logger.info("TMMS.BillingAgent", "querySkuDetailsAsync");
                helper.a(skus, listener);
                ret = true;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    private static Map<String, d> unconsumedPurchases = new HashMap<String, d>();
    private static List<d> pendingConsumes = new ArrayList<d>();

    public static void consumePurchaseByOrderId(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            Logger.warn("TMMS.BillingAgent", "Ignore empty order id or token in consumePurchaseByOrderID");
            return;
        }

        d purchase = null;
        synchronized (unconsumedPurchases) {
            purchase = unconsumedPurchases.get(orderId);
        }

        if (helper == null || purchase == null || !purchase.a().equals("inapp"))
            return;

        synchronized (pendingConsumes) {
            pendingConsumes.add(purchase);
        }

        consumeAsyncBatch();
    }

    public static boolean isIapCompleted() {
        boolean inapp = AppPrefs.isIapCompleted("inapp");
        boolean subs = AppPrefs.isIapCompleted("subs");

        return (inapp && subs);
    }

    public synchronized static f getSkuDetails(String productID) {
        return BillingAgent.skuDetails.get(productID);
    }

    private static void setLicenseByPurchase(d purchase) {
        if (purchase == null) {
            //Nothing
        } else if (TextUtils.isEmpty(purchase.b())) {
            Logger.warn("TMMS.BillingAgent", "Ignore the test order: " + purchase + " in setLicenseByPurchase");
        } else {
            PurchaseTypes.PurchaseState state = PurchaseTypes.PurchaseState.fromOrdinal(purchase.d());
            String key = PurchaseTypes.PurchaseKeys.getPurchaseKey(purchase.c(), state);
            String enable = "2";
            if (state.equals(PurchaseTypes.PurchaseState.PURCHASED)) {
                enable = "1";
            }

            String token = purchase.f();
            LicenseManager.setLicense(ActionRunner.getValue(AppKeys.appContextKey),
                    key,
                    purchase.b(),
                    1,
                    purchase.c(),
                    enable,
                    token);
        }
    }

    private static void saveUnconsumedPurchase(d purchase) {
        if (purchase == null) {
            //Nothing
            return;
        }

        PurchaseTypes.PurchaseState purchaseState = PurchaseTypes.PurchaseState.fromOrdinal(purchase.d());
        if (purchase.a().equals("inapp")
                && purchaseState == PurchaseTypes.PurchaseState.PURCHASED) {
            synchronized (unconsumedPurchases) {
                Logger.debug("TMMS.BillingAgent", "saveUnconsumedPurchase: " + purchase);
                if (TextUtils.isEmpty(purchase.b())) {
                    // Purchases without an order id are keyed by their token.
                    Logger.warn("TMMS.BillingAgent", "Use token instead of empty order id: " + purchase + " in saveUnconsumedPurchase");
                    unconsumedPurchases.put(purchase.e(), purchase);
                } else {
                    unconsumedPurchases.put(purchase.b(), purchase);
                }
            }
        }
    }

    private static void consumeAsyncBatch() {
        synchronized(pendingConsumes) {
            if (pendingConsumes == null || pendingConsumes.size() <= 0) {
                return;
            }

            List<d> pendings = new ArrayList<d>(pendingConsumes);

            try {
                if (!helper.c()) {
                    for (d purchase : pendings) {
                        Logger.debug("TMMS.BillingAgent", "Consuming purchase: " + purchase.c());
                    }
                    helper.a(pendings, consumeListener);
                    pendingConsumes.clear();
                }
            } catch (Exception e) {
                Logger.warn("TMMS.BillingAgent", "Error in consumeAsyncBatch, the operation may be retried after TMMS restarts.");
                e.printStackTrace();
            }
        }
    }

    private static void removeUnconsumedPurchase(String orderID) {
        synchronized (unconsumedPurchases) {
            if (unconsumedPurchases.containsKey(orderID)) {
                Logger.debug("TMMS.BillingAgent", "removeUnconsumedPurchase orderID: " + orderID);
                unconsumedPurchases.remove(orderID);
            }
        }
    }

    private static void updateIapCompletedFlag(String iapType) {
        synchronized (unconsumedPurchases) {
            if(iapType.equals("subs") || unconsumedPurchases.isEmpty()) {
                AppPrefs.setIapCompleted(iapType, true);
            }

            Logger.debug("TMMS.BillingAgent",
                    "updateIapCompletedFlag subs : " + AppPrefs.isIapCompleted("subs"));
            Logger.debug("TMMS.BillingAgent",
                    "updateIapCompletedFlag inapp: " + AppPrefs.isIapCompleted("inapp"));
        }
    }

    private static void logError(String msg) {
        Logger.warn("TMMS.BillingAgent", "iAP Error: " + msg);
    }
}
