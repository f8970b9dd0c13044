// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAdOptions).
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;

    private final int mAdChoicesPlacement;
    private final VideoOptions mVideoOptions;

    NativeAdOptions(int adChoicesPlacement, VideoOptions videoOptions) {
        mAdChoicesPlacement = adChoicesPlacement;
        mVideoOptions = videoOptions;
    }

    public int getAdChoicesPlacement() {
        return mAdChoicesPlacement;
    }

    public VideoOptions getVideoOptions() {
        return mVideoOptions;
    }

    public static final class Builder {
        private int mAdChoicesPlacement = ADCHOICES_TOP_RIGHT;
        private VideoOptions mVideoOptions;

        public Builder() {
        }

        public Builder setAdChoicesPlacement(int placement) {
            mAdChoicesPlacement = placement;
            return this;
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            mVideoOptions = videoOptions;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(mAdChoicesPlacement, mVideoOptions);
        }
    }
}
