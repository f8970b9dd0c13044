/*
 * Acts as a mediation adapter for banner, interstitial and rewarded ads. Each load request goes to
 * a new loader of the matching format, and the method returns at once. That loader answers
 * mediation through the load callback once its request finishes. Initialization succeeds
 * immediately with no setup. @Keep stops shrinking tools from removing or renaming the class, so
 * it stays available under this name.
 */
package com.belvirex.toolkit.customevent;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import java.util.List;

@Keep
public class AdmobCustomEvent_4 extends Adapter {

    protected static final String TAG = "AdmobCustomEvent_4";
    /**
     * Points at the loader from the most recent banner request; each new request swaps in a fresh
     * loader.
     */
    private BannerCustomEventLoader bannerLoader;
    private InterstitialCustomEventLoader interstitialLoader;
    private RewardedCustomEventLoader rewardedLoader;

    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        try {
            // Configuration and callback pass straight to the loader, and loadAd starts the
            // request without waiting for it; the outcome reaches mediation later through the
            // callback.
            bannerLoader = new BannerCustomEventLoader(mediationBannerAdConfiguration, mediationAdLoadCallback);
            bannerLoader.loadAd();
        } catch (Exception | Error ignored) {

        }
    }

    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        try {
            // Only the latest interstitial loader is kept; mediation later calls showAd on that
            // same loader object.
            interstitialLoader = new InterstitialCustomEventLoader(mediationInterstitialAdConfiguration, mediationAdLoadCallback);
            interstitialLoader.loadAd();
        } catch (Exception | Error ignored) {

        }
    }

    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration, @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        try {
            // The rewarded loader receives the same configuration-and-callback pair and reports
            // back through that callback.
            rewardedLoader = new RewardedCustomEventLoader(mediationRewardedAdConfiguration, mediationAdLoadCallback);
            rewardedLoader.loadAd();
        } catch (Exception | Error ignored) {

        }
    }

    @Override
    public void initialize(@NonNull Context context, @NonNull InitializationCompleteCallback callback, @NonNull List<MediationConfiguration> mediationConfigurations) {
        // The context and configurations are not read; success is reported on every call, so
        // mediation start-up never waits here.
        callback.onInitializationSucceeded();
    }

    /**
     * Both version methods report 0.0.0, one for the adapter and one for the SDK.
     */
    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        return new VersionInfo(0, 0, 0);
    }

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        return new VersionInfo(0, 0, 0);
    }

}
