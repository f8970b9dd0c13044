/*
 * Loads a mediated interstitial with InterstitialAd.load, using the ad unit id stored under the
 * server parameter key "parameter". The object is also the MediationInterstitialAd that mediation
 * later asks to show. The load result comes back asynchronously. On success, this object goes to
 * onSuccess, and the returned callback and the loaded ad are stored. A full-screen callback then
 * relays click, impression, open, close and show-failure events to mediation. showAd depends on
 * that shared state: it does nothing until a load has succeeded, and nothing again after the ad is
 * dismissed or fails to show.
 */
package com.belvirex.toolkit.customevent;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class InterstitialCustomEventLoader implements MediationInterstitialAd {
    private static final String TAG = "InterstitialCustomEvent";
    private final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration;
    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;
    private InterstitialAd m_interstitialAd = null;
    private MediationInterstitialAdCallback m_interstitialAdCallback = null;

    public InterstitialCustomEventLoader(MediationInterstitialAdConfiguration adConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        this.mediationInterstitialAdConfiguration = adConfiguration;
        this.mediationAdLoadCallback = callback;
    }

    public void loadAd() {
        try {
            final String serverParameter = this.mediationInterstitialAdConfiguration
                    .getServerParameters().getString("parameter");

            // Null and empty ids both fail here with code 101 before any request is made.
            if (TextUtils.isEmpty(serverParameter)) {
                this.mediationAdLoadCallback.onFailure(new AdError(101, "Ad unit id is empty", "com.belvirex.toolkit.customevent"));
                return;
            }

            // The request carries no keywords, because this loader does not read the mediation
            // extras.
            final AdRequest adRequest = new AdRequest.Builder().build();
            // Kept in a local because inside the anonymous callback, "this" refers to the callback
            // and not to the loader that must be passed to onSuccess.
            final InterstitialCustomEventLoader eventLoader = this;

            Context context = mediationInterstitialAdConfiguration.getContext();
            InterstitialAd.load(context, serverParameter, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                    // Interstitial Ad is loaded
                    m_interstitialAdCallback = mediationAdLoadCallback.onSuccess(eventLoader);
                    // Because the ad is stored only after onSuccess, the mediation callback is
                    // already in place before any full-screen event can be relayed.
                    m_interstitialAd = interstitialAd;
                    m_interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            if (m_interstitialAdCallback != null) {
                                m_interstitialAdCallback.reportAdClicked();
                            }
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (m_interstitialAdCallback != null) {
                                m_interstitialAdCallback.onAdClosed();
                            }
                            // Clearing the ad after dismissal makes a later showAd call do nothing
                            // until a new load succeeds.
                            m_interstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            if (m_interstitialAdCallback != null) {
                                m_interstitialAdCallback.onAdFailedToShow(adError);
                            }

                            // A failed show also drops the ad, so this loader does not try to show
                            // it again.
                            m_interstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            if (m_interstitialAdCallback != null) {
                                m_interstitialAdCallback.reportAdImpression();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            if (m_interstitialAdCallback != null) {
                                m_interstitialAdCallback.onAdOpened();
                            }
                        }
                    });
                }

                // The SDK's load error reaches mediation as is, and no ad or callback is stored.
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Interstitial Ad fails to load
                    mediationAdLoadCallback.onFailure(loadAdError);
                }
            });

        } catch (Exception | Error e) {
            // A failure before the request is sent still reaches mediation, which moves on.
            this.mediationAdLoadCallback.onFailure(new AdError(0, String.valueOf(e), "com.belvirex.toolkit.customevent"));
        }
    }

    /**
     * Relies on loadAd having succeeded; before that, the stored ad is null and the call returns
     * without effect.
     */
    @Override
    public void showAd(@NonNull Context context) {
        try {
            if (m_interstitialAd != null) {
                // The context must be an Activity. Any other context fails the cast, the exception
                // is caught, and nothing is shown.
                m_interstitialAd.show((Activity) context);
            }
        } catch (Exception | Error ignored) {

        }
    }
}
