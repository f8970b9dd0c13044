/*
 * Adapts a rewarded ad SDK's listener to the mediation rewarded callbacks. loadAd stores the load
 * callback, sets the mediation name and versions on InterstitialBase, and calls
 * RewardedInterstitial.loadAd with this object as the listener. When the load succeeds, a one-off
 * background thread polls until the ad reports it is available for presentation. It then calls
 * onSuccess on the main thread and keeps the returned show-time callback. Start, reward, click and
 * close events go to that callback, while load failures, ad errors and TTL expiry go to the load
 * callback's onFailure through createAdError.
 */
package com.smaato.sdk.adapters.admob.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.interstitial.InterstitialBase;
import com.smaato.sdk.rewarded.EventListener;
import com.smaato.sdk.rewarded.RewardedError;
import com.smaato.sdk.rewarded.RewardedInterstitial;
import com.smaato.sdk.rewarded.RewardedInterstitialAd;
import com.smaato.sdk.rewarded.RewardedRequestError;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SMAAdMobRewardedVideoAd implements EventListener {

    private static final String TAG = SMAAdMobRewardedVideoAd.class.getSimpleName();
    /**
     * Set in loadAd and read on the main thread once the polling task hands off, as well as by the
     * failure, error and expiry handlers.
     */
    @Nullable
    private MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    /**
     * Written only inside the main-thread post in onAdLoaded; until that post runs, start, reward,
     * click and close events find it null and are not forwarded.
     */
    @Nullable
    private MediationRewardedAdCallback mediationRewardedAdCallback;

    public void loadAd(@NonNull final String adSpaceId, @NonNull final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        Log.d(TAG, "Loading Smaato rewarded video ad...");
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        InterstitialBase.setMediationNetworkSDKVersion("20.3.0");
        InterstitialBase.setMediationNetworkName(SMAAdMobSmaatoRewardedVideoAdapter.class.getSimpleName());
        InterstitialBase.setMediationAdapterVersion("20.3.0");
        RewardedInterstitial.loadAd(adSpaceId, this);
    }

    @Override
    public void onAdLoaded(@NonNull final RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad loaded.");

        // A new single-thread executor is created for each load. Its task spins on
        // isAvailableForPresentation with an empty loop body and then posts the success to the
        // main looper.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.submit(() -> {
            do {
                // wait until isAvailableForPresentation is true
            } while (!rewardedInterstitialAd.isAvailableForPresentation());

            // The Handler on the main looper moves onSuccess and the field write onto the main
            // thread, away from the executor thread doing the polling. The returned showAd ignores
            // its Context and calls showAd() on the captured ad.
            new Handler(Looper.getMainLooper()).post(() -> Objects.onNotNull(mediationAdLoadCallback, mediationAdLoadCallback -> mediationRewardedAdCallback = mediationAdLoadCallback.onSuccess(new MediationRewardedAd() {
                @Override
                public void showAd(@NonNull Context context) {
                    rewardedInterstitialAd.showAd();
                }
            })));
        });

        // shutdown() only stops the executor from accepting new tasks; the submitted polling task
        // still runs to the end, and the thread finishes after it.
        singleThreadExecutor.shutdown();
    }

    @Override
    public void onAdFailedToLoad(@NonNull RewardedRequestError rewardedRequestError) {
        String message = "Smaato rewarded video ad failed to load. Error: " + rewardedRequestError.getRewardedError().toString();
        Log.d(TAG, message);
        // The RewardedError taken from the request error supplies both the message text and the
        // code chosen by createAdError.
        Objects.onNotNull(mediationAdLoadCallback, mediationAdLoadCallback ->
                mediationAdLoadCallback.onFailure(createAdError(rewardedRequestError.getRewardedError(), message)));
    }

    @Override
    public void onAdError(@NonNull RewardedInterstitialAd rewardedInterstitialAd, @NonNull RewardedError rewardedError) {
        String message = "Smaato rewarded video ad error. Error: " + rewardedError.toString();
        Log.d(TAG, message);

        // An error on an ad that is already loaded is still reported through the load callback's
        // onFailure.
        Objects.onNotNull(mediationAdLoadCallback, mediationAdLoadCallback -> {
            mediationAdLoadCallback.onFailure(createAdError(rewardedError, message));
        });
    }

    @Override
    public void onAdClosed(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad closed.");
        Objects.onNotNull(mediationRewardedAdCallback, MediationRewardedAdCallback::onAdClosed);
    }

    @Override
    public void onAdClicked(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad clicked.");
        Objects.onNotNull(mediationRewardedAdCallback, MediationRewardedAdCallback::reportAdClicked);
    }

    @Override
    public void onAdStarted(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad opened.");
        Log.d(TAG, "Smaato rewarded video ad started.");

        // A single start event produces three callbacks in this order: impression, opened, then
        // video start.
        Objects.onNotNull(mediationRewardedAdCallback, MediationRewardedAdCallback::reportAdImpression);
        Objects.onNotNull(mediationRewardedAdCallback, MediationRewardedAdCallback::onAdOpened);
        Objects.onNotNull(mediationRewardedAdCallback, MediationRewardedAdCallback::onVideoStart);
    }

    @Override
    public void onAdReward(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad reward.");
        // A reward first marks the video complete, then reports the earned reward built by
        // getDefaultRewardItem.
        Objects.onNotNull(mediationRewardedAdCallback, MediationRewardedAdCallback::onVideoComplete);
        Objects.onNotNull(mediationRewardedAdCallback, mediationRewardedAdCallback -> {
            mediationRewardedAdCallback.onUserEarnedReward(getDefaultRewardItem());
        });
    }

    @Override
    public void onAdTTLExpired(@NonNull RewardedInterstitialAd rewardedInterstitialAd) {
        Log.d(TAG, "Smaato rewarded video ad expired.");
        // Expiry goes through createAdError with INTERNAL_ERROR, so the load callback receives
        // ERROR_CODE_INTERNAL_ERROR.
        Objects.onNotNull(mediationAdLoadCallback, mediationAdLoadCallback ->
                mediationAdLoadCallback.onFailure(createAdError(RewardedError.INTERNAL_ERROR, "Smaato rewarded video ad expired.")));
    }

    public void onDestroy() {
        mediationAdLoadCallback = null;
        mediationRewardedAdCallback = null;
    }

    @NonNull
    private RewardItem getDefaultRewardItem() {
        return new RewardItem() {
            @NonNull
            @Override
            public String getType() {
                return "";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        };
    }

    /**
     * INVALID_REQUEST, NETWORK_ERROR and NO_AD_AVAILABLE map to their matching AdRequest codes.
     * INTERNAL_ERROR and any constant not listed share the internal-error code.
     */
    private AdError createAdError(@NonNull RewardedError rewardedError, String message) {
        switch (rewardedError) {
            case INVALID_REQUEST:
                return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, message, "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, message, "com.smaato.android.sdk");
            case NO_AD_AVAILABLE:
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, message, "com.smaato.android.sdk");
            case INTERNAL_ERROR:
            default:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, message, "com.smaato.android.sdk");
        }
    }
}
