// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): no analytics
// service is reachable here, so each event and consent is recorded in the process and printed.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
    public enum ConsentType { ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    /** What was logged, each as "name {key=value, ...}" or "consent {...}", in order. */
    public static final List<String> LOGGED = Collections.synchronizedList(new ArrayList<>());

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        record(name + " " + values);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        record("consent " + consentSettings);
    }

    private static void record(String line) {
        LOGGED.add(line);
        System.out.println("analytics " + line);
    }
}
