// Stand-in for Google's in-app billing sample helper (Inventory), which no registry serves; the app
// calls it under these short names. The owned purchases and the product listings a query returned.
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c {
    private final Map<String, f> skuMap = new HashMap<String, f>();
    private final Map<String, d> purchaseMap = new HashMap<String, d>();

    /** The listing of one product, or null. */
    public f a(String sku) {
        return skuMap.get(sku);
    }

    /** The products that have a listing. */
    public List<String> a() {
        return new ArrayList<String>(skuMap.keySet());
    }

    /** The products that are owned. */
    public List<String> b() {
        return new ArrayList<String>(purchaseMap.keySet());
    }

    public d b(String sku) {
        return purchaseMap.get(sku);
    }
}
