/*
 * Wraps one shared FirebaseAnalytics instance for sending events and consent settings. initialize
 * must run before anything is recorded, because until it succeeds every other method finds no
 * instance and does nothing. Each method also drops the call on a null argument and swallows
 * errors, so analytics never throws into the caller. That is what lets other classes call
 * logException from their own catch blocks.
 */
package com.belvirex.toolkit;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;
import java.util.Map;

public class FirebaseAnalyticsLibrary {
    /**
     * Volatile so an instance set by initialize on the main thread is seen by logging calls from
     * background threads such as the database executor.
     */
    private static volatile FirebaseAnalytics sInstance;

    @MainThread
    public static void initialize(@NonNull Context context) {
        try {
            FirebaseAnalyticsLibrary.sInstance = FirebaseAnalytics.getInstance(context);
        }
        catch (Exception ignored) { }
    }

    public static void logEvent(String eventName) {
        try {
            if (FirebaseAnalyticsLibrary.sInstance != null && eventName != null) {
                // An empty Bundle is passed so events without parameters go through the same call
                // as those with them.
                FirebaseAnalyticsLibrary.sInstance.logEvent(eventName, new Bundle());
            }
        }
        catch (Exception ignored) { }
    }

    public static void logEvent(String eventName, Bundle bundle) {
        try {
            if (FirebaseAnalyticsLibrary.sInstance != null && eventName != null && bundle != null) {
                FirebaseAnalyticsLibrary.sInstance.logEvent(eventName, bundle);
            }
        }
        catch (Exception ignored) { }
    }

    /**
     * Sends an event with exactly one string parameter, key=value. For example,
     * logEventSS("level_end", "result", "win") sends one parameter named result with value win.
     */
    public static void logEventSS(String eventName, String key, String value) {
        try {
            if (FirebaseAnalyticsLibrary.sInstance != null && eventName != null && key != null && value != null) {
                Bundle bundle = new Bundle();
                bundle.putString(key, value);
                FirebaseAnalyticsLibrary.sInstance.logEvent(eventName, bundle);
            }
        }
        catch (Exception ignored) { }
    }

    public static void logException(String key) {
        try {
            if (FirebaseAnalyticsLibrary.sInstance != null && key != null) {
                Bundle bundle = new Bundle();
                // Every failure goes out as a single event named f_log_exception, with the
                // caller's tag under the parameter event_1. For example, DatabaseExecutor's catch
                // blocks send the tag "DatabaseExecutor".
                bundle.putString("event_1", key);
                FirebaseAnalyticsLibrary.sInstance.logEvent("f_log_exception", bundle);
            }
        }
        catch (Exception ignored) { }
    }

    public static void setContent(boolean analyticsStorage, boolean adStorage, boolean adUserData, boolean adPersonalization) {
        try {
            if (FirebaseAnalyticsLibrary.sInstance != null) {
                // All four consent types are set together on every call, with true mapping to
                // GRANTED and false to DENIED. One call therefore sets every type this class
                // manages.
                Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, analyticsStorage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, adStorage ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, adUserData ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, adPersonalization ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
                FirebaseAnalyticsLibrary.sInstance.setConsent(consentMap);
            }
        }
        catch (Exception ignored) { }
    }
}
