// Stand-in for the Yandex Mobile Ads SDK's RewardedAdLoader: each load answers on the main thread a
// moment later; a non-empty ad unit loads, an empty one fails; cancelLoading drops pending answers.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

public class RewardedAdLoader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RewardedAdLoadListener mListener;

    public RewardedAdLoader(Context context) {
    }

    public void setAdLoadListener(RewardedAdLoadListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        final String adUnitId = configuration.getAdUnitId();
        mHandler.postDelayed(() -> {
            if (mListener == null) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                System.out.println("Yandex: rewarded failed to load (no ad unit)");
                mListener.onAdFailedToLoad(new AdRequestError("no ad unit"));
            } else {
                System.out.println("Yandex: rewarded loaded " + adUnitId);
                mListener.onAdLoaded(new RewardedAd(adUnitId));
            }
        }, 300);
    }

    public void cancelLoading() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
