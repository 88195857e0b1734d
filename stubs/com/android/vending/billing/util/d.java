// Stand-in for Google's in-app billing sample helper (Purchase), which no registry serves; the app
// calls it under these short names. One purchase as the store reports it; the store
// never answers here, so none is made.
package com.android.vending.billing.util;

public class d {
    private String itemType;
    private String originalJson;
    private String orderId;
    private String sku;
    private int purchaseState;
    private String token;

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
