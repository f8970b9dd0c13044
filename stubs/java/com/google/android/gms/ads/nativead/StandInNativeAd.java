// Stand-in for the native ads that Google Mobile Ads serves: the stand-in's AdLoader makes one per
// load, with a headline naming its ad unit, a call to action, a store, a rating, an icon and an image
// (plain solid colours). Its first impression reports a paid event; a click tells the AdListener.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MuteThisAdListener;
import com.google.android.gms.ads.MuteThisAdReason;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.Collections;
import java.util.List;

public class StandInNativeAd extends NativeAd {
    private final String mAdUnitId;
    private final AdListener mAdListener;
    private OnPaidEventListener mOnPaid;
    private boolean mImpressionRecorded = false;
    private boolean mDestroyed = false;
    private final Image mIcon = image(Color.rgb(52, 168, 83));
    private final Image mImage = image(Color.rgb(66, 133, 244));

    public StandInNativeAd(String adUnitId, AdListener adListener) {
        mAdUnitId = adUnitId;
        mAdListener = adListener;
    }

    private static Image image(int color) {
        Drawable drawable = new ColorDrawable(color);
        return new Image() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        };
    }

    @Override
    public String getHeadline() {
        return "Test native ad " + mAdUnitId;
    }

    @Override
    public String getBody() {
        return "A native ad from the stand-in";
    }

    @Override
    public String getCallToAction() {
        return "Install";
    }

    @Override
    public String getStore() {
        return "Google Play";
    }

    /**
     * Always null here, while a served native ad may name its advertiser.
     */
    @Override
    public String getAdvertiser() {
        return null;
    }

    @Override
    public Double getStarRating() {
        return 4.5;
    }

    @Override
    public Image getIcon() {
        return mIcon;
    }

    @Override
    public List<Image> getImages() {
        return Collections.singletonList(mImage);
    }

    @Override
    public MediaContent getMediaContent() {
        // Gives only a main image, while the real MediaContent also reports aspect ratio and video
        // content.
        return new MediaContent() {
            @Override
            public Drawable getMainImage() {
                return mImage.getDrawable();
            }
        };
    }

    @Override
    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaid = listener;
    }

    @Override
    public void setMuteThisAdListener(MuteThisAdListener listener) {
    }

    /**
     * Muting does nothing here, and the listener from setMuteThisAdListener is dropped, while the
     * real SDK calls that listener's onAdMuted.
     */
    @Override
    public void muteThisAd(MuteThisAdReason reason) {
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mOnPaid = null;
    }

    @Override
    void recordImpression() {
        if (!mImpressionRecorded && !mDestroyed) {
            mImpressionRecorded = true;
            System.out.println("ads: native ad impression " + mAdUnitId);
            if (mAdListener != null) {
                mAdListener.onAdImpression();
            }
            if (mOnPaid != null) {
                mOnPaid.onPaidEvent(new AdValue(1, "USD", AdActivity.NATIVE_MICROS));
            }
        }
    }

    @Override
    void performClick() {
        System.out.println("ads: native ad clicked " + mAdUnitId);
        if (mAdListener != null) {
            mAdListener.onAdClicked();
        }
    }
}
