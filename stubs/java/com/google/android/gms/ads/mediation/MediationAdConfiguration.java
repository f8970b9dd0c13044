// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation.MediationAdConfiguration):
// what the ads SDK hands an adapter with each ad request: the context and the server parameters
// entered for the adapter in the ad console.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

public class MediationAdConfiguration {
    private final Context mContext;
    private final Bundle mServerParameters;

    public MediationAdConfiguration(Context context, Bundle serverParameters) {
        mContext = context;
        mServerParameters = serverParameters;
    }

    public Context getContext() {
        return mContext;
    }

    public Bundle getServerParameters() {
        return mServerParameters;
    }
}
