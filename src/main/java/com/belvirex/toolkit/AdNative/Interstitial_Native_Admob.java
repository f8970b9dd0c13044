/*
 * Loads one AdMob native ad through an AdLoader and shows it full screen by handing it to
 * NativeActivity, relaying load, failure, open, close and paid events to an
 * InterstitialListener_Admob. loadAd stores the unit id and starts the request, and the loaded-ad
 * listener keeps the result in curNativeAd, which show and every getter read. show copies
 * curNativeAd as it stands, so calling it before onAdLoaded passes null on. The getters report
 * response and mediation details of that same ad and return null or an empty string when the ad or
 * its info is absent.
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

public class Interstitial_Native_Admob {
    /**
     * Single shared instance, created on the first sharedInstance call; the constructor stays
     * public, so other instances can still exist beside it.
     */
    private static Interstitial_Native_Admob __sharedInterstitial_Native_Admob = null;
    private Activity activity;
    private InterstitialListener_Admob callback;

    /**
     * The ad currently held: set when a load succeeds, cleared on load failure and by destroy, and
     * read by show and every getter.
     */
    private NativeAd curNativeAd = null;

    public Interstitial_Native_Admob(Activity activity, final InterstitialListener_Admob callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Lazily creates the shared instance; later calls return that first instance and ignore their
     * activity and callback arguments, so the first caller's listener receives every event.
     */
    public static Interstitial_Native_Admob sharedInstance(Activity activity, InterstitialListener_Admob callback) {
        if (__sharedInterstitial_Native_Admob == null) {
            __sharedInterstitial_Native_Admob = new Interstitial_Native_Admob(activity, callback);
        }
        return __sharedInterstitial_Native_Admob;
    }

    /**
     * Returns the held ad, or null when none has loaded, the last load failed or destroy was
     * called.
     */
    public com.google.android.gms.ads.nativead.NativeAd getCurNativeAd() {
        if (curNativeAd != null) {
            return this.curNativeAd;
        }
        return null;
    }

    /**
     * Starts empty; loadAd sets it, and ShowNativeAd passes it to NativeActivity as adsId.
     */
    private String adUnitId ="";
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
                        // The paid listener is attached to each newly loaded ad, so every ad
                        // forwards its own revenue reports (precision type, value in micros,
                        // currency code) to the callback.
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
                // A failed request drops the reference to the previous ad without destroying it,
                // so the getters report no ad afterwards.
                curNativeAd = null;
                // The listener receives a new AdError carrying the load error's code, message and
                // domain.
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
        // Loading is asynchronous: this returns at once and the outcome arrives later through the
        // listeners built above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing when the activity is null; otherwise starts the full-screen activity with
     * whatever ad is held at that moment.
     */
    public void show() {
        if (activity != null) {
            ShowNativeAd(activity);
        }
    }

    private void ShowNativeAd(Context ctx) {
        try {
            // The ad, the callback bridge, the unit id and two flags are placed in
            // NativeActivity's static fields before the activity is started; a second show
            // overwrites them.
            NativeActivity.curNativeAd = this.curNativeAd;
            // Close and open from the shown activity are forwarded to the same listener; click and
            // impression reports stop here.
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
            // Set false here, while Reward_Native_Admob sets it true on its show path.
            NativeActivity.isRV = false;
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

    /**
     * Returns the response id of the loaded ad. Null when there is no ad or no response info.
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
                return curNativeAd.getResponseInfo().getMediationAdapterClassName();
            }
        }
        return null;
    }

    /**
     * Reads the loaded adapter's ad source name; unlike the two getters above, a missing ad,
     * response info or adapter info gives an empty string rather than null.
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

    /**
     * Same lookup, returning the ad source instance name, or an empty string when any step is
     * missing.
     */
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
