// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VideoOptions): the stand-in ads play no
// video, so the start state is taken and not kept.
package com.google.android.gms.ads;

public final class VideoOptions {
    public static final class Builder {
        public Builder() {
        }

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
