/*
 * Wraps a Google Mobile Ads rewarded ad so mediation can load and show it as a custom event.
 * loadAd reads the ad unit id from the "parameter" server value and starts RewardedAd.load. On
 * success it hands this object to the mediation load callback, then keeps both the returned event
 * callback and the loaded ad. A full-screen content callback on the loaded ad forwards click,
 * impression, open, close and show-failure events to that event callback. showAd does nothing
 * until a load has succeeded, and a dismissal or show failure clears the stored ad. Errors thrown
 * while loading are reported as load failures; errors thrown while showing are swallowed.
 */
package com.belvirex.toolkit.customevent;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedCustomEventLoader implements MediationRewardedAd
{
    /* Constant fields */
    private static final String TAG = "RewardedCustomEvent";

    /* Fields */
    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;
    /**
     * Receives the result of loadAd: onFailure for an empty id, a load error or a thrown error,
     * and onSuccess once an ad arrives.
     */
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    /**
     * Stays null until onSuccess returns a value, so every forwarding handler checks it before
     * use.
     */
    private MediationRewardedAdCallback m_rewardedAdCallback = null;
    private RewardedAd m_rewardedAd = null;
    /**
     * Set by the reward listener during showAd and never reset, so the dismissal handler can read
     * it later.
     */
    private boolean m_earnedReward = false;

    /**
     * Constructor.
     */
    public RewardedCustomEventLoader(MediationRewardedAdConfiguration mediationRewardedAdConfiguration, MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        this.mediationRewardedAdConfiguration = mediationRewardedAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    /**
     * Loads a rewarded ad using the custom event adapter.
     */
    public void loadAd()
    {
        try {
            /* Get ad unit id */
            String adUnitId = mediationRewardedAdConfiguration.getServerParameters().getString("parameter");

            /* If ad unit id is empty */
            if (TextUtils.isEmpty(adUnitId)) {
                // Code 101 under this domain marks a missing ad unit id, and no request is sent in
                // that case.
                mediationAdLoadCallback.onFailure(new AdError(101,
                        "Ad unit id is empty",
                        "com.belvirex.toolkit.customevent"));

                return;
            }

            /* To hold reference for using within the inner function */
            RewardedCustomEventLoader eventLoader = this;

            /* Load rewarded ad */
            RewardedAd.load(mediationRewardedAdConfiguration.getContext(), adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    mediationAdLoadCallback.onFailure(loadAdError);
                }

                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    // onSuccess is called before the ad is stored, and its return value becomes
                    // the target of all later event reports.
                    m_rewardedAdCallback = mediationAdLoadCallback.onSuccess(eventLoader);
                    m_rewardedAd = rewardedAd;

                    /* Register necessary callback */
                    m_rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            if (m_rewardedAdCallback != null) {
                                m_rewardedAdCallback.reportAdClicked();
                            }
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (m_rewardedAdCallback != null) {
                                m_rewardedAdCallback.onAdClosed();
                                // Video completion is reported on dismissal, after the close, and
                                // only when the video ran to its reward.
                                if (m_earnedReward) {
                                    m_rewardedAdCallback.onVideoComplete();
                                }
                            }
                            // Clearing the ad turns any later showAd call into a no-op, so a
                            // dismissed ad is never shown again.
                            m_rewardedAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            if (m_rewardedAdCallback != null) {
                                m_rewardedAdCallback.onAdFailedToShow(adError);
                            }
                            // A failed show also drops the ad, so the same instance is not
                            // retried.
                            m_rewardedAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            if (m_rewardedAdCallback != null) {
                                m_rewardedAdCallback.reportAdImpression();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            if (m_rewardedAdCallback != null) {
                                m_rewardedAdCallback.onAdOpened();
                                // Opening the full-screen content is reported as both ad opened
                                // and video start, since no separate start event is forwarded.
                                m_rewardedAdCallback.onVideoStart();
                            }
                        }
                    });
                }
            });
        }
        catch (Exception|Error ex) {
            // A failure before the request is sent still reaches mediation, which moves on.
            mediationAdLoadCallback.onFailure(new AdError(0, String.valueOf(ex), "com.belvirex.toolkit.customevent"));
        }
    }

    @Override
    public void showAd(@NonNull Context context) {
        try {
            /* Invoke show mediation ad */
            if (m_rewardedAd != null) {
                // The context must be an Activity; any other Context throws ClassCastException,
                // the catch below swallows it, and nothing is shown.
                m_rewardedAd.show((Activity)context, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        // The flag is set before forwarding, so a dismissal that follows will also
                        // report video completion.
                        m_earnedReward = true;
                        if (m_rewardedAdCallback != null) {
                            m_rewardedAdCallback.onUserEarnedReward(rewardItem);
                        }
                    }
                });
            }
        }
        catch (Exception|Error ex) {
            /* Ignore */
        }
    }

}
