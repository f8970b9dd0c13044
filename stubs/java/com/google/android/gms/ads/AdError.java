// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdError): code, message and domain.
package com.google.android.gms.ads;

/**
 * Describes an error by code, message and domain; toString gives plain text here, not the SDK's
 * JSON.
 */
public class AdError {
    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public AdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return mCode + " " + mMessage + " (" + mDomain + ")";
    }
}
