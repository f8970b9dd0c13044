// Stand-in for the Yandex Mobile Ads SDK, compile minimum only (issue 3 needs RussianAdsController to
// compile AdsLibrary): the members YandexAd calls, with no behaviour yet; loads never answer.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface InterstitialAdEventListener {
    void onAdShown();

    void onAdFailedToShow(AdError adError);

    void onAdDismissed();

    void onAdClicked();

    void onAdImpression(ImpressionData impressionData);
}
