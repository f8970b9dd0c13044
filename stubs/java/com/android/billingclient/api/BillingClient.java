// Stand-in for Play Billing's BillingClient (com.android.billingclient.api). A store that answers
// unpaid: it connects, lists every queried product, and a purchase flow ends USER_CANCELED with no
// purchase; the account owns no purchase and has no purchase history. Answers come later on the main
// thread, as the real ones do. Each step prints one "billing:" line.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    /** The account's owned, not yet consumed purchases, and its purchase history: none here. */
    static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();
    static final List<PurchaseHistoryRecord> HISTORY = new CopyOnWriteArrayList<>();
    /** The clients the billing service is connected to. */
    static final List<BillingClient> CONNECTED = new CopyOnWriteArrayList<>();

    final PurchasesUpdatedListener mListener;
    volatile BillingClientStateListener mStateListener;
    private volatile boolean mReady = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored; the library's client keeps it to bind to the Play Store's billing
     * service, which this one never contacts.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(BillingClientStateListener listener) {
        mStateListener = listener;
        post(() -> {
            mReady = true;
            CONNECTED.add(this);
            System.out.println("billing: connected");
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    /** The billing service was lost: the client is no longer ready and its listener is told. */
    void serviceLost() {
        post(() -> {
            mReady = false;
            CONNECTED.remove(this);
            System.out.println("billing: service disconnected");
            mStateListener.onBillingServiceDisconnected();
        });
    }

    public void endConnection() {
        mReady = false;
        CONNECTED.remove(this);
        System.out.println("billing: connection ended");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.mProducts) {
            found.add(new ProductDetails(product.mProductId));
        }
        post(() -> {
            System.out.println("billing: " + found.size() + " products listed");
            listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = new ArrayList<>(OWNED);
        post(() -> {
            System.out.println("billing: " + owned.size() + " owned purchases");
            listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned);
        });
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> history = new ArrayList<>(HISTORY);
        post(() -> {
            System.out.println("billing: " + history.size() + " purchase history records");
            listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), history);
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        post(() -> {
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            for (Purchase purchase : OWNED) {
                if (purchase.getPurchaseToken().equals(params.mPurchaseToken)) {
                    OWNED.remove(purchase);
                    code = BillingResponseCode.OK;
                }
            }
            System.out.println("billing: consume " + params.mPurchaseToken + " -> " + (code == BillingResponseCode.OK ? "OK" : "ITEM_NOT_OWNED"));
            listener.onConsumeResponse(new BillingResult(code), params.mPurchaseToken);
        });
    }

    /**
     * The activity is ignored and no purchase screen is shown, unlike the library, which opens
     * Google Play's purchase sheet over that activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.mProductDetailsParamsList.get(0).mProductDetails.getProductId();
        System.out.println("billing: purchase sheet opened for " + productId);
        post(() -> {
            System.out.println("billing: purchase of " + productId + " ended USER_CANCELED, unpaid");
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The params are ignored here, and nothing checks later that this was called.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * No checks run here, unlike the library, whose build() throws when no purchases listener
         * was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
