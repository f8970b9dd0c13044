// Stand-in for Play Billing's QueryProductDetailsParams (com.android.billingclient.api): the products
// to list.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds product ids; setProductType drops the type, and neither build makes the checks by which
 * Play Billing throws on a missing id, type or list.
 */
public final class QueryProductDetailsParams {
    final List<Product> mProducts;

    private QueryProductDetailsParams(List<Product> products) {
        mProducts = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> mProducts;

        public Builder setProductList(List<Product> products) {
            mProducts = products;
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(mProducts);
        }
    }

    public static final class Product {
        final String mProductId;

        private Product(String productId) {
            mProductId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String mProductId;
            public Builder setProductId(String productId) {
                mProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                return this;
            }

            public Product build() {
                return new Product(mProductId);
            }
        }
    }
}
