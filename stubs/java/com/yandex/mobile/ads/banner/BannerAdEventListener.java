// Stand-in for the Yandex Mobile Ads SDK, compile minimum only (issue 3 needs RussianAdsController to
// compile AdsLibrary): the members YandexAd calls, with no behaviour yet; loads never answer.
package com.yandex.mobile.ads.banner;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface BannerAdEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdRequestError error);

    void onAdClicked();

    void onImpression(ImpressionData impressionData);

    void onLeftApplication();

    void onReturnedToApplication();
}
