// Stand-in for the Yandex Mobile Ads SDK's RewardedAdLoader: the stand-in's loader (StandInAdLoader).
package com.yandex.mobile.ads.rewarded;

import android.content.Context;

import com.yandex.mobile.ads.common.StandInAdLoader;

public class RewardedAdLoader extends StandInAdLoader<RewardedAd> {
    public RewardedAdLoader(Context context) {
        super(context, "rewarded", RewardedAd::new);
    }

    public void setAdLoadListener(RewardedAdLoadListener listener) {
        setListener(listener);
    }
}
