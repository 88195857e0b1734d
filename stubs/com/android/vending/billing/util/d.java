// Stand-in for Google's in-app billing sample helper (Purchase), which no registry serves; the app
// calls it under these short names. One purchase as the store reports it, read from its JSON.
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class d {
    private final String itemType;
    private final String originalJson;
    private final String orderId;
    private final String sku;
    private final int purchaseState;
    private final String token;

    public d(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseState = o.optInt("purchaseState");
        token = o.optString("token", o.optString("purchaseToken"));
    }

    /** Item type: "inapp" or "subs". */
    public String a() {
        return itemType;
    }

    public String b() {
        return orderId;
    }

    public String c() {
        return sku;
    }

    public int d() {
        return purchaseState;
    }

    public String e() {
        return token;
    }

    /** The purchase data as the store sent it. */
    public String f() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
