// Stand-in for Google's in-app billing sample helper (IabHelper), which no registry serves; the app
// calls it under these short names. It looks for the store's billing service as the real helper does;
// this build has no client for that service, so setup always reports billing unavailable (3), and
// queries and purchases then refuse as the real helper does before setup: nothing is ever paid, and
// no purchase flow starts whose result handleActivityResult could take.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class IabHelper {
    public interface b_2 {
        void a(com.android.vending.billing.util.d purchase, com.android.vending.billing.util.b_2 result);

        void a(List<com.android.vending.billing.util.d> purchases, List<com.android.vending.billing.util.b_2> results);
    }

    public interface c {
        void a(com.android.vending.billing.util.b_2 result, com.android.vending.billing.util.d purchase);
    }

    public interface d {
        void a(com.android.vending.billing.util.b_2 result);
    }

    public interface e {
        void a(com.android.vending.billing.util.b_2 result, com.android.vending.billing.util.c inventory);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private boolean debug = false;
    private boolean setupDone = false;
    private boolean disposed = false;
    private String asyncOperation = "";

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void a(boolean debugLog) {
        debug = debugLog;
    }

    /** startSetup */
    public void a(d listener) {
        if (setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        boolean present = !context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty();
        log("Billing service " + (present ? "found, but this build has no client for it" : "not found"));
        if (listener != null) {
            listener.a(new com.android.vending.billing.util.b_2(3, "Billing service unavailable on device."));
        }
    }

    /** dispose */
    public void a() {
        setupDone = false;
        disposed = true;
    }

    /** Whether an asynchronous operation is running. */
    public boolean c() {
        return asyncOperation.length() > 0;
    }

    public String d() {
        return asyncOperation;
    }

    /** launchPurchaseFlow */
    public void a(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
                  c listener, String extraData) throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
    }

    /** handleActivityResult: true when the result belongs to the purchase flow, which never starts here. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** queryInventoryAsync */
    public void a(e listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
    }

    /** querySkuDetailsAsync */
    public void a(List<String> skus, e listener) throws IabAsyncInProgressException {
        checkSetupDone("querySkuDetails");
    }

    /** consumeAsync */
    public void a(List<com.android.vending.billing.util.d> purchases, b_2 listener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
    }

    /** The response code of a store result intent; absent means 0 (OK). */
    public static int b(Intent intent) {
        Object o = intent.getExtras() == null ? null : intent.getExtras().get("RESPONSE_CODE");
        if (o == null) {
            return 0;
        } else if (o instanceof Integer) {
            return (Integer) o;
        } else if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        throw new RuntimeException("Unexpected type for intent response code: " + o.getClass().getName());
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void log(String msg) {
        if (debug && !disposed) {
            Log.d("IabHelper", msg);
        }
    }
}
