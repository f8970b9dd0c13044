// Part of the Yandex Mobile Ads SDK stand-in (no class of the real SDK): what the interstitial's and
// the rewarded ad's loaders share. Each load answers on the main thread a moment later; with a network
// connection a non-empty ad unit loads, an empty unit or no network fails; cancelLoading drops pending
// answers.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Function;

public abstract class StandInAdLoader<A> {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mFormat;
    private final Function<String, A> mMake;
    private StandInAdLoadListener<A> mListener;

    protected StandInAdLoader(Context context, String format, Function<String, A> make) {
        mContext = context;
        mFormat = format;
        mMake = make;
    }

    protected void setListener(StandInAdLoadListener<A> listener) {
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
                System.out.println("Yandex: " + mFormat + " " + adUnitId + " failed to load: " + error);
                mListener.onAdFailedToLoad(error);
            } else {
                System.out.println("Yandex: " + mFormat + " loaded " + adUnitId);
                mListener.onAdLoaded(mMake.apply(adUnitId));
            }
        }, 300);
    }

    public void cancelLoading() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
