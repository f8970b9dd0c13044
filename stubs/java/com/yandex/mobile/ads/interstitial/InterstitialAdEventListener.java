// Stand-in for the Yandex Mobile Ads SDK's InterstitialAdEventListener: the shared events
// (StandInAdEventListener).
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.StandInAdEventListener;

public interface InterstitialAdEventListener extends StandInAdEventListener {
}
