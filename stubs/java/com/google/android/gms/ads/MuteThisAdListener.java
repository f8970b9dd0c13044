// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MuteThisAdListener).
package com.google.android.gms.ads;

public interface MuteThisAdListener {
    void onAdMuted();
}
