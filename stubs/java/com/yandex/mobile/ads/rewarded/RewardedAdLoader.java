// Stand-in for the Yandex Mobile Ads SDK's RewardedAdLoader: each load answers on the main thread a
// moment later; a non-empty ad unit loads, an empty one fails; cancelLoading drops pending answers.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.Connection;

public class RewardedAdLoader {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private RewardedAdLoadListener mListener;

    public RewardedAdLoader(Context context) {
        mContext = context;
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
            AdRequestError error = Connection.loadError(mContext, adUnitId);
            if (error != null) {
                System.out.println("Yandex: rewarded " + adUnitId + " failed to load: " + error);
                mListener.onAdFailedToLoad(error);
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
