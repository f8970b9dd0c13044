// Stand-in for the Yandex Mobile Ads SDK's InterstitialAd: the stand-in's full-screen ad
// (StandInFullScreenAd), counting 3 seconds.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.StandInFullScreenAd;

public class InterstitialAd extends StandInFullScreenAd<InterstitialAdEventListener> {
    InterstitialAd(String adUnitId) {
        super("interstitial", adUnitId, 3);
    }
}
