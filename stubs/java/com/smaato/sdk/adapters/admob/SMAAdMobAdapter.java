// Stand-in for the Smaato AdMob adapter (com.smaato.sdk.adapters.admob.SMAAdMobAdapter): only the
// teardown the project calls, which prints.
package com.smaato.sdk.adapters.admob;

public class SMAAdMobAdapter {
    public static void onDestroy() {
        System.out.println("smaato: AdMob adapter destroyed");
    }
}
