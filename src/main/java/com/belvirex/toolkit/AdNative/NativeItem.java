/*
 * Manages one native ad slot: it requests an ad for a fixed unit id and reports the loaded ad,
 * load failures, paid events and close results to the NativeAdListener given at construction. It
 * also exposes the current ad's assets once an ad is stored. loadAd does not keep a loaded ad; it
 * hands the ad to the listener with mIndex, and only setCurNativeAd makes the item count as
 * loaded. Every SDK callback holds the item through a WeakReference and is ignored once the item
 * has been collected. destroyCurNativeAd releases the stored ad so the slot can be loaded again.
 */
package com.belvirex.toolkit.AdNative;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.MuteThisAdListener;
import com.google.android.gms.ads.MuteThisAdReason;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.lang.ref.WeakReference;

public class NativeItem implements Comparable<NativeItem>
{
    private final String    mUnitId;
    /**
     * Slot number sent back with each loaded ad and matched by NativeWrapper.setCurNativeAd; it is
     * not a position in any list.
     */
    private final int       mIndex;
    /**
     * Null until setCurNativeAd stores an ad, and null again after destroyCurNativeAd; isLoaded
     * and every asset getter depend on it.
     */
    private NativeAd        mCurNativeAd;
    private final NativeAdListener mAdListener;

    public NativeItem(@NonNull String unitId, int index, @NonNull NativeAdListener adListener)
    {
        mCurNativeAd    = null;
        mUnitId         = unitId;
        mIndex          = index;
        mAdListener     = adListener;
    }

    /**
     * Puts loaded items before unloaded ones and treats two items with the same loaded state as
     * equal, so a stable sort keeps their relative order: [A unloaded, B loaded, C unloaded, D
     * loaded] sorts to [B, D, A, C]. A null argument gives -1 if this item is loaded and 1
     * otherwise.
     */
    @Override
    public int compareTo(NativeItem o) {
        if(o != null) {
            if (isLoaded() == o.isLoaded()) {
                return 0;
            }
        }

        return isLoaded() ? -1 : 1;
    }

    public int getIndex() {
        return mIndex;
    }

    @Nullable
    public NativeAd getCurNativeAd() {
        return mCurNativeAd;
    }

    /**
     * Stores the ad and routes its paid events to the listener; the SDK callback holds only a weak
     * reference, so it does not keep this item alive.
     */
    public void setCurNativeAd(@NonNull NativeAd nativeAd) {
        mCurNativeAd = nativeAd;

        // Paid Event
        WeakReference<NativeItem> weakThis = new WeakReference<NativeItem>(this);
        mCurNativeAd.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                NativeItem nativeItem = weakThis.get();
                if(nativeItem != null) {
                    nativeItem.onPaidEvent(adValue);
                }
            }
        });
    }

    private void onPaidEvent(@NonNull AdValue adValue)
    {
        mAdListener.onPaidEvent(
                adValue.getPrecisionType(),
                adValue.getValueMicros(),
                adValue.getCurrencyCode());
    }

    /**
     * Has an effect only when an ad is already stored, so it must be called after setCurNativeAd;
     * a later mute callback asks the SDK to mute that same stored ad.
     */
    public void setMuteThisAdListener()
    {
        //設置 Mute ad callback
        if(mCurNativeAd != null) {

            WeakReference<NativeItem> weakThis = new WeakReference<NativeItem>(this);
            mCurNativeAd.setMuteThisAdListener(new MuteThisAdListener() {
                @Override
                public void onAdMuted() {
                    //當廣告被靜音 (Mute) 後觸發
                    NativeItem nativeItem = weakThis.get();
                    if (nativeItem != null) {
                        nativeItem.onAdMuted();
                    }
                }
            });
        }
    }

    private void onAdMuted()
    {
        mCurNativeAd.muteThisAd(new MuteThisAdReason() {
            @NonNull
            @Override
            public String getDescription() {
                return "";
            }
        });
    }

    @Nullable
    public MediaContent getMediaContent() {
        if(mCurNativeAd != null) {
            return mCurNativeAd.getMediaContent();
        } else {
            return null;
        }
    }

    @Nullable
    public NativeAd.Image getIcon() {
        if(mCurNativeAd != null) {
            return mCurNativeAd.getIcon();
        } else {
            return null;
        }
    }

    @Nullable
    public String getHeadline() {
        if(mCurNativeAd != null) {
            return mCurNativeAd.getHeadline();
        } else {
            return null;
        }
    }

    @Nullable
    public String getStore() {
        if(mCurNativeAd != null) {
            return mCurNativeAd.getStore();
        } else {
            return null;
        }
    }

    /**
     * Builds and starts a request for mUnitId, with video starting muted and the AdChoices icon in
     * the top-left corner. Results arrive asynchronously: success goes to onNativeAdLoaded and
     * failure to onAdFailedToLoad, and the new ad is not stored here. An exception while building
     * or starting the request is caught, so nothing is reported for it.
     */
    public void loadAd(@NonNull Activity activity)
    {
        try {
            WeakReference<NativeItem> weakThis = new WeakReference<NativeItem>(this);
            AdLoader.Builder builder = new AdLoader.Builder(activity, mUnitId);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                    NativeItem nativeItem = weakThis.get();
                    if (nativeItem != null) {
                        nativeItem.onNativeAdLoaded(nativeAd);
                    }
                }
            });

            //視頻
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT) //移動打勾圖示，到指定位置
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);

            //錯誤訊息callback
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    NativeItem nativeItem = weakThis.get();
                    if(nativeItem != null) {
                        nativeItem.onAdFailedToLoad(loadAdError);
                    }
                }
            });

            // Start Load
            builder.build().loadAd(new AdRequest.Builder().build());

        } catch (Exception e) {
        }
    }

    /**
     * Passes the ad and this slot's index to the listener; storing the ad is left to the caller,
     * for example NativeWrapper.setCurNativeAd.
     */
    private void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
        mAdListener.onAdLoaded(nativeAd, mIndex);
    }

    private void onAdFailedToLoad(@NonNull LoadAdError e) {
        mAdListener.onAdFailedToLoad(e);
    }

    /**
     * Forwards the close result, with the reward flag unchanged, straight to the listener.
     */
    public void onAdClosed(boolean reward) {
        mAdListener.onAdClosed(reward);
    }

    public boolean isLoaded() {
        return (mCurNativeAd != null);
    }

    /**
     * Clears the paid-event listener before destroying the ad, then nulls the field so isLoaded
     * turns false and the slot can load again; with no ad stored it does nothing.
     */
    public void destroyCurNativeAd()
    {
        if(mCurNativeAd != null) {

            mCurNativeAd.setOnPaidEventListener(null);
            mCurNativeAd.destroy();
            mCurNativeAd = null;
        }
    }

    public void destroy()
    {
        destroyCurNativeAd();
    }
}
