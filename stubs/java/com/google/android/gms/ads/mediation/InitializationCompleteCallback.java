// Stand-in for Google Mobile Ads mediation (com.google.android.gms.ads.mediation.InitializationCompleteCallback):
// how an adapter tells the ads SDK that its initialization is done.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();
}
