/*
 * Keeps a process-wide low-memory flag that system memory callbacks raise and other code polls
 * through isOnLowMemory.
 */
package com.belvirex.toolkit;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public class MemoryMonitor {
    /**
     * Once a callback sets it to true it stays true; only a caller passing false to setOnLowMemory
     * clears it.
     */
    private static final AtomicBoolean ON_LOW_MEMORY = new AtomicBoolean(false);

    public static void setOnLowMemory(boolean onLowMemory) {
        ON_LOW_MEMORY.set(onLowMemory);
    }

    public static boolean isOnLowMemory() {
        return ON_LOW_MEMORY.get();
    }

    /**
     * Each call registers a new callback object on the given context, so repeated calls add more
     * callbacks, all setting the same flag.
     */
    public static void register(@NonNull Context context) {
        // Dynamic callbacks.
        context.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                // No processing is needed for now.
            }

            @Override
            public void onLowMemory() {
                setOnLowMemory(true);
            }

            // Lower trim levels such as moderate leave the flag unchanged.
            @Override
            public void onTrimMemory(int level) {
                // Only the running-low and running-critical levels mark low memory.
                if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL) {
                    setOnLowMemory(true);
                }
            }
        });
    }
}
