// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation.MediationAdLoadCallback):
// the adapter hands the loaded ad to onSuccess and gets back the callback for that ad's events, or
// reports why the load failed.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT mediationAd);

    void onFailure(AdError adError);
}
