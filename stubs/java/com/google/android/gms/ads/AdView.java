// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): a banner view. loadAd answers
// after the stand-in's load delay: with a non-empty ad unit id it shows a plain banner of its size,
// reports it loaded and then an impression with a paid event; with an empty one it fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String mAdUnitId = "";
    private AdSize mAdSize = AdSize.BANNER;
    private AdListener mAdListener;
    private OnPaidEventListener mOnPaidEventListener;
    private boolean mDestroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdActivity.afterLoad(() -> {
            if (mDestroyed || mAdListener == null) {
                return;
            }
            if (mAdUnitId == null || mAdUnitId.isEmpty()) {
                System.out.println("ads: banner failed to load: empty ad unit id");
                mAdListener.onAdFailedToLoad(AdActivity.invalidRequest());
                return;
            }
            removeAllViews();
            TextView banner = new TextView(getContext());
            banner.setText("Test banner " + mAdSize);
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.WHITE);
            banner.setBackgroundColor(Color.rgb(26, 115, 232));
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, mAdSize.getHeightInPixels(getContext())));
            System.out.println("ads: banner loaded " + mAdUnitId + " " + mAdSize);
            mAdListener.onAdLoaded();
            mAdListener.onAdImpression();
            if (mOnPaidEventListener != null) {
                mOnPaidEventListener.onPaidEvent(new AdValue(1, "USD", AdActivity.BANNER_MICROS));
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
        System.out.println("ads: banner destroyed");
    }
}
