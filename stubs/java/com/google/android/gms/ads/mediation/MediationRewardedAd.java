// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation.MediationRewardedAd):
// a loaded mediated rewarded ad, which the ads SDK asks to show.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
