// Stand-in for the Yandex Mobile Ads SDK's InterstitialAd: show opens the stand-in's full-screen
// activity once; a second show fails.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdActivity;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public class InterstitialAd {
    private final String mAdUnitId;
    private InterstitialAdEventListener mListener;
    private boolean mShown = false;

    InterstitialAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        mListener = listener;
    }

    public void show(Activity activity) {
        if (mShown) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mListener != null) {
                    mListener.onAdFailedToShow(new AdError("already shown"));
                }
            });
            return;
        }
        mShown = true;
        AdActivity.start(activity, "Yandex interstitial " + mAdUnitId, 3, new AdActivity.Session() {
            @Override
            public void onShown() {
                if (mListener != null) {
                    mListener.onAdShown();
                }
                if (mListener != null) {
                    mListener.onAdImpression(new ImpressionData("interstitial", mAdUnitId));
                }
            }

            @Override
            public void onCountEnded() {
            }

            @Override
            public void onClosed() {
                if (mListener != null) {
                    mListener.onAdDismissed();
                }
            }
        });
    }
}
