// Part of the Yandex Mobile Ads SDK stand-in (no class of the real SDK): what the interstitial and the
// rewarded ad share. Show opens the stand-in's full-screen activity once; a second show fails.
package com.yandex.mobile.ads.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class StandInFullScreenAd<L extends StandInAdEventListener> implements AdActivity.Session {
    protected final String mAdUnitId;
    protected L mListener;
    private final String mFormat;
    private final int mSeconds;
    private boolean mShown = false;

    protected StandInFullScreenAd(String format, String adUnitId, int seconds) {
        mFormat = format;
        mAdUnitId = adUnitId;
        mSeconds = seconds;
    }

    public void setAdEventListener(L listener) {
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
        AdActivity.start(activity, "Yandex " + mFormat + " " + mAdUnitId, mSeconds, this);
    }

    @Override
    public void onShown() {
        if (mListener != null) {
            mListener.onAdShown();
        }
        if (mListener != null) {
            mListener.onAdImpression(new ImpressionData(mFormat, mAdUnitId));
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
}
