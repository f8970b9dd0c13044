/*
 * Checks the rules the ad jobs rest on, several of them through reflection into private members.
 * They cover the order BiddingItem sorts in, the retry delay of AdmobController's interstitial and
 * rewarded slots and its IAB purpose-consent check, the load order on a low-RAM device under
 * memory pressure, and when RecordRevenueTask sends a revenue total.
 */
package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.belvirex.toolkit.model.BiddingItem;
import com.belvirex.toolkit.model.BiddingItemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the ad jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class AdsRulesTest extends AdsHost {

    /**
     * Invokes a no-argument method declared on the target's own class, private ones included;
     * getDeclaredMethod does not search superclasses.
     */
    private static Object call(Object target, String method) throws Exception {
        Method found = target.getClass().getDeclaredMethod(method);
        found.setAccessible(true);
        return found.invoke(target);
    }

    @Test
    public void biddingTriesUnpricedSourcesFirstThenTheHigherPrice() {
        List<BiddingItem> items = new ArrayList<>();
        // Prices follow BiddingItemType order: NATIVE 0.5, NATIVE_MERGE 0, NORMAL 2.0. Sorting
        // puts the unpriced NATIVE_MERGE first, then NORMAL at 2.0 ahead of NATIVE at 0.5.
        double[] prices = {0.5, 0, 2.0};
        for (int i = 0; i < prices.length; i++) {
            BiddingItem item = new BiddingItem(BiddingItemType.values()[i]);
            item.setPrice(prices[i]);
            items.add(item);
        }
        Collections.sort(items);
        assertEquals(Arrays.asList(BiddingItemType.NATIVE_MERGE, BiddingItemType.NORMAL, BiddingItemType.NATIVE),
                Arrays.asList(items.get(0).getType(), items.get(1).getType(), items.get(2).getType()));
    }

    @Test
    public void retryDelayDoublesFromFourSecondsUpToOneMinute() throws Exception {
        AdmobController controller = new AdmobController(null);
        for (String name : new String[] {"mInterstitial", "mRewarded"}) {
            Field slot = AdmobController.class.getDeclaredField(name);
            slot.setAccessible(true);
            Object ad = slot.get(controller);
            Field times = ad.getClass().getDeclaredField("mReloadTimes");
            times.setAccessible(true);
            // The delay doubles from 4000 ms on each retry and is capped at 60000 ms; the fifth
            // would be 64000 ms, so the fifth and sixth both stay at 60000 ms.
            long[] expected = {4000, 8000, 16000, 32000, 60000, 60000};
            for (int i = 0; i < expected.length; i++) {
                times.setInt(ad, i + 1);
                assertEquals(name + " " + (i + 1), expected[i], call(ad, "getDelay"));
            }
        }
        controller.destroy();
    }

    @Test
    public void purposeConsentNeedsPurposes1To4And7AndAlso9And10WhenGiven() throws Exception {
        launch(4096);
        AdmobController controller = new AdmobController(null);
        // Character k is the consent for purpose k, and purposes 1 to 4 and 7 are needed: "111111"
        // fails because it has no seventh character, "1111110111" fails on its 0 at 7, and a 0 at
        // 9 or 10 fails, while a 0 at purpose 5 passes.
        String[][] cases = {{"", "true"}, {"1111111", "true"}, {"11111111", "true"}, {"1111111111", "true"},
                {"111111", "false"}, {"0111111111", "false"}, {"1011111111", "false"}, {"1111110111", "false"},
                {"1111111101", "false"}, {"1111111110", "false"}, {"1111011111", "true"}};
        for (String[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(host.top()).edit().putString("IABTCF_PurposeConsents", c[0]).commit();
            assertEquals(c[0], Boolean.parseBoolean(c[1]), call(controller, "isUserPurposeConsents"));
        }
        controller.destroy();
    }

    @Test
    public void aLowRamDeviceUnderLowMemoryLoadsRewardedThenInterstitialWithoutBanner() throws Exception {
        launch(2048);
        // Under low memory on a 2048 MB device, the rewarded ad loads before the interstitial, and
        // no banner height is ever reported.
        MemoryMonitor.setOnLowMemory(true);
        AdsLibrary.initializeSDK();
        untilCalled("nativeOnRewardedAdLoaded", 1);
        assertFalse(AdsLibrary.isInterstitialAdLoaded());
        until("interstitial", 25000, AdsLibrary::isInterstitialAdLoaded);
        assertEquals(1, logged("f_log_ram {event_1=lessThan3GB}").size());
        assertEquals(0, calls("nativeUpdateBannerHeight"));
    }

    @Test
    public void revenueIsTotalledOnceTheCacheReachesOneCent() throws Exception {
        launch(4096);
        // 0.006 alone stays under one cent and sends nothing; a second 0.006 makes 0.012, which is
        // sent as the total in USD; a third 0.006 sends no second total.
        new RecordRevenueTask().execute(0.006);
        host.pump(300);
        assertTrue(logged("Total_Ads_Revenue_001").isEmpty());
        new RecordRevenueTask().execute(0.006);
        until("total", 3000, () -> !logged("Total_Ads_Revenue_001").isEmpty());
        assertTrue(logged("Total_Ads_Revenue_001").get(0).contains("currency=USD, value=0.012"));
        new RecordRevenueTask().execute(0.006);
        host.pump(300);
        assertEquals(1, logged("Total_Ads_Revenue_001").size());
    }
}
