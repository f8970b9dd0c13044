// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation.MediationBannerAd):
// a loaded mediated banner, which gives the ads SDK its view.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
