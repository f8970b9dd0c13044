/*
 * Static device and environment checks: whether the current locale's country is RU, whether the
 * device counts as low on RAM, whether its model is on a fixed ad-limit list, and whether a Wi-Fi
 * or cellular network is active. The context-based checks return false when no activity or
 * application context is available or a call throws, so callers get a negative answer instead of
 * an exception.
 */
package com.belvirex.toolkit;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.LocaleList;

import java.util.Arrays;
import java.util.List;

public class LDUtils {
    /**
     * Reads the country of the first configured locale on API 24 and later, or of the single
     * configuration locale before that; an empty locale list leaves no country and gives false.
     */
    public static boolean isRussian() {
        boolean result = false;
        try {
            final Context context = CurrentActivity.get();
            if (context != null) {
                String countryCode = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LocaleList locales = context.getResources().getConfiguration().getLocales();
                    if (!locales.isEmpty()) {
                        countryCode = locales.get(0).getCountry();
                    }
                } else {
                    countryCode = context.getResources().getConfiguration().locale.getCountry();
                }
                // Trimmed and compared without case, so ru and RU both match; a locale that has a
                // language but no country gives false.
                result = countryCode.trim().equalsIgnoreCase("RU");
            }
        } catch (Exception e) {
            // NO-OP
        }

        return result;
    }

    /**
     * Returns true if the system flags the device as low RAM or it reports total memory of at most
     * 3 GiB; either check alone is enough, and missing context or an exception gives false.
     */
    public static boolean isLowRamDevice() {
        try {
            final Context context = CurrentActivity.get();
            if (context != null) {
                final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    // Method 1: ask the system.
                    if (activityManager.isLowRamDevice()) {
                        return true;
                    }

                    // Method 2: judge by the total memory.
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);

                    // Here, the memory <=3GB is judged as low memory.
                    if (memoryInfo.totalMem <= 3221225472L) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // NO-OP
        }

        return false;
    }

    /**
     * Exact, case-sensitive match of Build.MODEL against the list, so a model string that differs
     * in case or spacing is not limited; the list is rebuilt on every call.
     */
    public static boolean limitAds() {
        final String model = android.os.Build.MODEL;
        if (model != null) {
            final List<String> adLimitedDevices = Arrays.asList("TECNO LC6", "TECNO BC3", "TECNO BE6",
                    "Nokia 2.2", "itel A510W", "Infinix X653", "TECNO BB2", "RMX2185", "Nokia 2.4",
                    "ZKEMPLERPRO", "ZTE Blade L220", "moto g(6) play", "Nokia 2.3", "TA-1032", "TA-1020",
                    "Lenovo TB-8505X", "moto e(7)", "Lenovo K12", "moto e(7) power", "Infinix X627",
                    "RMX1811", "Nokia C2 2nd Edition", "Redmi 7", "Redmi Y3", "Lenovo TB-8505F", "itel A632WM",
                    "5033EP", "5033FP", "5033MP", "Schok Volt SV55", "vivo 2015", "vivo 1929", "vivo 2015_21", "RMX3063", "itel A661W", "Redmi 6 Pro", "LM-K410");
            return adLimitedDevices.contains(model);
        }

        return false;
    }

    /**
     * Uses the application context from CurrentActivity and returns false when none is available.
     */
    public static boolean isNetworkAvailable() {
        boolean isAvailable = false;
        try {
            final Context application = CurrentActivity.getApplication();
            if (application != null) {
                final ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                        // No capabilities for the active network count as unavailable; a network
                        // with a transport other than Wi-Fi or cellular, such as Ethernet only,
                        // also gives false below.
                        if (networkCapabilities == null) {
                            return false;
                        }
                        // Only WiFi and cellular transports count as available.
                        isAvailable = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    } else {
                        final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                        // Before API 29 the NetworkInfo path requires the active network to be
                        // both connected and in CONNECTED state.
                        isAvailable = networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED;
                    }
                }
            }
        } catch (Exception e) {
            // NO-OP.
        }

        return isAvailable;
    }
}
