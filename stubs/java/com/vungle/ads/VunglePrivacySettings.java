// Stand-in for the Vungle SDK (com.vungle.ads.VunglePrivacySettings): the privacy setters, which keep
// and print the value given.
package com.vungle.ads;

public class VunglePrivacySettings {
    private static Boolean sGDPRStatus = null;
    private static Boolean sCCPAStatus = null;

    public static void setGDPRStatus(boolean optedIn, String consentMessageVersion) {
        sGDPRStatus = optedIn;
        System.out.println("vungle: GDPR status " + optedIn);
    }

    public static void setCCPAStatus(boolean optedIn) {
        sCCPAStatus = optedIn;
        System.out.println("vungle: CCPA status " + optedIn);
    }
}
