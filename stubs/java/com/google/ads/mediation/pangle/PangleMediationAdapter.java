// Stand-in for the Pangle mediation adapter (com.google.ads.mediation.pangle.PangleMediationAdapter):
// the privacy setters, which print the value given.
package com.google.ads.mediation.pangle;

public class PangleMediationAdapter {
    public static void setGDPRConsent(int consent) {
        System.out.println("pangle: GDPR consent " + consent);
    }

    public static void setDoNotSell(int doNotSell) {
        System.out.println("pangle: do not sell " + doNotSell);
    }
}
