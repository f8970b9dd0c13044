/*
 * Loads an AdMob native ad and shows it full screen through NativeActivity, like
 * Interstitial_Native_Admob, but reports to a CustomEventBannerListener. loadAd stores the unit id
 * and starts the request; the loaded listener keeps the ad in curNativeAd and signals onAdLoaded
 * with null instead of a view. show hands the held ad and a callback bridge to NativeActivity's
 * static fields and starts it, and destroy releases the ad. No paid-event listener or response
 * getters exist here.
 */
package com.belvirex.toolkit.AdNative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class NativeAds_Admob {
    private Activity activity;
    /**
     * Receives load, failure, open and close events, both from the loader's listener and from the
     * bridge given to NativeActivity.
     */
    private CustomEventBannerListener callback;

    private NativeAd curNativeAd;

    public NativeAds_Admob(Activity activity, final CustomEventBannerListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private String adUnitId;

    public void loadAd(String adUnitId) {
        this.adUnitId = adUnitId;
        AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull NativeAd ad) {
                        // An earlier ad that was not destroyed is released before it is replaced.
                        if (curNativeAd != null) {
                            curNativeAd.destroy();
                        }
                        curNativeAd = ad;
                        // No view is passed; the ad stays in this object and is displayed only
                        // through show.
                        callback.onAdLoaded(null);
                    }
                });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setAdChoicesPlacement(0).build();
        builder.withNativeAdOptions(adOptions);


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // On a failed load the previous ad reference is dropped, not destroyed.
                curNativeAd = null;
                // The LoadAdError is passed on as it is, whereas the other two classes wrap its
                // fields in a new AdError.
                callback.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdClosed() {
                callback.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                callback.onAdOpened();
            }

        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void show() {
        if (activity != null) {
            ShowNativeAd(activity);
        }
    }

    private void ShowNativeAd(Context ctx) {
        try {
            NativeActivity.curNativeAd = this.curNativeAd;
            // Only close and open reach the banner listener; click and impression reports stop
            // here.
            NativeActivity.mediationAdCallback = new MediationAdCallback() {
                @Override
                public void onAdClosed() {
                    callback.onAdClosed();
                }

                @Override
                public void onAdOpened() {
                    callback.onAdOpened();
                }

                @Override
                public void reportAdClicked() {
                }

                @Override
                public void reportAdImpression() {
                }
            };
            NativeActivity.adsId = adUnitId;
            NativeActivity.isRV = false;
            // The ad, bridge, unit id and flags must all be in place before startActivity below,
            // since they are read from static fields.
            NativeActivity.isSelfDestroy = true;
            ctx.startActivity(new Intent(ctx, NativeActivity.class));
        } catch (Exception ignored) {
        }
    }

    /**
     * The field is cleared after destroy, so a second call does nothing.
     */
    public void destroy() {
        if (curNativeAd != null) {
            curNativeAd.destroy();
            curNativeAd = null;
        }
    }
}
