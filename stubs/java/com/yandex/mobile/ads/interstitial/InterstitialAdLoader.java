// Stand-in for the Yandex Mobile Ads SDK's InterstitialAdLoader: each load answers on the main thread
// a moment later; with a network connection a non-empty ad unit loads, an empty unit or no
// network fails; cancelLoading drops pending answers.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.Connection;

public class InterstitialAdLoader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private InterstitialAdLoadListener mListener;

    public InterstitialAdLoader(Context context) {
        mContext = context;
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        final String adUnitId = configuration.getAdUnitId();
        mHandler.postDelayed(() -> {
            if (mListener == null) {
                return;
            }
            AdRequestError error = Connection.loadError(mContext, adUnitId);
            if (error != null) {
                System.out.println("Yandex: interstitial " + adUnitId + " failed to load: " + error);
                mListener.onAdFailedToLoad(error);
            } else {
                System.out.println("Yandex: interstitial loaded " + adUnitId);
                mListener.onAdLoaded(new InterstitialAd(adUnitId));
            }
        }, 300);
    }

    public void cancelLoading() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
