// Stand-in for the Facebook SDK's AccessToken: the token of the user who logged in, and the
// current one (kept in memory for this process).
package com.facebook;

public class AccessToken {
    private static volatile AccessToken sCurrent;

    private final String mUserId;
    private final long mExpiresAt;

    public AccessToken(String userId, long expiresAt) {
        mUserId = userId;
        mExpiresAt = expiresAt;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= mExpiresAt;
    }

    public String getUserId() {
        return mUserId;
    }
}
