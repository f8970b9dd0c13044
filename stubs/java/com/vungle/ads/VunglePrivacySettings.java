// Stand-in for the Vungle SDK (com.vungle.ads.VunglePrivacySettings): the privacy setters, which print
// the value given.
package com.vungle.ads;

public class VunglePrivacySettings {
    public static void setGDPRStatus(boolean optedIn, String consentMessageVersion) {
        System.out.println("vungle: GDPR status " + optedIn);
    }

    public static void setCCPAStatus(boolean optedIn) {
        System.out.println("vungle: CCPA status " + optedIn);
    }
}
