/*
 * Mediation adapter for the Google Mobile Ads SDK that serves banner, interstitial and rewarded
 * requests by passing each one to a matching loader class. Each load method builds a new loader
 * from the configuration and callback it is given, keeps it in that format's field and calls
 * loadAd, which leaves reporting through the callback to the loader. A later request of the same
 * format replaces the loader held before. Initialization succeeds at once, and both version
 * queries return 0.0.0.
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
public class AdMgrCustomEvent_1 extends Adapter {
   protected static final String TAG = AdMgrCustomEvent_1.class.getSimpleName();

    private BannerCustomEventLoader         bannerLoader; //manage/load banner
    private InterstitialCustomEventLoader   interstitialLoader; //manage/load interstitial
    private RewardedCustomEventLoader       rewardedLoader; //manage/load rewarded ad

    /**
     * Hands the banner request to a new BannerCustomEventLoader, and the loader, not this method,
     * gets the callback for success or failure.
     */
    @Override
    public void loadBannerAd(@NonNull MediationBannerAdConfiguration adConfiguration,
                             @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback){
        // Any Exception or Error thrown while the loader is built or started is caught here and
        // goes no further, so the method returns normally to the SDK.
        try{
            bannerLoader = new BannerCustomEventLoader(adConfiguration, callback);
            bannerLoader.loadAd();
        }
        catch (Exception e){
        }
        catch (Error e){
        }
    }

    /**
     * Follows the banner path: a new loader replaces the one in interstitialLoader, and loadAd
     * starts it.
     */
    @Override
    public void loadInterstitialAd(@NonNull MediationInterstitialAdConfiguration adConfiguration,
                                   @NonNull MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        try{
            interstitialLoader = new InterstitialCustomEventLoader(adConfiguration, callback);
            interstitialLoader.loadAd();
        }
        catch (Exception e){
        }
        catch (Error e){
        }
    }

    @Override
    public void loadRewardedAd(@NonNull MediationRewardedAdConfiguration adConfiguration,
                               @NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        try{
            rewardedLoader = new RewardedCustomEventLoader(adConfiguration, callback);
            rewardedLoader.loadAd();
        }
        catch (Exception e){
        }
        catch (Error e){
        }
    }

    /**
     * Reports success straight away without reading the context or the configuration list, so an
     * empty list gives the same result.
     */
    @Override
    public void initialize(@NonNull Context context,
                           @NonNull InitializationCompleteCallback initializationCompleteCallback,
                           @NonNull List<MediationConfiguration> mediationConfigurations) {
        initializationCompleteCallback.onInitializationSucceeded();
    }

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
