// Stand-in for the Yandex Mobile Ads SDK's RewardedAd: show opens the stand-in's full-screen activity
// once; the reward is given when its count ends, before the close; a second show fails.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdActivity;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public class RewardedAd {
    private final String mAdUnitId;
    private RewardedAdEventListener mListener;
    private boolean mShown = false;

    RewardedAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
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
        AdActivity.start(activity, "Yandex rewarded " + mAdUnitId, 5, new AdActivity.Session() {
            @Override
            public void onShown() {
                if (mListener != null) {
                    mListener.onAdShown();
                }
                if (mListener != null) {
                    mListener.onAdImpression(new ImpressionData("rewarded", mAdUnitId));
                }
            }

            @Override
            public void onCountEnded() {
                System.out.println("Yandex: reward earned " + mAdUnitId);
                if (mListener != null) {
                    mListener.onRewarded(new Reward());
                }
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
