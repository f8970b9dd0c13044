/*
 * Debug logging helpers that write to Logcat only while the public DEBUG flag is true, with
 * one-argument overloads using the shared GLOBAL LOG tag and a simple elapsed-time logger.
 */
package com.belvirex.toolkit;

import android.util.Log;

import androidx.annotation.NonNull;

public class LogUtils {
    public static boolean DEBUG = false;
    public static final String TAG = "GLOBAL LOG";
    /**
     * One start time for the whole process: logTimeStart records it even with DEBUG off, and a
     * second start before logTimeEnd overwrites the first.
     */
    private static long mStartTime;

    public static void d(final String tag, final String msg) {
        if (DEBUG) Log.d(tag, msg);
    }

    public static void d(final String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public static void e(final String tag, final String msg) {
        if (DEBUG) Log.e(tag, msg);
    }

    public static void e(final String msg) {
        if (DEBUG) Log.e(TAG, msg);
    }

    public static void logTimeStart() {
        mStartTime = System.currentTimeMillis();
    }

    public static void logTimeEnd(@NonNull String name) {
        if (DEBUG) Log.d("cost time", name + " cost Time: " + (System.currentTimeMillis() - mStartTime) + "ms");
    }
}
