// Stand-in for the Yandex Mobile Ads SDK's RewardedAd: the stand-in's full-screen ad
// (StandInFullScreenAd), counting 5 seconds; the reward is given when the count ends, before the close.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.StandInFullScreenAd;

public class RewardedAd extends StandInFullScreenAd<RewardedAdEventListener> {
    RewardedAd(String adUnitId) {
        super("rewarded", adUnitId, 5);
    }

    @Override
    public void onCountEnded() {
        System.out.println("Yandex: reward earned " + mAdUnitId);
        if (mListener != null) {
            mListener.onRewarded(new Reward());
        }
    }
}
