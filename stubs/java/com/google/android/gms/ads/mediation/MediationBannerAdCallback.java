// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation.MediationBannerAdCallback):
// the events of a mediated banner.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdCallback extends MediationAdCallback {
}
