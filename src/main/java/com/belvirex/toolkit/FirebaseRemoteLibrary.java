/*
 * Wraps Firebase Remote Config in static getters that return the caller's default until config is
 * usable. initialize stores the instance in a weak reference. fetchAndActivate runs on ThreadPool:
 * it sets a one-hour minimum fetch interval, loads defaults from XML and fetches, and a successful
 * defaults load or a successful fetch sets CAN_USE. Each getter reads the config only when CAN_USE
 * is set and the instance is still reachable; otherwise, or on any exception, it returns its
 * default.
 */
package com.belvirex.toolkit;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import raltelio.jewelgames.jewelslegend.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("unused")
public class FirebaseRemoteLibrary {
    /**
     * If initialize never ran or the referent has been cleared, fetching does nothing and every
     * getter returns its default.
     */
    private static volatile WeakReference<FirebaseRemoteConfig> mInstanceRef = null;
    /**
     * Set by whichever of the defaults load or the fetch succeeds first and never reset, so values
     * may come from XML defaults before a fetch completes.
     */
    private static final AtomicBoolean CAN_USE = new AtomicBoolean(false);

    @MainThread
    public static void initialize() {
        try {
            mInstanceRef = new WeakReference<>(FirebaseRemoteConfig.getInstance());
        } catch (Exception ignored) {
        }
    }

    private static FirebaseRemoteConfig getRemoteConfig() {
        FirebaseRemoteConfig instance = null;
        if (mInstanceRef != null) {
            instance = mInstanceRef.get();
        }
        return instance;
    }

    public static void fetchAndActivate() {
        ThreadPool.run(FirebaseRemoteLibrary::doFetchAndActivate);
    }

    private static void doFetchAndActivate() {
        final FirebaseRemoteConfig remoteConfig = getRemoteConfig();
        if (remoteConfig != null) {
            try {
                final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(3600)
                        .build();
                // The settings and defaults calls are asynchronous and not awaited before
                // fetchAndActivate starts.
                remoteConfig.setConfigSettingsAsync(configSettings);
                remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
                        .addOnSuccessListener(aVoid -> {
                            CAN_USE.set(true);
                        });
                remoteConfig.fetchAndActivate()
                        .addOnSuccessListener(aBoolean -> {
                            CAN_USE.set(true);
                        });
            } catch (Exception exception) {
                // Only synchronous throws get here; failures of the asynchronous tasks are not
                // logged.
                FirebaseAnalyticsLibrary.logException("fetchAndActivate");
            }
        }
    }

    public static int getRemoteInt(@NonNull String key, int defaultValue) {
        try {
            if (CAN_USE.get()) {
                FirebaseRemoteConfig remoteConfig = getRemoteConfig();
                if (remoteConfig != null) {
                    // The narrowing cast keeps the low 32 bits, so a stored 4294967297 reads as 1.
                    return (int) remoteConfig.getLong(key);
                }
            }
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public static boolean getRemoteBool(@NonNull String key, boolean defaultValue) {
        try {
            if (CAN_USE.get()) {
                FirebaseRemoteConfig remoteConfig = getRemoteConfig();
                if (remoteConfig != null) {
                    return remoteConfig.getBoolean(key);
                }
            }
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public static double getRemoteDouble(@NonNull String key, double defaultValue) {
        try {
            if (CAN_USE.get()) {
                FirebaseRemoteConfig remoteConfig = getRemoteConfig();
                if (remoteConfig != null) {
                    return remoteConfig.getDouble(key);
                }
            }
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public static String getRemoteString(@NonNull String key, @NonNull String defaultValue) {
        try {
            if (CAN_USE.get()) {
                FirebaseRemoteConfig remoteConfig = getRemoteConfig();
                if (remoteConfig != null) {
                    return remoteConfig.getString(key);
                }
            }
        } catch (Exception ignored) {
        }
        return defaultValue;
    }
}
