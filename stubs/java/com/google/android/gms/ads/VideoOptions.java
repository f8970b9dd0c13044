// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VideoOptions): video start state.
package com.google.android.gms.ads;

public final class VideoOptions {
    private final boolean mStartMuted;

    VideoOptions(boolean startMuted) {
        mStartMuted = startMuted;
    }

    public boolean getStartMuted() {
        return mStartMuted;
    }

    public static final class Builder {
        private boolean mStartMuted = true;

        public Builder() {
        }

        public Builder setStartMuted(boolean startMuted) {
            mStartMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(mStartMuted);
        }
    }
}
