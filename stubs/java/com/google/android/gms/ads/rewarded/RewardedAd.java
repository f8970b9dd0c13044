// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardedAd): the stand-in's
// full-screen ad (StandInFullScreenAd), whose count of 3 seconds must run to its end for the reward
// (given before the dismissal); closing earlier gives it up.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInFullScreenAd;

public class RewardedAd extends StandInFullScreenAd {
    private final String mAdUnitId;
    private OnUserEarnedRewardListener mOnEarned;

    private RewardedAd(String adUnitId) {
        super("Test rewarded " + adUnitId, 3, AdActivity.REWARDED_MICROS);
        mAdUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        answerLoad("rewarded", adUnitId, RewardedAd::new, callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The count ends a second or more after the screen opens, so the listener is set in time.
        if (present(activity)) {
            mOnEarned = listener;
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
}
