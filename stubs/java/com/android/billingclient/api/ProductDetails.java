// Stand-in for Play Billing's ProductDetails (com.android.billingclient.api): a listed product.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String mProductId;

    ProductDetails(String productId) {
        mProductId = productId;
    }

    public String getProductId() {
        return mProductId;
    }
}
