// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): an ad request with no
// targeting; only the members the project calls.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
