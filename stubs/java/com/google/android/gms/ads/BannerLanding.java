// Stand-in for what a click on a Google Mobile Ads banner opens (the ad's landing page, which the SDK
// shows over the app): AdView's banner reports the click, then the stand-in's full-screen AdActivity
// stands for the page, reported opened when shown and closed when the user leaves it.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;

final class BannerLanding implements AdActivity.Presenter {
    private final AdListener mAdListener;
    private final String mAdUnitId;

    private BannerLanding(AdListener listener, String adUnitId) {
        mAdListener = listener;
        mAdUnitId = adUnitId;
    }

    static void open(AdView adView, AdListener listener, String adUnitId) {
        System.out.println("ads: banner clicked " + adUnitId);
        listener.onAdClicked();
        Context context = adView.getContext();
        if (context instanceof Activity) {
            AdActivity.present((Activity) context, new BannerLanding(listener, adUnitId));
        }
    }

    @Override
    public String title() {
        return "Test banner landing page " + mAdUnitId;
    }

    @Override
    public int seconds() {
        return 1;
    }

    @Override
    public void onShown() {
        mAdListener.onAdOpened();
    }

    @Override
    public void onCountEnded() {
    }

    @Override
    public void onClosed() {
        mAdListener.onAdClosed();
    }
}
