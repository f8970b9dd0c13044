// Stand-in for Google Mobile Ads (com.google.android.gms.ads.interstitial.InterstitialAd): the
// stand-in's full-screen ad (StandInFullScreenAd), counting 2 seconds.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

public class InterstitialAd extends StandInFullScreenAd {
    private InterstitialAd(String adUnitId) {
        super("Test interstitial " + adUnitId, 2, AdActivity.INTERSTITIAL_MICROS);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // The context and AdRequest are ignored here, while the real SDK builds its ad request
        // from them.
        answerLoad("interstitial", adUnitId, InterstitialAd::new, callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        present(activity);
    }
}
