// Part of the Yandex Mobile Ads SDK stand-in (no type of the real SDK): what the interstitial's and
// the rewarded ad's load listeners share, so that StandInAdLoader serves both.
package com.yandex.mobile.ads.common;

public interface StandInAdLoadListener<A> {
    void onAdLoaded(A ad);

    void onAdFailedToLoad(AdRequestError error);
}
