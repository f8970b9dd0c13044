// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead.NativeAdOptions): the stand-in
// loader shows no AdChoices icon or video, so the options are taken and not kept.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;

    public static final class Builder {
        public Builder() {
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
