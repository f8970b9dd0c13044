// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardedAd): load answers after
// the stand-in's load delay; show opens the stand-in's full-screen AdActivity, whose count must run
// to its end for the reward (given before the dismissal); closing earlier gives it up.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        AdActivity.afterLoad(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                System.out.println("ads: rewarded failed to load: empty ad unit id");
                callback.onAdFailedToLoad(AdActivity.invalidRequest());
            } else {
                System.out.println("ads: rewarded loaded " + adUnitId);
                callback.onAdLoaded(new Loaded(adUnitId));
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);

    private static final class Loaded extends RewardedAd implements AdActivity.Presenter {
        private final String mAdUnitId;
        private FullScreenContentCallback mCallback;
        private OnPaidEventListener mOnPaid;
        private OnUserEarnedRewardListener mOnEarned;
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
        public void show(Activity activity, OnUserEarnedRewardListener listener) {
            if (mShown) {
                if (mCallback != null) {
                    mCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown", "com.google.android.gms.ads"));
                }
                return;
            }
            mShown = true;
            mOnEarned = listener;
            AdActivity.present(activity, this);
        }

        @Override
        public String title() {
            return "Test rewarded " + mAdUnitId;
        }

        @Override
        public int seconds() {
            return 3;
        }

        @Override
        public void onShown() {
            if (mCallback != null) {
                mCallback.onAdShowedFullScreenContent();
                mCallback.onAdImpression();
            }
            if (mOnPaid != null) {
                mOnPaid.onPaidEvent(new AdValue(1, "USD", AdActivity.REWARDED_MICROS));
            }
        }

        @Override
        public void onCountEnded() {
            System.out.println("ads: reward earned " + mAdUnitId);
            if (mOnEarned != null) {
                mOnEarned.onUserEarnedReward(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
            }
        }

        @Override
        public void onClosed() {
            if (mCallback != null) {
                mCallback.onAdDismissedFullScreenContent();
            }
        }
    }
}
