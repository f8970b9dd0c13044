/*
 * Keeps a weak handle on the running game activity so static helpers elsewhere can reach it
 * without keeping it alive. set replaces the handle, and get hands it out only while the activity
 * is neither finishing nor destroyed. The run and start helpers all go through get and silently do
 * nothing when it returns null.
 */
package com.belvirex.toolkit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class CurrentActivity {
    /**
     * Weak so a destroyed activity can still be garbage-collected; volatile so a write from set on
     * the main thread is seen by get on other threads.
     */
    private static volatile WeakReference<AppActivity> mRef;

    @MainThread
    public static void set(AppActivity activity) {
        // Clearing first means set(null) simply forgets the previous activity, after which get
        // returns null.
        CurrentActivity.clear();
        if (activity != null) {
            CurrentActivity.mRef = new WeakReference<>(activity);
        }
    }

    @Nullable
    public static AppActivity get() {
        try {
            if (CurrentActivity.mRef != null) {
                AppActivity activity = CurrentActivity.mRef.get();
                // An activity that is still referenced but finishing or destroyed counts as
                // absent, so callers never post work to a dying screen.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    return activity;
                }
            }
        }
        catch (Exception ignored) { }

        return null;
    }

    @MainThread
    private static void clear() {
        if (CurrentActivity.mRef != null) {
            CurrentActivity.mRef.clear();
            CurrentActivity.mRef = null;
        }
    }

    public static void runOnUiThread(@NonNull Runnable action) {
        Activity activity = CurrentActivity.get();
        if (activity != null) {
            try {
                activity.runOnUiThread(action);
            }
            catch (Exception ignored) { }
        }
    }

    public static void runOnGLThread(@NonNull Runnable action) {
        // Until the native engine reports its setup complete, the action is dropped and only an
        // analytics record of the call is logged.
        if (!Cocos2dxHelper.NATIVE_INIT_COMPLETED.get()) {
            FirebaseAnalyticsLibrary.logException("runOnGLThread");
        }
        else {
            Cocos2dxActivity cocos2dxActivity = CurrentActivity.get();
            if (cocos2dxActivity != null) {
                try {
                    cocos2dxActivity.runOnGLThread(action);
                }
                catch (Exception ignored) { }
            }
        }
    }

    public static void startActivity(@NonNull Intent intent) {
        // The lookup is repeated inside the posted action because the activity may finish between
        // posting and running. If there is no activity at posting time, the intent is dropped.
        CurrentActivity.runOnUiThread(() -> {
            try {
                Context context = CurrentActivity.get();
                if (context != null) {
                    context.startActivity(intent);
                }
            }
            catch (Exception ignored) { }
        });
    }

    @Nullable
    public static Application getApplication() {
        Activity activity = CurrentActivity.get();
        if (activity != null) {
            return activity.getApplication();
        }
        return null;
    }
}
