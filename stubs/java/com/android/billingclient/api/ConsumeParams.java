// Stand-in for Play Billing's ConsumeParams (com.android.billingclient.api): the token to consume.
package com.android.billingclient.api;

/**
 * Holds the token to consume; build accepts a null token, where Play Billing's throws.
 */
public final class ConsumeParams {
    final String mPurchaseToken;

    private ConsumeParams(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mPurchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(mPurchaseToken);
        }
    }
}
