/*
 * Wraps the Google Play Billing client for in-app purchases and reports each outcome to native
 * game code through FunctionLibrary callbacks posted to the GL thread. Setup runs lazily on
 * ThreadPool: a client is built and connected, then the product catalogue is fetched and cached,
 * owned purchases are consumed, and any purchase or restore that triggered setup is carried out.
 * Purchases launch on the UI thread using the cached ProductDetails, and completed purchases come
 * back through the client's PurchasesUpdatedListener to be consumed. All state lives in static
 * fields shared by every thread, and destroy resets it so the next purchase or restore starts
 * setup again.
 */
package com.belvirex.toolkit;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.cpp.AppActivity;

/**
 * Every member is static, so one billing client, one product cache and one reconnect counter serve
 * the whole process.
 */
public class IAPLibrary {
    /**
     * Upper bound on reconnects after the billing service disconnects; it is compared against
     * RE_CONNECT_TIMES before the increment, so counter values 0 to 4 pass and at most five
     * reconnects happen until destroy resets the counter.
     */
    private static final int MAX_CONNECT_TIMES = 5;

    // Concurrency safety.
    private static final AtomicReference<BillingClient> BILLING_CLIENT = new AtomicReference<>(null);
    /**
     * Product details from the latest successful catalogue query, or null before the first one and
     * after destroy; each successful query replaces it with a new queue rather than adding to the
     * old one.
     */
    private static volatile ConcurrentLinkedQueue<ProductDetails> mProductList = null;
    /**
     * Counts reconnect attempts made after disconnects, shared by every connect chain; only
     * destroy sets it back to zero.
     */
    private static final AtomicInteger RE_CONNECT_TIMES = new AtomicInteger(0);

    /**
     * Starts setup on a ThreadPool thread with no pending purchase and no restore, so a successful
     * setup ends after consuming owned purchases; each call builds and stores a new client.
     */
    public static void initialize() {
        ThreadPool.run(() -> doInitialize(null, false));
    }

    /**
     * Builds a client bound to the current activity, stores it and connects; sku and isRestore are
     * carried through connect and the product query so that a purchase or restore requested before
     * setup runs once the catalogue is loaded. With no current activity nothing is created and no
     * callback reaches native code.
     */
    @WorkerThread
    private static void doInitialize(@Nullable final String sku, final boolean isRestore) {
        try {
            AppActivity activity = CurrentActivity.get();
            if (activity != null) {
                PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull final BillingResult billingResult, @Nullable final List<Purchase> purchases) {
                        // Any non-OK code, a user cancelling the flow included, is reported as a
                        // failed purchase; an OK result hands the list to a worker thread for
                        // consumption.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            ThreadPool.run(() -> purchasesUpdated(purchases));
                        } else {
                            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnPurchaseFailed);
                        }
                    }
                };

                // Enables pending purchases for one-time products; a purchase still in PENDING
                // state is skipped by handlePurchase, which acts only on PURCHASED.
                PendingPurchasesParams params = PendingPurchasesParams.newBuilder()
                        .enableOneTimeProducts()
                        .build();

                final BillingClient billingClient = BillingClient.newBuilder(activity)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases(params)
                        .build();
                // Stored before connecting because connect and every later step read the client
                // from BILLING_CLIENT instead of taking it as a parameter.
                BILLING_CLIENT.set(billingClient);

                connect(sku, isRestore);
            }
        } catch (Exception e) {
            // A setup failure is only logged under the IAP_INIT tag; no failure callback is sent
            // to native code from here.
            FirebaseAnalyticsLibrary.logException("IAP_INIT");
        }
    }

    /**
     * Passes each purchase in the listener's list to handlePurchase in order; a null list is
     * ignored, and because handlePurchase catches its own exceptions, one bad purchase does not
     * stop the rest.
     */
    @WorkerThread
    private static void purchasesUpdated(@Nullable final List<Purchase> purchases) {
        try {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        } catch (Exception e) {
            // NO-OP.
        }
    }

    /**
     * Starts a connection only when a client exists and is not ready yet; with a client that is
     * already ready it returns without querying products or acting on sku or isRestore.
     */
    @WorkerThread
    private static void connect(@Nullable final String sku, final boolean isRestore) {
        try {
            final BillingClient billingClient = BILLING_CLIENT.get();
            if (billingClient != null && !billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        // Only an OK setup continues to the product query; any other setup code
                        // ends the chain with no native callback.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            queryProductDetails(sku, isRestore);
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // getAndIncrement compares the old value: the fifth disconnect sees 4 and
                        // reconnects, the sixth sees 5 and stops, and later disconnects start no
                        // reconnect until destroy resets the counter.
                        if (RE_CONNECT_TIMES.getAndIncrement() < MAX_CONNECT_TIMES) {
                            connect(sku, isRestore);
                        }
                    }
                });
            }
        } catch (Exception e) {
            FirebaseAnalyticsLibrary.logException("IAP_CONNECT");
        }
    }

    /**
     * Fetches details for a fixed list of one-time product ids; only ids returned by this query
     * can be bought later, because doPurchase searches the cached result by product id.
     */
    @WorkerThread
    private static void queryProductDetails(@Nullable final String sku, final boolean isRestore) {
        try {
            final BillingClient billingClient = BILLING_CLIENT.get();
            if (billingClient != null && billingClient.isReady()) {
                // Every id is requested as INAPP, matching the INAPP type used when querying owned
                // purchases and purchase history.
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(
                                        ImmutableList.of(
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_1_coin")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_2_coin")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_3_coin")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_4_coin")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_5_coin")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_no_ads")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_rotate_1")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_rotate_2")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_special_offer")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_lucky_offer_01")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_special_offer_2")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge_1")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge_2")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge_3")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge_4")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_treasure_frog")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_special_offer_black")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_bingo_offer_1")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_bingo_offer_2")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_bingo_offer_3")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_bingo_offer_4")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_lucky_offer_new_01")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_lucky_offer_new_02")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge_2_1")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge_2_2")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge_2_3")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge_2_4")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge4_1")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge4_2")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge4_3")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge4_4")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                                ,
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_3_package")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()
                                        )
                                )
                                .build();
                // sku and isRestore are captured from the enclosing call and read only when the
                // asynchronous response arrives.
                billingClient.queryProductDetailsAsync(
                        queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull final List<ProductDetails> productDetailsList) {
                                try {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Copies the response into a concurrent queue and
                                        // publishes it through the volatile field, so doPurchase
                                        // on the UI thread sees a fully built queue.
                                        mProductList = new ConcurrentLinkedQueue<>(productDetailsList);

                                        // Runs on every successful catalogue load so any owned
                                        // purchase already in PURCHASED state is consumed and
                                        // granted.
                                        queryPurchasesAsync();

                                        // sku takes priority over isRestore; purchase and
                                        // restorePurchase each set only one of them when they
                                        // start setup, so both are never set together here.
                                        if (sku != null) {
                                            CurrentActivity.runOnUiThread(() -> doPurchase(sku));
                                        } else if (isRestore) {
                                            ThreadPool.run(() -> queryPurchaseHistoryAsync());
                                        }
                                    }
                                } catch (Exception e) {
                                    FirebaseAnalyticsLibrary.logException("onProductDetailsResponse");
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // NO-OP.
        }
    }

    /**
     * Lists the in-app purchases the account currently owns and passes each to handlePurchase; a
     * non-OK result is dropped with no callback.
     */
    @WorkerThread
    private static void queryPurchasesAsync() {
        try {
            final BillingClient billingClient = BILLING_CLIENT.get();
            if (billingClient != null && billingClient.isReady()) {
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // NO-OP.
        }
    }

    /**
     * Answers a restore request with a native callback: success when any history record contains
     * sku_no_ads or sku_special_offer, failure otherwise, including a missing or unready client or
     * an exception.
     */
    @WorkerThread
    private static void queryPurchaseHistoryAsync() {
        try {
            final BillingClient billingClient = BILLING_CLIENT.get();
            if (billingClient != null && billingClient.isReady()) {
                QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                billingClient.queryPurchaseHistoryAsync(params, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistories) {
                        // Starts false, so an error code, a null history list or a history with no
                        // matching product all report failure.
                        boolean isSuccess = false;
                        try {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (purchaseHistories != null) {
                                    for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistories) {
                                        final List<String> products = purchaseHistoryRecord.getProducts();
                                        for (String product : products) {
                                            // Only these two ids count for restore; break leaves
                                            // only the inner product loop, and the outer loop
                                            // keeps scanning without changing the result. For
                                            // example, a history holding a sku_1_coin record and a
                                            // sku_no_ads record reports success.
                                            if (product.equals("sku_no_ads") ||
                                                    product.equals("sku_special_offer")) {
                                                isSuccess = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // NO-OP.
                        }

                        // Decided after the try block, so an exception thrown midway still
                        // produces a callback based on whatever isSuccess had reached.
                        if (isSuccess) {
                            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnRestoreSuccess);
                        } else {
                            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnRestoreFailed);
                        }
                    }
                });
            } else {
                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnRestoreFailed);
            }
        } catch (Exception e) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnRestoreFailed);
        }
    }

    /**
     * Consumes a purchase in PURCHASED state and, after each OK consume response, tells native
     * code which product to grant; any other state, or a missing or unready client, does nothing.
     */
    @WorkerThread
    private static void handlePurchase(@NonNull Purchase purchase) {
        try {
            final boolean finish = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            if (finish) {
                BillingClient billingClient = BILLING_CLIENT.get();
                if (billingClient != null && billingClient.isReady()) {
                    // One consume request is sent per product id in the purchase, each using the
                    // purchase token; a purchase holding one product gives one consume and at most
                    // one nativeOnConsumeSuccess.
                    for (String productID : purchase.getProducts()) {
                        ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        // Consuming makes the product available to buy again; the grant callback
                        // fires only on an OK response, so a failed consume grants nothing here
                        // and the purchase stays owned, to be seen again by the next
                        // queryPurchasesAsync.
                        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // productID is captured per loop iteration, so each callback
                                    // names the product whose consume succeeded.
                                    CurrentActivity.runOnGLThread(() -> FunctionLibrary.nativeOnConsumeSuccess(productID));
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            FirebaseAnalyticsLibrary.logException("handlePurchase");
        }
    }

    /**
     * Entry point for buying a product, callable from any thread; a ready client launches the flow
     * on the UI thread.
     */
    public static void purchase(final String sku) {
        if (sku != null) {
            final BillingClient billingClient = BILLING_CLIENT.get();
            if (billingClient != null) {
                if (billingClient.isReady()) {
                    CurrentActivity.runOnUiThread(() -> doPurchase(sku));
                } else {
                    // An existing client that is not ready is not reconnected here; the caller
                    // gets a failure at once, and connect retries only on the disconnect path.
                    CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnPurchaseFailed);
                }
            } else {
                // With no client, setup runs carrying the sku; if setup stops before the product
                // list loads, no purchase-failed callback is sent on this path.
                ThreadPool.run(() -> doInitialize(sku, false));
            }
        } else {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnPurchaseFailed);
        }
    }

    /**
     * Launches the purchase flow for sku using the cached ProductDetails; it runs on the UI thread
     * because launchBillingFlow opens an activity.
     */
    @MainThread
    private static void doPurchase(@NonNull final String sku) {
        try {
            final AppActivity activity = CurrentActivity.get();
            final BillingClient billingClient = BILLING_CLIENT.get();
            // All four must hold; a missing product cache, activity or ready client is reported as
            // a failed purchase.
            if (mProductList != null && activity != null && billingClient != null && billingClient.isReady()) {
                for (final ProductDetails productDetails : mProductList) {
                    // Matches the id exactly and stops at the first match; for example,
                    // sku_merge_2 does not match sku_merge_2_1.
                    if (productDetails.getProductId().equals(sku)) {
                        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                ImmutableList.of(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(productDetails)
                                                .build()
                                );

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                        final int responseCode = billingResult.getResponseCode();
                        // An OK launch only means the flow opened; the actual outcome arrives
                        // later through the PurchasesUpdatedListener set up in doInitialize.
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnPurchaseFailed);
                        }
                        return;
                    }
                }
                // Reached when no cached product has this id, for example an id outside the
                // queried list.
                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnPurchaseFailed);
            } else {
                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnPurchaseFailed);
            }
        } catch (Exception e) {
            CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnPurchaseFailed);
        }
    }

    /**
     * Restores from purchase history: a ready client queries at once on a worker thread, an
     * existing unready client fails immediately, and with no client setup starts with isRestore
     * set so the query runs after products load.
     */
    public static void restorePurchase() {
        final BillingClient billingClient = BILLING_CLIENT.get();
        if (billingClient != null) {
            if (billingClient.isReady()) {
                ThreadPool.run(() -> queryPurchaseHistoryAsync());
            } else {
                CurrentActivity.runOnGLThread(FunctionLibrary::nativeOnRestoreFailed);
            }
        } else {
            ThreadPool.run(() -> doInitialize(null, true));
        }
    }

    /**
     * Ends the connection and clears all shared state; a later purchase or restorePurchase finds
     * no client and rebuilds one through doInitialize.
     */
    public static void destroy() {
        final BillingClient billingClient = BILLING_CLIENT.get();
        if (billingClient != null) {
            billingClient.endConnection();
        }
        // Cleared so purchase and restorePurchase take their setup path instead of using the ended
        // client.
        BILLING_CLIENT.set(null);

        if (mProductList != null) {
            mProductList.clear();
            mProductList = null;
        }
        // Resetting lets a fresh client make up to MAX_CONNECT_TIMES reconnects again.
        RE_CONNECT_TIMES.set(0);
    }
}
