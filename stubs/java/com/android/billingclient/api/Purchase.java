// Stand-in for Play Billing's Purchase (com.android.billingclient.api): products, token and state.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds products, token and state; PurchaseState lacks Play Billing's UNSPECIFIED_STATE (0).
 */
public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final List<String> mProducts;
    private final String mPurchaseToken;
    private final int mPurchaseState;

    Purchase(List<String> products, String purchaseToken, int purchaseState) {
        mProducts = products;
        mPurchaseToken = purchaseToken;
        mPurchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public List<String> getProducts() {
        return mProducts;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}
