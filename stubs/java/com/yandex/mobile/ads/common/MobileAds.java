// Stand-in for the Yandex Mobile Ads SDK's entry point (com.yandex.mobile.ads.common.MobileAds): no
// ad server is reachable here, so initialization completes on the main thread shortly after it is asked.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    public static void initialize(Context context, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            System.out.println("Yandex: MobileAds initialized");
            listener.onInitializationCompleted();
        }, 100);
    }
}
