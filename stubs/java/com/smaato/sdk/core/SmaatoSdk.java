// Stand-in for the Smaato SDK (com.smaato.sdk.core.SmaatoSdk): no Smaato server is reachable, so
// init records and prints the settings it was given.
package com.smaato.sdk.core;

import android.app.Application;

public final class SmaatoSdk {
    private static String sPublisherId;

    public static void init(Application application, Config config, String publisherId) {
        sPublisherId = publisherId;
        System.out.println("smaato: init publisher " + publisherId + " " + config);
    }

    public static String getPublisherId() {
        return sPublisherId;
    }
}
