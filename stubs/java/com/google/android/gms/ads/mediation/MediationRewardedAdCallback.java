// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation.MediationRewardedAdCallback):
// the events of a mediated rewarded ad: a failed show, the video's start and end, and the reward.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public interface MediationRewardedAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError adError);

    void onVideoStart();

    void onVideoComplete();

    void onUserEarnedReward(RewardItem rewardItem);
}
