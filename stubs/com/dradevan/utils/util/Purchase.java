// Stand-in for the Play billing helper's purchase (no Play Store here): the bought product id.
package com.dradevan.utils.util;

public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
