// Part of the Yandex Mobile Ads SDK stand-in (no class of the real SDK): a load needs a network
// connection, as the real SDK's loads do.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Connection {
    /** Why a load of this ad unit fails now, or null when it can load. */
    public static AdRequestError loadError(Context context, String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new AdRequestError("no ad unit");
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        if (network == null || !network.isConnected()) {
            return new AdRequestError("no network connection");
        }
        return null;
    }
}
