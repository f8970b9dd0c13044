// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration):
// a rewarded ad request to an adapter.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationRewardedAdConfiguration extends MediationAdConfiguration {
    public MediationRewardedAdConfiguration(Context context, Bundle serverParameters) {
        super(context, serverParameters);
    }
}
