/*
 * Checks the Yandex banner, interstitial and rewarded jobs. Locale ru-RU is set before launch, and
 * the tests watch native callbacks in NativeRecorder and ad views in the current activity. The
 * AdsHost helpers pump the main looper and poll conditions with a time limit. banner() returns the
 * first BannerAdView under the decor view, and creative() reads the text of its first child, which
 * names the ad unit that filled it. The last test cuts the network to drive the banner's retry
 * through successive units.
 */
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdActivity;

import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** The Yandex ad jobs, reached through AdsLibrary as the game calls it, on a Russian device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class RussianAdsTest extends AdsHost {
    @Before
    public void launchInRussia() throws Exception {
        // The locale has to be in place before launch, so the launched host already sees ru-RU.
        GameHost.setLocale("ru-RU");
        host = GameHost.launch();
    }

    @Test
    public void bannerShowsAtTheBottomHidesAndRefreshes() throws Exception {
        AdsLibrary.initializeSDK();
        // The first reported banner height must be positive and match the banner view's real
        // height.
        int height = (int) NativeRecorder.await("nativeUpdateBannerHeight", 1, 10000).get(0).args.get(0);
        BannerAdView banner = banner();
        assertTrue(height > 0);
        assertEquals(height, banner.getHeight());
        // Gravity is checked on the layout params of the banner's parent, the container that pins
        // it to the bottom centre.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);

        AdsLibrary.setBannerVisible(false);
        // The 100 ms pump lets the posted visibility change run on the main thread.
        host.pump(100);
        assertEquals(View.GONE, banner.getVisibility());
        AdsLibrary.setBannerVisible(true);
        host.pump(100);
        assertEquals(View.VISIBLE, banner.getVisibility());

        String first = creative(banner);
        // The trailing space keeps unit "-1 " from also matching a creative from unit "-10".
        assertTrue(first.contains("R-M-XXXXXXX-1 "));
        // No refresh happens within 28 s, but one happens within the next 5 s, so the refresh
        // falls between 28 and 33 s. The new creative still comes from unit 1.
        host.pump(28000);
        assertEquals(first, creative(banner));
        until("a new creative", 5000, () -> !first.equals(creative(banner)));
        assertTrue(creative(banner).contains("R-M-XXXXXXX-1 "));
    }

    @Test
    public void interstitialShowsAndTheNextOneLoads() throws Exception {
        AdsLibrary.initializeSDK();
        until("interstitial loaded", 12000, AdsLibrary::isInterstitialAdLoaded);

        AdsLibrary.showInterstitialAd();
        // The shown ad runs as an AdActivity on top, and while it shows the interstitial no longer
        // counts as loaded.
        until("ad screen", 2000, () -> host.top() instanceof AdActivity);
        assertFalse(AdsLibrary.isInterstitialAdLoaded());
        host.click("Close");
        assertEquals(1, NativeRecorder.await("nativeOnInterstitialAdClosed", 1, 2000).size());
        // Closing the interstitial starts loading the next one.
        until("next interstitial loaded", 3000, AdsLibrary::isInterstitialAdLoaded);
    }

    @Test
    public void rewardedIsEarnedAtTheEndAndGivenUpWhenClosedEarly() throws Exception {
        AdsLibrary.initializeSDK();
        NativeRecorder.await("nativeOnRewardedAdLoaded", 1, 10000);
        assertTrue(AdsLibrary.isRewardedAdLoaded());

        AdsLibrary.showRewardedAd();
        until("ad screen", 2000, () -> host.top() instanceof AdActivity);
        // Watching 5.5 s before closing earns the reward.
        host.pump(5500);
        host.click("Close");
        assertEquals(1, NativeRecorder.await("nativeOnEarnedRewarded", 1, 2000).size());

        // The second loaded callback is awaited because showing used up the first rewarded ad.
        NativeRecorder.await("nativeOnRewardedAdLoaded", 2, 3000);
        AdsLibrary.showRewardedAd();
        until("ad screen", 2000, () -> host.top() instanceof AdActivity);
        // Closing after 1 s gives the reward up, and the earned count stays at 1 from the first
        // show.
        host.pump(1000);
        host.click("Close");
        assertEquals(1, NativeRecorder.await("nativeOnGiveUpRewarded", 1, 2000).size());
        assertEquals(1, NativeRecorder.calls("nativeOnEarnedRewarded").size());
    }

    @Test
    public void removeAdsDropsBannerAndInterstitialButKeepsRewarded() throws Exception {
        AdsLibrary.initializeSDK();
        NativeRecorder.await("nativeUpdateBannerHeight", 1, 10000);
        until("interstitial loaded", 12000, AdsLibrary::isInterstitialAdLoaded);

        // removeAds removes the banner view and reports height 0 as the second height update. It
        // also unloads the interstitial, while the rewarded ad stays loaded and can still be
        // shown.
        AdsLibrary.removeAds();
        host.pump(100);
        assertNull(banner());
        assertEquals(0, NativeRecorder.await("nativeUpdateBannerHeight", 2, 2000).get(1).args.get(0));
        assertFalse(AdsLibrary.isInterstitialAdLoaded());
        assertTrue(AdsLibrary.isRewardedAdLoaded());
        AdsLibrary.showRewardedAd();
        until("ad screen", 2000, () -> host.top() instanceof AdActivity);
    }

    @Test
    public void warmStartAfterDestroyClosesWhatWasOnScreen() throws Exception {
        // No privacy options are required for a Russian device, even before the SDK is
        // initialised.
        assertFalse(AdsLibrary.isPrivacyOptionsRequired());
        AdsLibrary.initializeSDK();
        NativeRecorder.await("nativeUpdateBannerHeight", 1, 10000);
        NativeRecorder.await("nativeOnRewardedAdLoaded", 1, 10000);
        AdsLibrary.showRewardedAd();
        until("ad screen", 2000, () -> host.top() instanceof AdActivity);

        // Destroyed while the rewarded ad is on screen, then re-initialised on the current
        // activity with calls cleared. warmStart then reports that ad as earned and the banner
        // height as 0. No interstitial close is reported, since none was showing.
        AdsLibrary.destroy();
        NativeRecorder.CALLS.clear();
        AdsLibrary.initialize(CurrentActivity.get());
        AdsLibrary.warmStart();
        assertEquals(1, NativeRecorder.await("nativeOnEarnedRewarded", 1, 2000).size());
        assertEquals(0, NativeRecorder.calls("nativeUpdateBannerHeight").get(0).args.get(0));
        assertTrue(NativeRecorder.calls("nativeOnInterstitialAdClosed").isEmpty());
    }

    /** A failed banner moves on to the next ad unit after a delay that doubles: 4 s, then 8 s; a hidden one's successor stays hidden. */
    @Test
    public void failedBannerRetriesTheNextUnitWithBackoff() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the banner loads fail, which drives the retry chain.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdsLibrary.initializeSDK();
        until("first banner", 10000, () -> banner() != null);
        BannerAdView first = banner();
        // The first banner is hidden before it fails, so its successor must start hidden (GONE).
        AdsLibrary.setBannerVisible(false);
        // Start point from which the retry delays are measured, taken 300 ms ahead of now.
        long failed = System.currentTimeMillis() + 300;
        until("second banner", 10000, () -> banner() != null && banner() != first);
        BannerAdView second = banner();
        assertEquals(View.GONE, second.getVisibility());
        long retry = System.currentTimeMillis() - failed;
        // The first retry must come more than 3000 ms after that point, matching the 4 s first
        // delay.
        assertTrue("retry after " + retry, retry > 3000);

        host.pump(1000);
        // The network comes back about a second after the second banner appears, so the third load
        // can succeed.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        until("third banner", 10000, () -> banner() != null && banner() != second);
        BannerAdView third = banner();
        // Subtracting the first 4 s delay leaves the second delay, which must exceed 7000 ms,
        // matching 8 s.
        retry = System.currentTimeMillis() - failed - 4000;
        assertTrue("retry after " + retry, retry > 7000);
        NativeRecorder.await("nativeUpdateBannerHeight", 1, 2000);
        // The successful third banner reports its height and is filled by unit "-10 ".
        assertTrue(creative(third).contains("R-M-XXXXXXX-10 "));
    }

    /**
     * Returns null while no banner view is attached, which the polls above rely on.
     */
    private BannerAdView banner() {
        List<BannerAdView> banners = find(CurrentActivity.get().getWindow().getDecorView(), BannerAdView.class);
        return banners.isEmpty() ? null : banners.get(0);
    }

    private static String creative(BannerAdView banner) {
        // An empty string stands for a banner with no creative child yet.
        return banner.getChildCount() == 0 ? "" : ((TextView) banner.getChildAt(0)).getText().toString();
    }
}
