// Test-only access to the billing stand-in's store: the only place where a paid purchase, a pending
// purchase or a purchase history record is made and handed to the app.
package com.android.billingclient.api;

import java.util.List;

public class TestStore {
    public static void reset() {
        BillingClient.OWNED.clear();
        BillingClient.HISTORY.clear();
        BillingClient.CONNECTED.clear();
    }

    public static int connections() {
        return BillingClient.CONNECTED.size();
    }

    /** The player pays for productId: the purchase is owned and handed to each connected client's listener. */
    public static void buy(String productId, String token) {
        Purchase purchase = new Purchase(List.of(productId), token, Purchase.PurchaseState.PURCHASED);
        BillingClient.OWNED.add(purchase);
        deliver(purchase);
    }

    /** A purchase of productId is started but not yet paid. */
    public static void buyPending(String productId, String token) {
        deliver(new Purchase(List.of(productId), token, Purchase.PurchaseState.PENDING));
    }

    public static void addHistory(String productId) {
        BillingClient.HISTORY.add(new PurchaseHistoryRecord(List.of(productId)));
    }

    public static void loseService() {
        for (BillingClient client : BillingClient.CONNECTED) {
            client.serviceLost();
        }
    }

    private static void deliver(Purchase purchase) {
        for (BillingClient client : BillingClient.CONNECTED) {
            client.mListener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), List.of(purchase));
        }
    }
}
