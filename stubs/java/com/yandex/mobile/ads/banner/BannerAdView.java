// Stand-in for the Yandex Mobile Ads SDK, compile minimum only (issue 3 needs RussianAdsController to
// compile AdsLibrary): the members YandexAd calls, with no behaviour yet; loads never answer.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends FrameLayout {
    private BannerAdSize mAdSize;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(BannerAdSize adSize) {
        mAdSize = adSize;
    }

    public BannerAdSize getAdSize() {
        return mAdSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
