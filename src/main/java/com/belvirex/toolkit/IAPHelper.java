/*
 * Wraps the Play Billing client for a game: it connects, fetches details for a fixed set of
 * one-time products, launches the purchase flow, consumes each bought product and reports every
 * outcome through FunctionLibrary callbacks. A purchase or restore requested while the client is
 * not ready is kept in mSkuName or mWaitingRestore. connect() then runs, and the product-details
 * callback picks up the pending request. Every purchase, whether it comes from a finished flow or
 * is still owned at reconnect, goes through handlePurchase, which consumes it. destroy() ends the
 * connection and drops the cached details.
 */
package com.belvirex.toolkit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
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

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;

/**
 * Registered as its own PurchasesUpdatedListener in fetchClient, so results of every billing flow
 * it launches arrive in onPurchasesUpdated.
 */
public class IAPHelper implements PurchasesUpdatedListener
{
    /**
     * Created lazily by fetchClient; stays null until an AppActivity is available, and is null
     * again after destroy().
     */
    private BillingClient mBillingClient = null;
    /**
     * Cap on retries after a disconnect. Because the counter is incremented before the check,
     * disconnects one to four each schedule a retry and the fifth does not.
     */
    private final int MAX_CONNECT_TIMES = 5;
    /**
     * Counts disconnects over the object's whole life and is never reset, so once it reaches five,
     * later disconnects no longer schedule retries.
     */
    private int mReConnectTimes = 0;
    /**
     * Stops a second startConnection while one is in flight; both setup callbacks clear it, so
     * connect() can run again afterwards.
     */
    private boolean mOnConnecting = false;
    /**
     * Product ID waiting to be bought; empty means no pending purchase. purchase() clears it once
     * it finds the matching details.
     */
    private String mSkuName = "";
    /**
     * Set by tryRestore so the product-details callback knows a restore is pending; each outcome
     * of queryPurchaseHistoryAsync clears it.
     */
    private boolean mWaitingRestore = false;
    /**
     * Details from the last successful query, replaced as a whole each time; purchase() searches
     * it for mSkuName.
     */
    private List<ProductDetails> mProductDetailsList = new ArrayList<ProductDetails>();

    /**
     * Starts a connection unless one is already in flight. On success it refreshes the product
     * details, and that callback resumes any pending purchase or restore.
     */
    public void connect()
    {
        if (mOnConnecting)
        {
            return;
        }
        // When no AppActivity exists, mBillingClient stays null, nothing starts and no failure
        // callback fires.
        fetchClient();
        if (mBillingClient != null)
        {
            mOnConnecting = true;
            mBillingClient.startConnection(new BillingClientStateListener()
            {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult)
                {
                    mOnConnecting = false;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        // Only OK leads to the product query. Other setup codes just clear the
                        // flag, so a pending purchase or restore waits for a later connect().
                        queryProductDetails();
                    }
                }

                @Override
                public void onBillingServiceDisconnected()
                {
                    mOnConnecting = false;
                    mReConnectTimes++;
                    if (mReConnectTimes < MAX_CONNECT_TIMES)
                    {
                        // Retries after one second on a Timer thread, so the retried connect()
                        // runs off the thread that reported the disconnect.
                        new java.util.Timer().schedule(
                                new java.util.TimerTask()
                                {
                                    @Override
                                    public void run()
                                    {
                                        connect();
                                    }
                                }, 1000);
                    }
                }
            });
        }
    }

    /**
     * Builds the client once against the current AppActivity, with pending purchases enabled and
     * this object as listener; any throwable leaves the client null.
     */
    private void fetchClient()
    {
        if (mBillingClient == null)
        {
            try
            {
                AppActivity appActivity = FunctionLibrary.getAppActivity();
                if (appActivity != null)
                {
                    mBillingClient = BillingClient.newBuilder(appActivity)
                            .enablePendingPurchases()
                            .setListener(this)
                            .build();
                }
            }
            catch (Exception | java.lang.Error e)
            {
                mBillingClient = null;
            }
        }
    }

    /**
     * Asks for details of the hard-coded one-time (INAPP) product IDs. An ID that is missing from
     * this list is never cached, so purchase() cannot find it.
     */
    private void queryProductDetails()
    {
        try
        {
            if (mBillingClient != null)
            {
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(
                                        ImmutableList.of(
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_1_coin")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_2_coin")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_3_coin")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_4_coin")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_5_coin")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_no_ads")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_rotate_1")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_rotate_2")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_special_offer")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_lucky_offer_01")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_special_offer_2")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge_1")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge_2")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge_3")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_merge_4")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_treasure_frog")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build(),
                                                QueryProductDetailsParams.Product.newBuilder()
                                                        .setProductId("sku_3_package")
                                                        .setProductType(BillingClient.ProductType.INAPP)
                                                        .build()

                                        )
                                ).build();
                // Runs asynchronously; any response code other than OK is ignored, and the cached
                // list keeps its previous contents.
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener()
                {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList)
                    {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            try
                            {
                                // Clearing before adding keeps a single copy of each product
                                // across repeated queries after reconnects.
                                mProductDetailsList.clear();
                                mProductDetailsList.addAll(productDetailsList);

                                // handle owned purchases that have not been consumed yet
                                queryPurchasesAsync();


                                // A pending purchase takes precedence. If both a purchase and a
                                // restore are pending, only purchase() runs here and
                                // mWaitingRestore stays set.
                                if (!mSkuName.isEmpty())
                                {
                                    purchase();
                                }
                                else if (mWaitingRestore)
                                {
                                    queryPurchaseHistoryAsync();
                                }
                            }
                            catch (Exception | java.lang.Error e)
                            {

                            }
                        }
                    }
                });
            }
        }
        catch (Exception | java.lang.Error e)
        {

        }
    }

    /**
     * Fetches the INAPP purchases the account still owns and passes each one to handlePurchase,
     * which consumes those in PURCHASED state. Does nothing when the client is missing or not
     * ready.
     */
    private void queryPurchasesAsync()
    {
        if (mBillingClient == null)
        {
            return;
        }
        if (!mBillingClient.isReady())
        {
            return;
        }

        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener()
        {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    for (Purchase purchase : list)
                    {
                        handlePurchase(purchase);
                    }
                }
            }
        });
    }

    // restore purchases
    public void tryRestore()
    {
        // The flag is set first, so that when a connection has to be made, the product-details
        // callback finishes the restore.
        mWaitingRestore = true;

        if (mBillingClient != null && mBillingClient.isReady())
        {
            queryPurchaseHistoryAsync();
        }
        else
        {
            connect();
        }
    }

    /**
     * Reports restore success when any INAPP history record contains sku_no_ads or
     * sku_special_offer, and failure otherwise. Each path, including a missing client, a null
     * list, a non-OK code and an exception while starting the query, clears mWaitingRestore and
     * fires one restore callback.
     */
    public void queryPurchaseHistoryAsync()
    {
        if (mBillingClient == null)
        {
            mWaitingRestore = false;
            FunctionLibrary.onRestoreFailed();
            return;
        }
        if (!mBillingClient.isReady())
        {
            mWaitingRestore = false;
            FunctionLibrary.onRestoreFailed();
            return;
        }

        try
        {
            mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchaseHistoryResponseListener()
            {
                @Override
                public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list)
                {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        if (list != null)
                        {
                            boolean hasPurchase = false;

                            for (PurchaseHistoryRecord record : list)
                            {
                                List<String> products = record.getProducts();
                                for (String purchase : products)
                                {
                                    if (purchase.equals("sku_no_ads") || purchase.equals("sku_special_offer"))
                                    {
                                        hasPurchase = true;
                                        // The break leaves only the inner loop. The outer loop
                                        // keeps scanning records, which cannot change the result
                                        // once hasPurchase is true.
                                        break;
                                    }
                                }
                            }

                            if (hasPurchase)
                            {
                                mWaitingRestore = false;
                                FunctionLibrary.onRestoreSuccess();
                            }
                            else
                            {
                                mWaitingRestore = false;
                                FunctionLibrary.onRestoreFailed();
                            }
                        }
                        else
                        {
                            mWaitingRestore = false;
                            FunctionLibrary.onRestoreFailed();
                        }
                    }
                    else
                    {
                        mWaitingRestore = false;
                        FunctionLibrary.onRestoreFailed();
                    }
                }
            });
        }
        catch (Exception | java.lang.Error e)
        {
            // Covers only a failure to start the query; the response callback runs later, outside
            // this try.
            mWaitingRestore = false;
            FunctionLibrary.onRestoreFailed();
        }
    }

    // purchase
    public void tryPurchase(String skuID)
    {
        // An empty ID is ignored without any callback. Calling isEmpty() on a null ID throws
        // NullPointerException here.
        if (skuID.isEmpty())
        {
            return;
        }
        // Stored before the ready check so that, after connect(), the details callback can call
        // purchase() for this ID.
        this.mSkuName = skuID;

        if (mBillingClient != null && mBillingClient.isReady())
        {
            purchase();
        }
        else
        {
            // If a connection is already in flight, connect() returns at once, and the ID stays
            // pending until that connection's details arrive.
            connect();
        }
    }

    /**
     * Posts to the UI thread because launchBillingFlow needs the activity there. It looks up
     * mSkuName in the cached details and launches the flow for the first match.
     */
    private void purchase()
    {
        FunctionLibrary.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Any missing precondition reports failure but leaves mSkuName as it is.
                if (mSkuName.isEmpty() || FunctionLibrary.getAppActivity() == null || mBillingClient == null || !mBillingClient.isReady())
                {
                    //inform purchase failure
                    FunctionLibrary.onPurchaseFailed();
                    return;
                }

                try
                {
                    // If no cached product matches, the loop ends without launching or reporting
                    // anything, and mSkuName stays set for the next details refresh.
                    for (ProductDetails productDetails : mProductDetailsList)
                    {
                        if (productDetails.getProductId().equals(mSkuName))
                        {
                            // Cleared before launching, so a later details refresh does not start
                            // the same purchase a second time.
                            mSkuName = "";

                            ImmutableList productDetailsParamsList = ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails)
                                            .build()
                            );

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .build();

                            BillingResult result = mBillingClient.launchBillingFlow(FunctionLibrary.getAppActivity(), billingFlowParams);
                            int responseCode = result.getResponseCode();

                            // OK only means the flow opened; the result of the purchase arrives
                            // later in onPurchasesUpdated.
                            if (responseCode == BillingClient.BillingResponseCode.OK)
                            {
                                return;
                            }
                            else
                            {
                                FunctionLibrary.onPurchaseFailed();
                                return;
                            }
                        }
                    }
                }
                catch (Exception | java.lang.Error e)
                {
                    //inform purchase failure
                    FunctionLibrary.onPurchaseFailed();
                }
            }
        });
    }

    /**
     * Receives billing flow results. On OK each purchase goes to handlePurchase; cancellation and
     * every other code report purchase failure. OK with a null list reports nothing.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases)
    {
        try
        {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
                if (purchases != null)
                {
                    for (final Purchase purchase : purchases)
                    {
                        handlePurchase(purchase);
                    }
                }
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
            {
                //Handle an error caused by a user cancelling the purchase flow.
                FunctionLibrary.onPurchaseFailed();
            }
            else
            {
                //Handle any other error codes.
                FunctionLibrary.onPurchaseFailed();
            }
        }
        catch (Exception | java.lang.Error e)
        {
            //inform purchase failure
            FunctionLibrary.onPurchaseFailed();
        }
    }

    /**
     * Consumes a purchase in PURCHASED state once for each product ID it contains, and tells the
     * game that ID when the consume returns OK; PENDING and other states are left untouched.
     * Consuming makes the one-time product buyable again. Owned purchases found by
     * queryPurchasesAsync take the same path.
     */
    private void handlePurchase(Purchase purchase)
    {
        if (mBillingClient == null)
        {
            return;
        }
        if (!mBillingClient.isReady())
        {
            return;
        }

        try
        {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                List<String> productIDs = purchase.getProducts();
                for (final String productID : productIDs)
                {
                    // All products in one purchase share its token, so a purchase with two product
                    // IDs sends the same consume request twice, one per ID.
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    ConsumeResponseListener listener = new ConsumeResponseListener()
                    {
                        @Override
                        public void onConsumeResponse(BillingResult result, @NonNull String s)
                        {
                            // A failed consume is not reported. The purchase stays owned, and
                            // queryPurchasesAsync offers it again after the next successful
                            // details query.
                            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                            {
                                // Notify Game
                                FunctionLibrary.onConsumeSuccess(productID);
                            }
                        }
                    };

                    mBillingClient.consumeAsync(consumeParams, listener);
                }
            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
            {
                // Pending purchases are left untouched.
            }
        }
        catch (Exception | java.lang.Error e)
        {

        }
    }

    /**
     * Clears the cached details, ends the connection and nulls the client, so later calls see no
     * client until connect() builds a new one.
     */
    public void destroy()
    {
        try
        {
            mProductDetailsList.clear();
            mProductDetailsList = null;

            if (mBillingClient != null)
            {
                mBillingClient.endConnection();
                mBillingClient = null;
            }
        }
        catch (Exception | java.lang.Error e)
        {

        }
    }
}
