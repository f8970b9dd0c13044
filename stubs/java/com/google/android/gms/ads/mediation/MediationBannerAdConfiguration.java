// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation.MediationBannerAdConfiguration):
// a banner request to an adapter: besides the context and server parameters, the app's mediation
// extras and the banner's size.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;

public class MediationBannerAdConfiguration extends MediationAdConfiguration {
    private final Bundle mMediationExtras;
    private final AdSize mAdSize;

    public MediationBannerAdConfiguration(Context context, Bundle serverParameters, Bundle mediationExtras, AdSize adSize) {
        super(context, serverParameters);
        mMediationExtras = mediationExtras;
        mAdSize = adSize;
    }

    public Bundle getMediationExtras() {
        return mMediationExtras;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }
}
