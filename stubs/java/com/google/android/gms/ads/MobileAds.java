// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): starting the SDK, which
// reports completion on the main thread a moment later.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void disableMediationAdapterInitialization(Context context) {
        System.out.println("ads: mediation adapter initialization disabled");
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        System.out.println("ads: MobileAds initializing");
        AdActivity.afterLoad(() -> {
            System.out.println("ads: MobileAds initialized");
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }
}
