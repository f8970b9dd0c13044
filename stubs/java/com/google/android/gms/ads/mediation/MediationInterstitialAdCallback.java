// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation.MediationInterstitialAdCallback):
// the events of a mediated interstitial, a failed show among them.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationInterstitialAdCallback extends MediationAdCallback {
    void onAdFailedToShow(AdError adError);
}
