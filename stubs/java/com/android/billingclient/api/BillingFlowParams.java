// Stand-in for Play Billing's BillingFlowParams (com.android.billingclient.api): the products to buy.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds the products to buy; both build methods accept null or empty input, where Play Billing's
 * throw when product details are missing.
 */
public final class BillingFlowParams {
    final List<ProductDetailsParams> mProductDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> list) {
        mProductDetailsParamsList = list;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> mList;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            mList = list;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mList);
        }
    }

    public static final class ProductDetailsParams {
        final ProductDetails mProductDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            mProductDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails mProductDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                mProductDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(mProductDetails);
            }
        }
    }
}
