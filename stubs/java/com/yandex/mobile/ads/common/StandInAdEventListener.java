// Part of the Yandex Mobile Ads SDK stand-in (no type of the real SDK): the events that the
// interstitial's and the rewarded ad's listeners share, so that StandInFullScreenAd serves both.
package com.yandex.mobile.ads.common;

public interface StandInAdEventListener {
    void onAdShown();

    void onAdFailedToShow(AdError adError);

    void onAdDismissed();

    void onAdClicked();

    void onAdImpression(ImpressionData impressionData);
}
