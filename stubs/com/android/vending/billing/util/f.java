// Stand-in for Google's in-app billing sample helper (SkuDetails), which no registry serves; the app
// calls it under these short names. A product's store listing, read from its JSON.
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class f {
    private final String sku;
    private final String price;
    private final String currency;
    private final long priceMicros;
    private final String freeTrialPeriod;

    public f(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        price = o.optString("price");
        currency = o.optString("price_currency_code");
        priceMicros = o.optLong("price_amount_micros");
        freeTrialPeriod = o.optString("freeTrialPeriod");
    }

    public String a() {
        return sku;
    }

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
