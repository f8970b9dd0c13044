// Stand-in for Google Mobile Ads (com.google.android.gms.ads.interstitial.InterstitialAd): load
// answers after the stand-in's load delay; show opens the stand-in's full-screen AdActivity, which
// reports showed, impression and a paid event, then dismissed when closed. An ad shows once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        AdActivity.afterLoad(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                System.out.println("ads: interstitial failed to load: empty ad unit id");
                callback.onAdFailedToLoad(AdActivity.invalidRequest());
            } else {
                System.out.println("ads: interstitial loaded " + adUnitId);
                callback.onAdLoaded(new Loaded(adUnitId));
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract void show(Activity activity);

    private static final class Loaded extends InterstitialAd implements AdActivity.Presenter {
        private final String mAdUnitId;
        private FullScreenContentCallback mCallback;
        private OnPaidEventListener mOnPaid;
        private boolean mShown = false;

        Loaded(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            mCallback = callback;
        }

        @Override
        public void setOnPaidEventListener(OnPaidEventListener listener) {
            mOnPaid = listener;
        }

        @Override
        public void show(Activity activity) {
            if (mShown) {
                if (mCallback != null) {
                    mCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown", "com.google.android.gms.ads"));
                }
                return;
            }
            mShown = true;
            AdActivity.present(activity, this);
        }

        @Override
        public String title() {
            return "Test interstitial " + mAdUnitId;
        }

        @Override
        public int seconds() {
            return 2;
        }

        @Override
        public void onShown() {
            if (mCallback != null) {
                mCallback.onAdShowedFullScreenContent();
                mCallback.onAdImpression();
            }
            if (mOnPaid != null) {
                mOnPaid.onPaidEvent(new AdValue(1, "USD", AdActivity.INTERSTITIAL_MICROS));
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
}
