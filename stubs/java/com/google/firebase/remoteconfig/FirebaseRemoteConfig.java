// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig). The
// defaults are read for real from the app's XML resource (<entry><key/><value/></entry>). No Remote
// Config server is reachable here, so fetchAndActivate fails and only the defaults are active.
// Getters return the active value, or the static default (false, 0, 0.0, "") for an unknown key.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> mValues = new ConcurrentHashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try {
            Context context = ActivityThread.currentApplication();
            Map<String, String> defaults = new ConcurrentHashMap<>();
            try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
                String tag = null, key = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                    } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                        defaults.put(key, parser.getText().trim());
                    } else if (event == XmlPullParser.END_TAG) {
                        if ("entry".equals(parser.getName())) {
                            if (key != null && !defaults.containsKey(key)) {
                                defaults.put(key, "");
                            }
                            key = null;
                        }
                        tag = null;
                    }
                }
            }
            // The new defaults are merged into the existing values, so keys from an earlier call
            // stay, while Remote Config replaces the whole set of defaults.
            mValues.putAll(defaults);
            System.out.println("remote config: defaults set " + defaults);
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        System.out.println("remote config: fetch failed, no Remote Config server is reachable");
        return Tasks.forException(new Exception("Remote Config fetch failed: no server reachable"));
    }

    public boolean getBoolean(String key) {
        String value = mValues.get(key);
        return value != null && value.matches("(?i)1|true|t|yes|y|on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(mValues.get(key));
        } catch (Exception e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(mValues.get(key));
        } catch (Exception e) {
            return 0.0;
        }
    }

    public String getString(String key) {
        String value = mValues.get(key);
        return value != null ? value : "";
    }
}
