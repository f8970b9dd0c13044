// Stand-in for the Facebook SDK's Profile: the current user's public profile (here only the id),
// filled after a login.
package com.facebook;

public class Profile {
    private static volatile Profile sCurrent;

    private final String mId;

    public Profile(String id) {
        mId = id;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getId() {
        return mId;
    }
}
