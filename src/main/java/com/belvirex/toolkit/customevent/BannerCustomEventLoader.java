/*
 * Loads a mediated banner through an AdView, using the ad unit id stored under the server
 * parameter key "parameter", and reports the outcome to the mediation load callback. The object is
 * both the AdView's listener and the MediationBannerAd handed to mediation. When the AdView loads,
 * onAdLoaded passes this object to onSuccess and keeps the returned banner callback. Later click,
 * open, close and impression events are forwarded to that callback. loadAd must run after
 * construction and before any view is requested.
 */
package com.belvirex.toolkit.customevent;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

public class BannerCustomEventLoader extends AdListener implements MediationBannerAd {

    private static final String TAG = "BannerCustomEvent";
    private final MediationBannerAdConfiguration mediationBannerAdConfiguration;
    private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;
    private AdView m_adView = null;
    private MediationBannerAdCallback m_bannerAdCallback = null;

    public BannerCustomEventLoader(@NonNull MediationBannerAdConfiguration adConfiguration, @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        this.mediationBannerAdConfiguration = adConfiguration;
        this.mediationAdLoadCallback = callback;
    }

    public void loadAd() {
        try {
            final String serverParameter = this.mediationBannerAdConfiguration
                    .getServerParameters().getString("parameter");

            // Return onFailure if we don't have a unit id.
            if (TextUtils.isEmpty(serverParameter)) {
                // A missing key and an empty string both end up here, since TextUtils.isEmpty is
                // true for null and for an empty string; the failure uses code 101, and no AdView
                // is created.
                this.mediationAdLoadCallback.onFailure(new AdError(101, "Ad unit id is empty", "com.belvirex.toolkit.customevent"));
                return;
            }

            // Create Ads
            final Context context = this.mediationBannerAdConfiguration.getContext();
            this.m_adView = new AdView(context);
            this.m_adView.setAdUnitId(serverParameter);
            final AdSize adSize = mediationBannerAdConfiguration.getAdSize();
            this.m_adView.setAdSize(adSize);
            this.m_adView.setBackgroundColor(Color.TRANSPARENT);
            // Child views of the banner cannot take focus, so showing it does not pull focus away
            // from the host layout.
            this.m_adView.setDescendantFocusability(AdView.FOCUS_BLOCK_DESCENDANTS);
            // Registering this object as the listener is what later drives onAdLoaded and the
            // forwarding methods below.
            this.m_adView.setAdListener(this);

            // Append mediation extras as keywords
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // Every mediation extra whose value is a String becomes a keyword, and the key names
            // are not sent. Bundle.getString returns null for other value types, so for extras {a:
            // "sports", b: 5} only "sports" is added.
            for (String key : this.mediationBannerAdConfiguration.getMediationExtras().keySet()) {
                String keyword = this.mediationBannerAdConfiguration.getMediationExtras().getString(key);
                if (keyword != null) {
                    adRequestBuilder.addKeyword(keyword);
                }
            }

            // Load Banner Ads
            this.m_adView.loadAd(adRequestBuilder.build());
        } catch (Exception | Error e) {
            // A failure before the request is sent still reaches mediation, which moves on.
            this.mediationAdLoadCallback.onFailure(new AdError(0, String.valueOf(e), "com.belvirex.toolkit.customevent"));
        }
    }

    // ##################################################
    // MediationBannerAd interface
    // ##################################################

    @NonNull
    @Override
    public View getView() {
        // Set in loadAd before the request starts, so it is non-null whenever onAdLoaded has
        // handed this object to onSuccess.
        return this.m_adView;
    }

    // ##################################################
    // AdView Listener
    // ##################################################

    @Override
    public void onAdLoaded() {
        // The forwarding methods need this callback; until it is stored, their null checks drop
        // any event.
        this.m_bannerAdCallback = this.mediationAdLoadCallback.onSuccess(this);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        // Load errors from the AdView reach mediation unchanged.
        this.mediationAdLoadCallback.onFailure(adError);
    }

    @Override
    public void onAdClicked() {
        if (this.m_bannerAdCallback != null) {
            this.m_bannerAdCallback.reportAdClicked();
        }
    }

    @Override
    public void onAdClosed() {
        if (this.m_bannerAdCallback != null) {
            this.m_bannerAdCallback.onAdClosed();
        }
    }

    @Override
    public void onAdImpression() {
        if (this.m_bannerAdCallback != null) {
            this.m_bannerAdCallback.reportAdImpression();
        }
    }

    @Override
    public void onAdOpened() {
        if (this.m_bannerAdCallback != null) {
            this.m_bannerAdCallback.onAdOpened();
        }
    }

}
