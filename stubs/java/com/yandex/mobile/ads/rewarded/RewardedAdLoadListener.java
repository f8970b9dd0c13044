// Stand-in for the Yandex Mobile Ads SDK's RewardedAdLoadListener (StandInAdLoadListener).
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.StandInAdLoadListener;

public interface RewardedAdLoadListener extends StandInAdLoadListener<RewardedAd> {
}
