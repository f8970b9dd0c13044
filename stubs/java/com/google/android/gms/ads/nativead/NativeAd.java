// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAd): a native ad's
// assets and listeners; only the members the project calls.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MuteThisAdListener;
import com.google.android.gms.ads.MuteThisAdReason;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.List;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getStore();

    public abstract String getAdvertiser();

    public abstract Double getStarRating();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract MediaContent getMediaContent();

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract void setMuteThisAdListener(MuteThisAdListener listener);

    public abstract void muteThisAd(MuteThisAdReason reason);

    public abstract void destroy();

    /** Called by NativeAdView once the ad is on screen. */
    void recordImpression() {
    }

    /** Called by NativeAdView when the ad's call to action is clicked. */
    void performClick() {
    }
}
