/*
 * Bridges an interstitial ad SDK's event listener to the mediation callbacks. loadAd stores the
 * load callback, sets the mediation name and versions statically on InterstitialBase, and starts a
 * load with this object as the listener. On a successful load, the load callback's onSuccess
 * returns the show-time callback, which is kept in mediationInterstitialAdCallback. Opened,
 * closed, click and impression events later go to that callback. Load failures, ad errors and TTL
 * expiry go to the load callback's onFailure, and create maps SDK error enums to AdRequest codes.
 * Every forward is guarded by Objects.onNotNull on the stored field, and onDestroy clears both
 * fields.
 */
package com.smaato.sdk.adapters.admob.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.smaato.sdk.adapters.admob.SMAAdError;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialBase;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

public class SMAAdMobInterstitialAd implements EventListener {
    private static final String TAG = SMAAdMobInterstitialAd.class.getSimpleName();
    /**
     * Set by loadAd and used for both success and failure reporting, including expiry and ad
     * errors that arrive after the load already succeeded; cleared by onDestroy.
     */
    @Nullable
    private MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;
    /**
     * Holds the value returned by onSuccess in onAdLoaded, so it stays null until a load succeeds,
     * and opened, closed, click and impression events before that are not forwarded.
     */
    @Nullable
    private MediationInterstitialAdCallback mediationInterstitialAdCallback;

    public void loadAd(final @NonNull String adSpaceId, @NonNull final String adFormatName, @NonNull final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback) {
        Log.d(TAG, "Load Smaato interstitial ad...");
        this.mediationAdLoadCallback = mediationAdLoadCallback;
        // The mediation name and versions are set before Interstitial.loadAd, so they are already
        // in place when the request starts.
        InterstitialBase.setMediationAdapterVersion("20.3.0");
        InterstitialBase.setMediationNetworkSDKVersion("20.3.0");
        InterstitialBase.setMediationNetworkName(SMAAdMobSmaatoInterstitialAdapter.class.getSimpleName());

        // Passing this as the EventListener routes every outcome of the load through the onAd
        // overrides below.
        Interstitial.loadAd(adSpaceId, this);
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd ad) {
        Log.d(TAG, "Smaato interstitial ad loaded.");
        // The anonymous MediationInterstitialAd captures the loaded ad, so a later showAd uses
        // that same instance. The value onSuccess returns is stored as the show-time callback,
        // which the failure branch in showAd and the event forwards below rely on.
        Objects.onNotNull(mediationAdLoadCallback, mediationAdLoadCallback ->
                mediationInterstitialAdCallback = mediationAdLoadCallback.onSuccess(new MediationInterstitialAd() {
                    @Override
                    public void showAd(@NonNull Context context) {
                        // Showing needs an Activity; any other Context, such as an application
                        // context, takes the else branch and reports a show failure instead of
                        // calling showAd.
                        if (context instanceof Activity) {
                            ad.showAd((Activity) context);
                        } else {
                            String errorMessage = "Failed to show Smaato Interstitial ad due to not initialised interstitialAd and/or activity objects";
                            Log.e(TAG, errorMessage);
                            // The load already succeeded, so the failure goes to the show-time callback.
                            mediationInterstitialAdCallback.onAdFailedToShow(SMAAdError.createInvalidRequestError(errorMessage));
                        }
                    }
                }));
    }

    @Override
    public void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError) {
        // getInterstitialError() is read twice: once for the message text and once for the code
        // mapping in create.
        String message = "Smaato interstitial ad failed to load. Error: " + interstitialRequestError.getInterstitialError().toString();
        Log.d(TAG, message);

        Objects.onNotNull(mediationAdLoadCallback, mediationAdLoadCallback ->
                mediationAdLoadCallback.onFailure(create(interstitialRequestError.getInterstitialError(), message)));
    }

    @Override
    public void onAdError(@NonNull InterstitialAd ad, @NonNull InterstitialError interstitialError) {
        String message = "Smaato interstitial ad failed to load. Error: " + interstitialError.toString();
        Log.d(TAG, message);
        // An error on an ad that is already loaded is still sent to the load callback's onFailure,
        // not to the show-time callback.
        Objects.onNotNull(mediationAdLoadCallback, mediationAdLoadCallback -> mediationAdLoadCallback.onFailure(create(interstitialError, message)));
    }

    @Override
    public void onAdOpened(@NonNull InterstitialAd ad) {
        Log.d(TAG, "Smaato interstitial ad opened.");
        // Open, close, click and impression events are forwarded only through the show-time
        // callback obtained in onAdLoaded.
        Objects.onNotNull(mediationInterstitialAdCallback, MediationAdCallback::onAdOpened);
    }

    @Override
    public void onAdClosed(@NonNull InterstitialAd ad) {
        Log.d(TAG, "Smaato interstitial ad closed.");
        Objects.onNotNull(mediationInterstitialAdCallback, MediationAdCallback::onAdClosed);
    }

    @Override
    public void onAdClicked(@NonNull InterstitialAd ad) {
        Log.d(TAG, "Smaato interstitial ad clicked.");
        Objects.onNotNull(mediationInterstitialAdCallback, MediationInterstitialAdCallback::reportAdClicked);
    }

    @Override
    public void onAdImpression(@NonNull InterstitialAd ad) {
        Log.d(TAG, "Smaato interstitial ad impressed.");
        Objects.onNotNull(mediationInterstitialAdCallback, MediationInterstitialAdCallback::reportAdImpression);
    }

    @Override
    public void onAdTTLExpired(@NonNull InterstitialAd ad) {
        Log.d(TAG, "Smaato interstitial ad expired.");
        // Expiry is reported as a load failure with an invalid-request error built by SMAAdError,
        // not through create.
        Objects.onNotNull(mediationAdLoadCallback, mediationAdLoadCallback ->
                mediationAdLoadCallback.onFailure(SMAAdError.createInvalidRequestError("Smaato interstitial ad expired.")));
    }

    /**
     * After this, every Objects.onNotNull guard in the handlers sees a null field, so SDK events
     * are no longer passed to mediation.
     */
    public void onDestroy() {
        mediationAdLoadCallback = null;
        mediationInterstitialAdCallback = null;
    }

    /**
     * Maps each InterstitialError to an AdRequest code, keeping the message and a fixed error
     * domain. For example, NO_AD_AVAILABLE becomes ERROR_CODE_NO_FILL and AD_UNLOADED becomes
     * ERROR_CODE_INTERNAL_ERROR. Any constant not listed falls to the default, which is also
     * no-fill.
     */
    private AdError create(@NonNull InterstitialError interstitialError, String message) {
        switch (interstitialError) {
            case INTERNAL_ERROR:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, message, "com.smaato.android.sdk");
            case INVALID_REQUEST:
                return new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, message, "com.smaato.android.sdk");
            case NETWORK_ERROR:
                return new AdError(AdRequest.ERROR_CODE_NETWORK_ERROR, message, "com.smaato.android.sdk");
            case NO_AD_AVAILABLE:
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, message, "com.smaato.android.sdk");
            case AD_UNLOADED:
                return new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, message, "com.smaato.android.sdk");
            default:
                return new AdError(AdRequest.ERROR_CODE_NO_FILL, message, "com.smaato.android.sdk");
        }
    }
}
