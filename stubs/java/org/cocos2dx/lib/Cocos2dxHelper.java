// Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib.Cocos2dxHelper): only the members the
// project calls. Values live in the SharedPreferences file Cocos2dxPrefsFile, as the engine keeps
// its UserDefault.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    public static final AtomicBoolean NATIVE_INIT_COMPLETED = new AtomicBoolean(false);
    private static Context sContext;
    private static String sPackageName;

    static void init(Activity activity) {
        sContext = activity.getApplicationContext();
        sPackageName = activity.getApplicationInfo().packageName;
    }

    public static String getCocos2dxPackageName() {
        return sPackageName;
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        SharedPreferences settings = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }
}
