// Stand-in for the Yandex Mobile Ads SDK's InterstitialAdLoadListener (StandInAdLoadListener).
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.StandInAdLoadListener;

public interface InterstitialAdLoadListener extends StandInAdLoadListener<InterstitialAd> {
}
