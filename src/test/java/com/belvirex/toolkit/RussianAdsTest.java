package com.belvirex.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdActivity;

import org.cocos2dx.cpp.GameHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The Yandex ad jobs, reached through AdsLibrary as the game calls it, on a Russian device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class RussianAdsTest {
    private GameHost mHost;

    @Before
    public void setUp() throws Exception {
        // A fresh process: the cold start has not run yet.
        Field coldStart = AdsLibrary.class.getDeclaredField("CALL_FROM_GL");
        coldStart.setAccessible(true);
        ((AtomicBoolean) coldStart.get(null)).set(false);
        NativeRecorder.CALLS.clear();
        GameHost.setLocale("ru-RU");
        mHost = GameHost.launch();
    }

    @After
    public void tearDown() {
        AdsLibrary.destroy();
        Locale.setDefault(Locale.US);
    }

    @Test
    public void bannerShowsAtTheBottomHidesAndRefreshes() throws Exception {
        AdsLibrary.initializeSDK();
        int height = (int) NativeRecorder.await("nativeUpdateBannerHeight", 1, 10000).get(0).args.get(0);
        BannerAdView banner = banner();
        assertTrue(height > 0);
        assertEquals(height, banner.getHeight());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);

        AdsLibrary.setBannerVisible(false);
        mHost.pump(100);
        assertEquals(View.GONE, banner.getVisibility());
        AdsLibrary.setBannerVisible(true);
        mHost.pump(100);
        assertEquals(View.VISIBLE, banner.getVisibility());

        String first = creative(banner);
        assertTrue(first.contains("R-M-XXXXXXX-1 "));
        mHost.pump(28000);
        assertEquals(first, creative(banner));
        waitUntil(() -> !first.equals(creative(banner)), 5000);
        assertTrue(creative(banner).contains("R-M-XXXXXXX-1 "));
    }

    @Test
    public void interstitialShowsAndTheNextOneLoads() throws Exception {
        AdsLibrary.initializeSDK();
        waitUntil(AdsLibrary::isInterstitialAdLoaded, 12000);

        AdsLibrary.showInterstitialAd();
        waitUntil(() -> mHost.top() instanceof AdActivity, 2000);
        assertFalse(AdsLibrary.isInterstitialAdLoaded());
        mHost.click("Close");
        assertEquals(1, NativeRecorder.await("nativeOnInterstitialAdClosed", 1, 2000).size());
        waitUntil(AdsLibrary::isInterstitialAdLoaded, 3000);
    }

    @Test
    public void rewardedIsEarnedAtTheEndAndGivenUpWhenClosedEarly() throws Exception {
        AdsLibrary.initializeSDK();
        NativeRecorder.await("nativeOnRewardedAdLoaded", 1, 10000);
        assertTrue(AdsLibrary.isRewardedAdLoaded());

        AdsLibrary.showRewardedAd();
        waitUntil(() -> mHost.top() instanceof AdActivity, 2000);
        mHost.pump(5500);
        mHost.click("Close");
        assertEquals(1, NativeRecorder.await("nativeOnEarnedRewarded", 1, 2000).size());

        NativeRecorder.await("nativeOnRewardedAdLoaded", 2, 3000);
        AdsLibrary.showRewardedAd();
        waitUntil(() -> mHost.top() instanceof AdActivity, 2000);
        mHost.pump(1000);
        mHost.click("Close");
        assertEquals(1, NativeRecorder.await("nativeOnGiveUpRewarded", 1, 2000).size());
        assertEquals(1, NativeRecorder.calls("nativeOnEarnedRewarded").size());
    }

    @Test
    public void removeAdsDropsBannerAndInterstitialButKeepsRewarded() throws Exception {
        AdsLibrary.initializeSDK();
        NativeRecorder.await("nativeUpdateBannerHeight", 1, 10000);
        waitUntil(AdsLibrary::isInterstitialAdLoaded, 12000);

        AdsLibrary.removeAds();
        mHost.pump(100);
        assertNull(banner());
        assertFalse(AdsLibrary.isInterstitialAdLoaded());
        assertTrue(AdsLibrary.isRewardedAdLoaded());
        AdsLibrary.showRewardedAd();
        waitUntil(() -> mHost.top() instanceof AdActivity, 2000);
    }

    @Test
    public void warmStartAfterDestroyClosesWhatWasOnScreen() throws Exception {
        assertFalse(AdsLibrary.isPrivacyOptionsRequired());
        AdsLibrary.initializeSDK();
        NativeRecorder.await("nativeUpdateBannerHeight", 1, 10000);
        NativeRecorder.await("nativeOnRewardedAdLoaded", 1, 10000);
        AdsLibrary.showRewardedAd();
        waitUntil(() -> mHost.top() instanceof AdActivity, 2000);

        AdsLibrary.destroy();
        NativeRecorder.CALLS.clear();
        AdsLibrary.initialize(CurrentActivity.get());
        AdsLibrary.warmStart();
        assertEquals(1, NativeRecorder.await("nativeOnEarnedRewarded", 1, 2000).size());
        assertEquals(0, NativeRecorder.calls("nativeUpdateBannerHeight").get(0).args.get(0));
        assertTrue(NativeRecorder.calls("nativeOnInterstitialAdClosed").isEmpty());
    }

    /** A failed banner moves on to the next ad unit after a delay that doubles: 4 s, then 8 s. */
    @Test
    public void failedBannerRetriesTheNextUnitWithBackoff() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdsLibrary.initializeSDK();
        BannerAdView first = waitFor(this::banner, 10000);
        long failed = System.currentTimeMillis() + 300;
        BannerAdView second = waitFor(() -> banner() != first ? banner() : null, 10000);
        long retry = System.currentTimeMillis() - failed;
        assertTrue("retry after " + retry, retry > 3000);

        mHost.pump(1000);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        BannerAdView third = waitFor(() -> banner() != second ? banner() : null, 10000);
        retry = System.currentTimeMillis() - failed - 4000;
        assertTrue("retry after " + retry, retry > 7000);
        NativeRecorder.await("nativeUpdateBannerHeight", 1, 2000);
        assertTrue(creative(third).contains("R-M-XXXXXXX-10 "));
    }

    private BannerAdView banner() {
        return find(CurrentActivity.get().getWindow().getDecorView());
    }

    private static BannerAdView find(View view) {
        if (view instanceof BannerAdView) {
            return (BannerAdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BannerAdView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String creative(BannerAdView banner) {
        return banner.getChildCount() == 0 ? "" : ((TextView) banner.getChildAt(0)).getText().toString();
    }

    private void waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        waitFor(() -> condition.getAsBoolean() ? Boolean.TRUE : null, timeoutMs);
    }

    private <T> T waitFor(Supplier<T> value, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        T found;
        while ((found = value.get()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            mHost.pump(20);
        }
        return found;
    }
}
