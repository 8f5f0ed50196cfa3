// Stand-in for the Play billing helper's inventory (no Play Store here): the purchases owned,
// by product id.
package com.dradevan.utils.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }
}
