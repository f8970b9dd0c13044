// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VersionInfo): a major.minor.micro
// version, as a mediation adapter reports its own and its SDK's.
package com.google.android.gms.ads;

public final class VersionInfo {
    private final int mMajor;
    private final int mMinor;
    private final int mMicro;

    public VersionInfo(int major, int minor, int micro) {
        mMajor = major;
        mMinor = minor;
        mMicro = micro;
    }

    public int getMajorVersion() {
        return mMajor;
    }

    public int getMinorVersion() {
        return mMinor;
    }

    public int getMicroVersion() {
        return mMicro;
    }
}
