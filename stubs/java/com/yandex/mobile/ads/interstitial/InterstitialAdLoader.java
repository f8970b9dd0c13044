// Stand-in for the Yandex Mobile Ads SDK's InterstitialAdLoader: the stand-in's loader (StandInAdLoader).
package com.yandex.mobile.ads.interstitial;

import android.content.Context;

import com.yandex.mobile.ads.common.StandInAdLoader;

public class InterstitialAdLoader extends StandInAdLoader<InterstitialAd> {
    public InterstitialAdLoader(Context context) {
        super(context, "interstitial", InterstitialAd::new);
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        setListener(listener);
    }
}
