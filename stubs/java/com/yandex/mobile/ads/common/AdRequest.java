// Stand-in for the Yandex Mobile Ads SDK, compile minimum only (issue 3 needs RussianAdsController to
// compile AdsLibrary): the members YandexAd calls, with no behaviour yet; loads never answer.
package com.yandex.mobile.ads.common;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
