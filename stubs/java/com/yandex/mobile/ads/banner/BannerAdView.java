// Stand-in for the Yandex Mobile Ads SDK's BannerAdView: each loadAd answers on the main thread a
// moment later; with a network connection a non-empty ad unit loads and shows a plain creative (the unit
// and the creative's number on a solid strip of the set size); an empty unit or no network fails.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.Connection;
import com.yandex.mobile.ads.common.ImpressionData;

public class BannerAdView extends FrameLayout {
    private static int sCreatives = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private BannerAdSize mAdSize;
    private BannerAdEventListener mListener;
    private boolean mDestroyed = false;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(BannerAdSize adSize) {
        mAdSize = adSize;
    }

    public BannerAdSize getAdSize() {
        return mAdSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        final String adUnitId = mAdUnitId;
        mHandler.postDelayed(() -> {
            if (mDestroyed) {
                return;
            }
            AdRequestError error = Connection.loadError(getContext(), adUnitId);
            if (error != null) {
                System.out.println("Yandex: banner " + adUnitId + " failed to load: " + error);
                if (mListener != null) {
                    mListener.onAdFailedToLoad(error);
                }
                return;
            }
            showCreative(adUnitId + " #" + (++sCreatives));
            if (mListener != null) {
                mListener.onAdLoaded();
            }
            // The impression is reported as soon as the creative is added, whether or not the view
            // is visible, unlike the SDK, which reports it once the banner is shown on screen.
            if (mListener != null) {
                mListener.onImpression(new ImpressionData("banner", adUnitId));
            }
        }, 300);
    }

    private void showCreative(String text) {
        System.out.println("Yandex: banner loaded " + text);
        removeAllViews();
        TextView creative = new TextView(getContext());
        creative.setText("Ad " + text);
        creative.setTextColor(Color.BLACK);
        creative.setBackgroundColor(0xFFFFE082);
        creative.setGravity(Gravity.CENTER);
        int width = mAdSize != null ? mAdSize.getWidthInPixels(getContext()) : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = mAdSize != null ? mAdSize.getHeightInPixels(getContext()) : ViewGroup.LayoutParams.WRAP_CONTENT;
        addView(creative, new FrameLayout.LayoutParams(width, height));
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        System.out.println("Yandex: banner " + (visibility == VISIBLE ? "visible" : "hidden"));
    }

    public void destroy() {
        System.out.println("Yandex: banner " + mAdUnitId + " destroyed");
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
