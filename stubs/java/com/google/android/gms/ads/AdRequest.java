// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): the stand-in ads are not
// targeted, so the keywords are taken and not kept; only the members the project calls.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder() {
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
