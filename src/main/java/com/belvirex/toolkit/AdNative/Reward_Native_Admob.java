/*
 * Runs the same load and show flow as Interstitial_Native_Admob, with NativeActivity's isRV flag
 * set true. loadAd starts an AdLoader request, and the loaded listener stores the ad in
 * curNativeAd, attaches a paid-event listener and reports onAdLoaded to the
 * InterstitialListener_Admob. show fills NativeActivity's static fields from a new background
 * thread and starts the activity from there. The getters read response and mediation details of
 * the held ad, returning null or an empty string when the ad, its response info or its adapter
 * info is absent.
 */
package com.belvirex.toolkit.AdNative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class Reward_Native_Admob {
    private Activity activity;
    /**
     * Receives load, failure, open, close and paid events, both from the loader and from the
     * bridge given to NativeActivity.
     */
    private InterstitialListener_Admob callback;

    private com.google.android.gms.ads.nativead.NativeAd curNativeAd;

    public Reward_Native_Admob(Activity activity, final InterstitialListener_Admob callback) {
        this.activity = activity;
        this.callback = callback;
    }

    private String adUnitId;

    public void loadAd(String adUnitId) {
        this.adUnitId = adUnitId;
        AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(@NonNull com.google.android.gms.ads.nativead.NativeAd ad) {
                        // Here a newly loaded ad replaces the field without destroy being called
                        // on the previous one; only destroy releases a held ad.
                        curNativeAd = ad;
                        // Each new ad gets its own paid listener forwarding precision type, value
                        // in micros and currency code.
                        curNativeAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue value) {
                                callback.onPaidEvent(value.getPrecisionType(), value.getValueMicros(), value.getCurrencyCode());
                            }
                        });
                        // Reported only after curNativeAd is set, so the listener can call show or
                        // the getters from inside onAdLoaded.
                        callback.onAdLoaded();
                    }
                });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setAdChoicesPlacement(0).setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // After a failure the reference is cleared, so the getters return null or empty
                // strings.
                curNativeAd = null;
                // The listener receives a new AdError built from the load error's code, message
                // and domain.
                callback.onAdFailedToLoad(new AdError(loadAdError.getCode(), loadAdError.getMessage(), loadAdError.getDomain()));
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
        // Loading is asynchronous; the outcome arrives later through the listeners above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void show() {
        if (activity != null) {
            ShowNativeAd(activity);
        }
    }

    private void ShowNativeAd(Context ctx) {
        // The static fields are filled and the activity started on a new thread, so show can
        // return before NativeActivity's fields are set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // curNativeAd is read when the thread runs, not when show is called, so a load or
                // destroy in between changes which ad is handed over.
                NativeActivity.curNativeAd = curNativeAd;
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

                // true here, while the interstitial and banner show paths in this package set it
                // false.
                NativeActivity.isRV = true;
                NativeActivity.isSelfDestroy = true;
                Intent intent = new Intent(ctx, NativeActivity.class);
                ctx.startActivity(intent);
            }
        }).start();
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

    /**
     * Returns the response id. Null with no ad or no response info.
     */
    public String getResponseId() {
        if (curNativeAd != null) {
            if (
                    curNativeAd.getResponseInfo() != null)
            { return curNativeAd.getResponseInfo().getResponseId();}
        }
        return null;
    }

    /**
     * Class name of the mediation adapter that served the ad; null when there is no ad or no
     * response info.
     */
    public String getMediationAdapterClassName()
    {
        if(curNativeAd != null)
        {
            if(curNativeAd.getResponseInfo() != null)
            {
                return  curNativeAd.getResponseInfo().getMediationAdapterClassName();
            }
        }
        return null;
    }

    /**
     * Reads the loaded adapter's ad source name; a missing ad, response info or adapter info gives
     * an empty string, unlike the null from the two getters above.
     */
    public String getAdSourceName()
    {
        if(curNativeAd != null )
        {
            if(curNativeAd.getResponseInfo() != null)
            {
                AdapterResponseInfo adapterResponseInfo = curNativeAd.getResponseInfo().getLoadedAdapterResponseInfo();
                if(adapterResponseInfo != null)
                {
                    return adapterResponseInfo.getAdSourceName();
                }
            }
        }
        return "";
    }

    /**
     * Same three-step lookup as getAdSourceName, returning the ad source id.
     */
    public String getAdSourceId() {

        if(curNativeAd != null )
        {
            if(curNativeAd.getResponseInfo() != null)
            {
                AdapterResponseInfo adapterResponseInfo = curNativeAd.getResponseInfo().getLoadedAdapterResponseInfo();
                if(adapterResponseInfo != null)
                {
                    return adapterResponseInfo.getAdSourceId();
                }
            }
        }
        return "";
    }

    public String getAdSourceInstanceName()
    {
        if(curNativeAd != null )
        {
            if(curNativeAd.getResponseInfo() != null)
            {
                AdapterResponseInfo adapterResponseInfo = curNativeAd.getResponseInfo().getLoadedAdapterResponseInfo();
                if(adapterResponseInfo != null)
                {
                    return adapterResponseInfo.getAdSourceInstanceName();
                }
            }
        }
        return "";

    }

    /**
     * Same lookup, returning the ad source instance id, or an empty string when any step is
     * missing.
     */
    public String getAdSourceInstanceId()
    {
        if(curNativeAd != null )
        {
            if(curNativeAd.getResponseInfo() != null)
            {
                AdapterResponseInfo adapterResponseInfo = curNativeAd.getResponseInfo().getLoadedAdapterResponseInfo();
                if(adapterResponseInfo != null)
                {
                    return adapterResponseInfo.getAdSourceInstanceId();
                }
            }
        }
        return "";
    }

    /**
     * Reads a string from the response extras Bundle; with no ad or no response info it returns an
     * empty string, while a key absent from the Bundle gives null, as Bundle.getString does.
     */
    public String getMediationValueByKey(String key)
    {
        if(curNativeAd != null )
        {
            if(curNativeAd.getResponseInfo() != null)
            {

                Bundle extras = curNativeAd.getResponseInfo().getResponseExtras();
                return extras.getString(key);
            }
        }
        return "";
    }
}
