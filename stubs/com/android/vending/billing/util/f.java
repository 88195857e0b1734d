// Stand-in for Google's in-app billing sample helper (SkuDetails), which no registry serves; the app
// calls it under these short names. A product's store listing; the store never
// answers here, so none is made.
package com.android.vending.billing.util;

public class f {
    private String price;
    private String currency;
    private long priceMicros;
    private String freeTrialPeriod;

    /** Formatted price. */
    public String b() {
        return price;
    }

    /** ISO 4217 currency code. */
    public String c() {
        return currency;
    }

    public long d() {
        return priceMicros;
    }

    /** ISO 8601 free trial period, such as P7D. */
    public String e() {
        return freeTrialPeriod;
    }
}
