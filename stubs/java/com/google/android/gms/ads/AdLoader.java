// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdLoader): loads one native ad, which
// arrives after the stand-in's load delay (an empty ad unit id fails).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.StandInNativeAd;

/**
 * Loads one native ad from its ad unit id alone; the context, the native ad options and the
 * request are taken but not read, where the SDK uses them for the load.
 */
public class AdLoader {
    private final String mAdUnitId;
    private final NativeAd.OnNativeAdLoadedListener mOnLoaded;
    private final AdListener mAdListener;

    AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener onLoaded, AdListener adListener) {
        mAdUnitId = adUnitId;
        mOnLoaded = onLoaded;
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdActivity.afterLoad(() -> {
            if (mAdUnitId == null || mAdUnitId.isEmpty()) {
                System.out.println("ads: native ad failed to load: empty ad unit id");
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdActivity.invalidRequest());
                }
            } else if (mOnLoaded != null) {
                System.out.println("ads: native ad loaded " + mAdUnitId);
                mOnLoaded.onNativeAdLoaded(new StandInNativeAd(mAdUnitId, mAdListener));
            }
        });
    }

    public static class Builder {
        private final String mAdUnitId;
        private NativeAd.OnNativeAdLoadedListener mOnLoaded;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mOnLoaded = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mAdUnitId, mOnLoaded, mAdListener);
        }
    }
}
