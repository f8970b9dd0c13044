// Stand-in for the Smaato SDK (com.smaato.sdk.core.SmaatoSdk): no Smaato server is reachable, so
// init prints the settings it was given.
package com.smaato.sdk.core;

import android.app.Application;

public final class SmaatoSdk {
    public static void init(Application application, Config config, String publisherId) {
        System.out.println("smaato: init publisher " + publisherId + " " + config);
    }
}
