// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MuteThisAdReason).
package com.google.android.gms.ads;

public interface MuteThisAdReason {
    String getDescription();
}
