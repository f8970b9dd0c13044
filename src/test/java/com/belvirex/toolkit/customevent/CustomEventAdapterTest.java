/*
 * Plays the ads SDK's part against the custom event adapters. Each test creates an adapter by
 * reflection from its class name, loads it with a unit id in the server parameters and pumps past
 * AdActivity.LOAD_DELAY_MS. It then shows or clicks the ad and closes it with the Close button.
 * Load records "loaded" and hands back an Events callback, and both append to the shared mEvents
 * list. The asserted lists are therefore the exact order in which each adapter forwarded its
 * events. Each format also loads an empty unit id and expects the same failure.
 */
package com.belvirex.toolkit.customevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.belvirex.toolkit.NativeRecorder;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The test does the ads SDK's part: it creates each adapter by its class name, initializes it, loads and shows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeRecorder.class, instrumentedPackages = "com.belvirex.toolkit.FunctionLibrary")
public class CustomEventAdapterTest {
    /**
     * Shared by the non-static Load and Events inner classes, so one list holds the whole event
     * order of a test.
     */
    private final List<String> mEvents = new ArrayList<>();
    private GameHost mHost;

    @Before
    public void setUp() throws Exception {
        mHost = GameHost.launch();
    }

    private static Adapter create(String name) throws Exception {
        // The full class name is the package plus `name`, and the adapter needs a no-argument
        // constructor. A missing class fails the test with the reflection exception.
        return (Adapter) Class.forName("com.belvirex.toolkit.customevent." + name).getDeclaredConstructor().newInstance();
    }

    private static Bundle unit(String adUnitId) {
        Bundle serverParameters = new Bundle();
        // The adapters take the unit id from key "parameter", and an empty value there gives the
        // 101 failure.
        serverParameters.putString("parameter", adUnitId);
        return serverParameters;
    }

    @Test
    public void everyAdapterInitializes() throws Exception {
        // Twelve adapters are checked, six of each prefix. Each must call its completion callback
        // exactly once before initialize returns, since the list is checked right after the call.
        for (String kind : new String[] {"AdmobCustomEvent_", "AdMgrCustomEvent_"}) {
            for (int i = 1; i <= 6; i++) {
                mEvents.clear();
                Adapter adapter = create(kind + i);
                adapter.initialize(mHost.top(), () -> mEvents.add("initialized"), Collections.emptyList());
                // The message names the adapter class, so a failure shows which of the twelve
                // broke.
                assertEquals(kind + i, List.of("initialized"), mEvents);
            }
        }
    }

    @Test
    public void bannerLoadsAndForwardsItsEvents() throws Exception {
        Adapter adapter = create("AdmobCustomEvent_1");
        Load<MediationBannerAd, MediationBannerAdCallback> load = new Load<>();
        adapter.loadBannerAd(new MediationBannerAdConfiguration(mHost.top(), unit("banner-unit"), new Bundle(), AdSize.BANNER), load);
        // Pumping just past the load delay lets the load finish before the ad is used.
        mHost.pump(AdActivity.LOAD_DELAY_MS + 100);
        assertTrue(load.ad.getView() instanceof AdView);
        View banner = ((ViewGroup) load.ad.getView()).getChildAt(0);
        // Clicking the banner's inner view opens an ad screen, which Close then shuts. The
        // impression is already recorded before the click.
        banner.performClick();
        mHost.pump(100);
        mHost.click("Close");
        assertEquals(List.of("loaded", "impression", "clicked", "opened", "closed"), mEvents);

        Load<MediationBannerAd, MediationBannerAdCallback> empty = new Load<>();
        adapter.loadBannerAd(new MediationBannerAdConfiguration(mHost.top(), unit(""), new Bundle(), AdSize.BANNER), empty);
        // The empty-id failure is checked without pumping, so it arrives during the load call
        // itself.
        assertEquals("101 Ad unit id is empty", empty.failure);
    }

    @Test
    public void interstitialLoadsShowsAndForwardsItsEvents() throws Exception {
        Adapter adapter = create("AdMgrCustomEvent_3");
        Load<MediationInterstitialAd, MediationInterstitialAdCallback> load = new Load<>();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(mHost.top(), unit("interstitial-unit")), load);
        mHost.pump(AdActivity.LOAD_DELAY_MS + 100);
        load.ad.showAd(mHost.top());
        mHost.pump(100);
        // The interstitial reports "opened" before its impression, unlike the banner.
        assertTrue(mHost.top() instanceof AdActivity);
        mHost.click("Close");
        assertEquals(List.of("loaded", "opened", "impression", "closed"), mEvents);

        Load<MediationInterstitialAd, MediationInterstitialAdCallback> empty = new Load<>();
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(mHost.top(), unit("")), empty);
        assertEquals("101 Ad unit id is empty", empty.failure);
    }

    @Test
    public void rewardedLoadsShowsRewardsAndForwardsItsEvents() throws Exception {
        Adapter adapter = create("AdmobCustomEvent_6");
        Load<MediationRewardedAd, MediationRewardedAdCallback> load = new Load<>();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(mHost.top(), unit("rewarded-unit")), load);
        mHost.pump(AdActivity.LOAD_DELAY_MS + 100);
        load.ad.showAd(mHost.top());
        // The 3300 ms pump lets the video pass its reward point before Close. The reward is
        // reported before "closed", and "video complete" only after it.
        mHost.pump(3300);
        mHost.click("Close");
        assertEquals(List.of("loaded", "opened", "video start", "impression", "reward 1 reward", "closed", "video complete"), mEvents);

        Load<MediationRewardedAd, MediationRewardedAdCallback> empty = new Load<>();
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(mHost.top(), unit("")), empty);
        assertEquals("101 Ad unit id is empty", empty.failure);
    }

    /** The ads SDK's load callback: keeps the loaded ad or the failure, and hands back the event callback. */
    private class Load<A, C> implements MediationAdLoadCallback<A, C> {
        /**
         * Both stay null until the adapter calls the matching callback method.
         */
        A ad;
        String failure;

        @Override
        @SuppressWarnings("unchecked")
        public C onSuccess(A mediationAd) {
            ad = mediationAd;
            mEvents.add("loaded");
            // One Events object serves as the event callback of every format, since it implements
            // all three callback interfaces. That makes the unchecked cast hold for each C used
            // here.
            return (C) new Events();
        }

        @Override
        public void onFailure(AdError adError) {
            // Code and message are joined with a space, for example "101 Ad unit id is empty".
            failure = adError.getCode() + " " + adError.getMessage();
        }
    }

    /** The ads SDK's event callback for every format: records what reaches it. */
    private class Events implements MediationBannerAdCallback, MediationInterstitialAdCallback, MediationRewardedAdCallback {
        @Override public void reportAdClicked() { mEvents.add("clicked"); }
        @Override public void reportAdImpression() { mEvents.add("impression"); }
        @Override public void onAdOpened() { mEvents.add("opened"); }
        @Override public void onAdClosed() { mEvents.add("closed"); }
        @Override public void onAdFailedToShow(AdError adError) { mEvents.add("failed to show " + adError.getCode()); }
        @Override public void onVideoStart() { mEvents.add("video start"); }
        @Override public void onVideoComplete() { mEvents.add("video complete"); }
        @Override public void onUserEarnedReward(RewardItem rewardItem) { mEvents.add("reward " + rewardItem.getAmount() + " " + rewardItem.getType()); }
    }
}
