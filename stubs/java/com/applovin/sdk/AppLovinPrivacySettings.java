// Stand-in for the AppLovin SDK (com.applovin.sdk.AppLovinPrivacySettings): the do-not-sell setter,
// which keeps and prints the value given.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean sDoNotSell = false;

    public static void setDoNotSell(boolean doNotSell, Context context) {
        sDoNotSell = doNotSell;
        System.out.println("applovin: do not sell " + doNotSell);
    }

    public static boolean isDoNotSell(Context context) {
        return sDoNotSell;
    }
}
