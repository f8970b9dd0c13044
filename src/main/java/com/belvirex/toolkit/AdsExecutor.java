/*
 * Provides one lazily created single-thread scheduler shared by the ad code, for running work at
 * once or after a delay in milliseconds. The executor lives in an AtomicReference, so concurrent
 * first calls keep only one instance. destroy shuts it down and clears the reference, so a later
 * call starts a fresh one. Each failure is logged and turns the request into a no-op.
 */
package com.belvirex.toolkit;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AdsExecutor {

    private static final AtomicReference<ScheduledExecutorService> EXECUTOR_REF = new AtomicReference<>(null);

    private static ScheduledExecutorService getOrCreateExecutor() {
        try {
            final ScheduledExecutorService current = EXECUTOR_REF.get();
            if (current != null) {
                return current;
            }

            ScheduledExecutorService newEx = Executors.newSingleThreadScheduledExecutor();
            // If another thread installed an executor first, the spare one is shut down and the
            // installed one is returned.
            if (EXECUTOR_REF.compareAndSet(null, newEx)) {
                return newEx;
            } else {
                newEx.shutdownNow();
                return EXECUTOR_REF.get();
            }
        } catch (Exception exception) {
            FirebaseAnalyticsLibrary.logException("AdsExecutor");
        }
        // Reached only after an exception; run and schedule then drop the task.
        return null;
    }

    public static void run(@NonNull final Runnable run) {
        final ScheduledExecutorService service = getOrCreateExecutor();
        if (service != null) {
            try {
                if (service.isShutdown()) {
                    return;
                }
                service.execute(run);
            } catch (Exception exception) {
                FirebaseAnalyticsLibrary.logException("AdsExecutor");
            }
        }
    }

    public static void schedule(@NonNull final Runnable run, long delay) {
        final ScheduledExecutorService service = getOrCreateExecutor();
        if (service != null) {
            try {
                if (service.isShutdown()) {
                    return;
                }
                service.schedule(run, delay, TimeUnit.MILLISECONDS);
            } catch (Exception exception) {
                FirebaseAnalyticsLibrary.logException("AdsExecutor");
            }
        }
    }

    /**
     * shutdownNow discards pending scheduled tasks, and clearing the reference lets the next run
     * or schedule create a new executor.
     */
    public static void destroy() {
        final ExecutorService service = EXECUTOR_REF.get();
        if (service != null) {
            try {
                if (!service.isShutdown()) {
                    service.shutdownNow();
                }
            } catch (Exception exception) {
                FirebaseAnalyticsLibrary.logException("AdsExecutor");
            }
        }
        EXECUTOR_REF.set(null);
    }
}
