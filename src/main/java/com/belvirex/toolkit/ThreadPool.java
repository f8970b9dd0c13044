/*
 * Runs background work on one shared fixed pool of two threads, created lazily on first use. run
 * drops the task without a callback when no executor is available or it has been shut down.
 * Exceptions thrown while submitting are logged.
 */
package com.belvirex.toolkit;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class ThreadPool {
    private static final AtomicReference<ExecutorService> THREAD_POOL =
            new AtomicReference<>(null);

    public static void run(@NonNull Runnable task) {
        var executor = getExecutor();
        try {
            if (executor != null && !executor.isShutdown()) {
                executor.execute(task);
            }
        } catch (Exception e) {
            FirebaseAnalyticsLibrary.logException("ThreadPool");
        }
    }

    /**
     * Every racing caller may build a pool, but compareAndSet stores only the first one, and the
     * others reuse it.
     */
    private static ExecutorService getExecutor() {
        try {
            var executor = THREAD_POOL.get();
            if (executor != null) return executor;

            executor = Executors.newFixedThreadPool(2);
            if (THREAD_POOL.compareAndSet(null, executor)) return executor;

            // Another thread installed its pool first; discard this one.
            executor.shutdownNow();
            return THREAD_POOL.get();
        } catch (Exception e) {
            FirebaseAnalyticsLibrary.logException("ThreadPool");
        }

        return null;
    }
}
