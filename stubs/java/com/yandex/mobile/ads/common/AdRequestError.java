// Stand-in for the Yandex Mobile Ads SDK's AdRequestError: why a load failed.
package com.yandex.mobile.ads.common;

public final class AdRequestError {
    private final String mDescription;

    public AdRequestError(String description) {
        mDescription = description;
    }

    @Override
    public String toString() {
        return mDescription;
    }
}
