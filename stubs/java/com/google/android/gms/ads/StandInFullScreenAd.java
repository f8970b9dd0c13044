// Part of the Google Mobile Ads stand-in (no class of the real SDK): what the interstitial and the
// rewarded ad share. A load answers after the stand-in's load delay; show opens the stand-in's
// full-screen AdActivity, which reports showed, impression and a paid event, then dismissed when
// closed. An ad shows once.
package com.google.android.gms.ads;

import android.app.Activity;

import java.util.function.Consumer;
import java.util.function.Function;

public abstract class StandInFullScreenAd implements AdActivity.Presenter {
    private final String mTitle;
    private final int mSeconds;
    private final long mMicros;
    private FullScreenContentCallback mCallback;
    private OnPaidEventListener mOnPaid;
    private boolean mShown = false;

    protected StandInFullScreenAd(String title, int seconds, long micros) {
        mTitle = title;
        mSeconds = seconds;
        mMicros = micros;
    }

    /** Answers a load after the load delay: an ad made for a non-empty ad unit id, an error for an empty one. */
    protected static <A> void answerLoad(String format, String adUnitId, Function<String, A> make,
            Consumer<A> onLoaded, Consumer<LoadAdError> onFailed) {
        AdActivity.afterLoad(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                System.out.println("ads: " + format + " failed to load: empty ad unit id");
                onFailed.accept(AdActivity.invalidRequest());
            } else {
                System.out.println("ads: " + format + " loaded " + adUnitId);
                onLoaded.accept(make.apply(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaid = listener;
    }

    /** Opens AdActivity for this ad and returns true; an ad that has been shown fails to show instead. */
    protected boolean present(Activity activity) {
        if (mShown) {
            if (mCallback != null) {
                mCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown", "com.google.android.gms.ads"));
            }
            return false;
        }
        mShown = true;
        AdActivity.present(activity, this);
        return true;
    }

    @Override
    public String title() {
        return mTitle;
    }

    @Override
    public int seconds() {
        return mSeconds;
    }

    @Override
    public void onShown() {
        if (mCallback != null) {
            mCallback.onAdShowedFullScreenContent();
            mCallback.onAdImpression();
        }
        if (mOnPaid != null) {
            mOnPaid.onPaidEvent(new AdValue(1, "USD", mMicros));
        }
    }

    @Override
    public void onCountEnded() {
    }

    @Override
    public void onClosed() {
        if (mCallback != null) {
            mCallback.onAdDismissedFullScreenContent();
        }
    }
}
