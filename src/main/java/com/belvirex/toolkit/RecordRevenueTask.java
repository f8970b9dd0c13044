/*
 * Adds one ad revenue amount to a running total kept in the current activity's private
 * preferences. Once that total reaches 0.01, it is logged as a single analytics event and the
 * stored total is reset to zero. The task runs in the background and takes the amount as its first
 * Double argument. When no activity is current nothing happens, and any exception or error is
 * swallowed.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

public class RecordRevenueTask extends AsyncTask<Double, Integer, Void> {

    @Override
    protected Void doInBackground(Double... params) {
        try {
            Activity activity = CurrentActivity.get();
            if (activity != null) {
                // Only the first argument is used; a call with no arguments throws here, and the
                // catch swallows it.
                double adRevenue = params[0];

                SharedPreferences sharedPref = activity.getPreferences(Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                float cachedRevenue = sharedPref.getFloat("TaichiTroasCache_001", 0.0f);
                // The total is kept as a float, so the double amount is narrowed when it is
                // stored.
                cachedRevenue += adRevenue;

                final String revenueEventName = "Total_Ads_Revenue_001";

                // For example, a cached 0.004 plus a new 0.007 gives 0.011, which is logged and
                // the cache set to 0; 0.004 plus 0.003 gives 0.007, which is stored for the next
                // call.
                if (cachedRevenue >= 0.01) {
                    // Report the accumulated revenue once it reaches the threshold, then reset the cache.
                    LogTaichiTroasFirebaseAdRevenueEvent(cachedRevenue, revenueEventName);
                    editor.putFloat("TaichiTroasCache_001", 0);
                } else {
                    editor.putFloat("TaichiTroasCache_001", cachedRevenue);
                }

                // apply updates the in-memory preferences at once and writes to disk later, so the
                // next task reads the new total.
                editor.apply();
            }
        } catch (Exception | Error ignored) {
        }

        return null;
    }

    /**
     * Log the accumulated ad revenue event into the FirebaseAnalytics.
     *
     * @param adRevenue revenue value in USD.
     */
    private void LogTaichiTroasFirebaseAdRevenueEvent(float adRevenue, final String eventName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putDouble("value", adRevenue);
            bundle.putString("currency", "USD");
            // A failure to log is ignored, and the cache has already been reset to 0, so that
            // amount is not retried.
            FirebaseAnalyticsLibrary.logEvent(eventName, bundle);
        } catch (Exception | Error ignored) {
        }
    }
}
