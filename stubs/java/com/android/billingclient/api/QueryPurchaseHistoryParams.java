// Stand-in for Play Billing's QueryPurchaseHistoryParams (com.android.billingclient.api): the product type.
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    final String mProductType;

    private QueryPurchaseHistoryParams(String productType) {
        mProductType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mProductType;

        public Builder setProductType(String productType) {
            mProductType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(mProductType);
        }
    }
}
