/*
 * Exercises IAPLibrary's billing flow against TestStore, a scripted store that counts live
 * connections and can sell, leave a purchase pending, hold purchase history or drop its service.
 * Each test destroys the library's client and resets the store before launching the host, so the
 * connection count starts at zero. Outcomes are read from NativeRecorder: a connect alone reports
 * nothing, purchases end in nativeOnPurchaseFailed or nativeOnConsumeSuccess, and restores in
 * nativeOnRestoreFailed or nativeOnRestoreSuccess.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.TestStore;

import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class IAPLibraryTest {
    private GameHost mHost;

    @Before
    public void setUp() throws Exception {
        IAPLibrary.destroy();
        TestStore.reset();
        mHost = GameHost.launch();
        NativeRecorder.CALLS.clear();
    }

    /**
     * Pumps up to 250 times 20 ms until the store sees a connection, then requires exactly one, so
     * a doubled connect also fails here.
     */
    private void awaitConnected() throws InterruptedException {
        for (int i = 0; i < 250 && TestStore.connections() == 0; i++) {
            mHost.pump(20);
        }
        assertEquals(1, TestStore.connections());
    }

    @Test
    public void initializeConnectsWithNoCallback() throws Exception {
        IAPLibrary.initialize();
        awaitConnected();
        // 300 ms more gives any stray callback from connecting time to arrive before the recorder
        // is checked for emptiness.
        mHost.pump(300);
        assertTrue(NativeRecorder.CALLS.isEmpty());
    }

    @Test
    public void purchaseEndsUnpaidAndUnknownProductFails() throws Exception {
        IAPLibrary.initialize();
        awaitConnected();
        // sku_1_coin ends unpaid in this store and sku_not_sold is unknown to it; both report
        // nativeOnPurchaseFailed, and the total of two calls shows nothing else was sent.
        IAPLibrary.purchase("sku_1_coin");
        assertEquals(1, NativeRecorder.await("nativeOnPurchaseFailed", 1, 5000).size());
        IAPLibrary.purchase("sku_not_sold");
        assertEquals(2, NativeRecorder.await("nativeOnPurchaseFailed", 2, 5000).size());
        assertEquals(2, NativeRecorder.CALLS.size());
    }

    @Test
    public void restoreWithNoHistoryFails() throws Exception {
        // Called without initialize; with no history the single recorded call is the restore
        // failure.
        IAPLibrary.restorePurchase();
        assertEquals(1, NativeRecorder.await("nativeOnRestoreFailed", 1, 5000).size());
        assertEquals(1, NativeRecorder.CALLS.size());
    }

    @Test
    public void destroyThenPurchaseMakesClientAgain() throws Exception {
        IAPLibrary.purchase("sku_1_coin");
        NativeRecorder.await("nativeOnPurchaseFailed", 1, 5000);
        // destroy drops the connection, so the next purchase has to build and connect a new
        // client, which brings the count back to one.
        IAPLibrary.destroy();
        assertEquals(0, TestStore.connections());
        IAPLibrary.purchase("sku_1_coin");
        assertEquals(2, NativeRecorder.await("nativeOnPurchaseFailed", 2, 5000).size());
        assertEquals(1, TestStore.connections());
    }

    @Test
    public void paidPurchaseIsConsumedAndPendingGivesNothing() throws Exception {
        IAPLibrary.initialize();
        awaitConnected();
        // A pending purchase gives the game nothing; only the paid one is consumed and reported,
        // with its product id as the first argument.
        TestStore.buyPending("sku_no_ads", "token-pending");
        mHost.pump(300);
        assertTrue(NativeRecorder.CALLS.isEmpty());
        TestStore.buy("sku_no_ads", "token-paid");
        assertEquals("sku_no_ads", NativeRecorder.await("nativeOnConsumeSuccess", 1, 5000).get(0).args.get(0));
    }

    @Test
    public void restoreWithAdRemovalHistorySucceeds() throws Exception {
        // A history holding sku_special_offer is enough for the restore to succeed.
        TestStore.addHistory("sku_special_offer");
        IAPLibrary.restorePurchase();
        assertEquals(1, NativeRecorder.await("nativeOnRestoreSuccess", 1, 5000).size());
    }

    @Test
    public void reconnectsAtMostFiveTimesReplayingTheRequest() throws Exception {
        // Each loss of service makes the library reconnect and replay the purchase, adding one
        // more failure; after five reconnects a sixth loss leaves it disconnected, with six
        // failures in all.
        IAPLibrary.purchase("sku_1_coin");
        NativeRecorder.await("nativeOnPurchaseFailed", 1, 5000);
        for (int i = 1; i <= 5; i++) {
            TestStore.loseService();
            assertEquals(i + 1, NativeRecorder.await("nativeOnPurchaseFailed", i + 1, 5000).size());
        }
        TestStore.loseService();
        mHost.pump(300);
        assertEquals(0, TestStore.connections());
        assertEquals(6, NativeRecorder.calls("nativeOnPurchaseFailed").size());
        // A restore on the client that is no longer ready answers as a restore.
        IAPLibrary.restorePurchase();
        assertEquals(1, NativeRecorder.await("nativeOnRestoreFailed", 1, 5000).size());
        assertEquals(6, NativeRecorder.calls("nativeOnPurchaseFailed").size());
    }
}
