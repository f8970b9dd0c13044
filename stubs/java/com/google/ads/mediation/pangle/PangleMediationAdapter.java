// Stand-in for the Pangle mediation adapter (com.google.ads.mediation.pangle.PangleMediationAdapter):
// the privacy setters, which keep and print the value given.
package com.google.ads.mediation.pangle;

public class PangleMediationAdapter {
    private static int sGDPRConsent = -1;
    private static int sDoNotSell = -1;

    public static void setGDPRConsent(int consent) {
        sGDPRConsent = consent;
        System.out.println("pangle: GDPR consent " + consent);
    }

    public static void setDoNotSell(int doNotSell) {
        sDoNotSell = doNotSell;
        System.out.println("pangle: do not sell " + doNotSell);
    }
}
