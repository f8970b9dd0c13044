// Stand-in for Play Billing's PurchaseHistoryRecord (com.android.billingclient.api): the products of
// a past purchase.
package com.android.billingclient.api;

import java.util.List;

public class PurchaseHistoryRecord {
    private final List<String> mProducts;

    PurchaseHistoryRecord(List<String> products) {
        mProducts = products;
    }

    public List<String> getProducts() {
        return mProducts;
    }
}
