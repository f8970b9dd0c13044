package com.belvirex.toolkit.AdNative;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * What a NativeItem reports to its slot: a loaded ad with the item's index, the close of the shown
 * ad (true once it was watched to the end), a failed load, and a paid event.
 */
public interface NativeAdListener {
    void onAdLoaded(@NonNull NativeAd ad, int index);

    void onAdClosed(boolean reward);

    void onAdFailedToLoad(@NonNull LoadAdError adError);

    void onPaidEvent(int precisionType, long valueMicros, @NonNull String currencyCode);
}
