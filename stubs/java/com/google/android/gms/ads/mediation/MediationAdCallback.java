// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation.MediationAdCallback):
// the events of a mediated ad that every format reports to the ads SDK.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdClicked();

    void reportAdImpression();

    void onAdOpened();

    void onAdClosed();
}
