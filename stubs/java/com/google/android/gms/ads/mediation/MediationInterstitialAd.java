// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation.MediationInterstitialAd):
// a loaded mediated interstitial, which the ads SDK asks to show.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
