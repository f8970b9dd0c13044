// Stand-in for the Yandex Mobile Ads SDK's RewardedAdEventListener: the shared events
// (StandInAdEventListener) and the reward.
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.StandInAdEventListener;

public interface RewardedAdEventListener extends StandInAdEventListener {
    void onRewarded(Reward reward);
}
