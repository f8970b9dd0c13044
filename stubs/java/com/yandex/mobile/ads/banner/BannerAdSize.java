// Stand-in for the Yandex Mobile Ads SDK, compile minimum only (issue 3 needs RussianAdsController to
// compile AdsLibrary): the members YandexAd calls, with no behaviour yet; loads never answer.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public class BannerAdSize {
    private final int mHeight;

    BannerAdSize(int height) {
        mHeight = height;
    }

    public static BannerAdSize inlineSize(Context context, int width, int maxHeight) {
        return new BannerAdSize(maxHeight);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(mHeight * context.getResources().getDisplayMetrics().density);
    }
}
