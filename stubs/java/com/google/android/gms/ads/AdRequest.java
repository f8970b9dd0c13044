// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): an ad request whose only
// targeting is its keywords; only the members the project calls.
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {
    final Set<String> mKeywords;

    AdRequest(Set<String> keywords) {
        mKeywords = keywords;
    }

    public static class Builder {
        private final Set<String> mKeywords = new LinkedHashSet<>();

        public Builder() {
        }

        public Builder addKeyword(String keyword) {
            mKeywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mKeywords);
        }
    }
}
