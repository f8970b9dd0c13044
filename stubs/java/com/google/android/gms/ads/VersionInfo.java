// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VersionInfo): a major.minor.micro
// version, as a mediation adapter reports its own and its SDK's; nothing here reads it.
package com.google.android.gms.ads;

public final class VersionInfo {
    public VersionInfo(int major, int minor, int micro) {
    }
}
