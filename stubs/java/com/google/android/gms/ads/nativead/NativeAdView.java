// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAdView): the view that
// holds a native ad's asset views. setNativeAd makes the registered asset views clickable for the
// ad and records the ad's impression once the view is laid out on screen.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View mHeadlineView;
    private View mCallToActionView;
    private View mStoreView;
    private View mAdvertiserView;
    private View mImageView;
    private MediaView mMediaView;
    private NativeAd mNativeAd;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public void setStoreView(View view) {
        mStoreView = view;
    }

    public void setAdvertiserView(View view) {
        mAdvertiserView = view;
    }

    public void setImageView(View view) {
        mImageView = view;
    }

    public void setMediaView(MediaView view) {
        mMediaView = view;
    }

    /** The stand-in draws no AdChoices mark, so the view is not kept. */
    public void setAdChoicesView(AdChoicesView view) {
    }

    public void setNativeAd(NativeAd nativeAd) {
        mNativeAd = nativeAd;
        for (View asset : new View[] {mHeadlineView, mCallToActionView, mStoreView, mAdvertiserView, mImageView, mMediaView}) {
            if (asset != null) {
                asset.setOnClickListener(v -> nativeAd.performClick());
            }
        }
        post(() -> {
            if (mNativeAd == nativeAd) {
                nativeAd.recordImpression();
            }
        });
    }
}
