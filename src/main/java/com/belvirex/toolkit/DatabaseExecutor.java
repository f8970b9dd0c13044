/*
 * Runs queued or delayed work on one shared background thread that is created lazily on first use
 * and torn down by destroy. run and schedule both get the executor through getOrCreateExecutor, so
 * after destroy the next call creates a fresh thread. Failures are reported to analytics rather
 * than thrown, and a task is silently skipped when no usable executor exists.
 */
package com.belvirex.toolkit;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class DatabaseExecutor {
    private static final AtomicReference<ScheduledExecutorService> EXECUTOR_REF = new AtomicReference<>(null);

    private static ScheduledExecutorService getOrCreateExecutor() {
        try {
            ScheduledExecutorService executor = DatabaseExecutor.EXECUTOR_REF.get();
            if (executor != null) {
                return executor;
            }

            ScheduledExecutorService created = Executors.newSingleThreadScheduledExecutor();
            // Concurrent first calls may race here. Only the caller whose compareAndSet wins keeps
            // its executor; a loser shuts its own down and returns the winner's, so the racers end
            // up sharing one executor.
            if (DatabaseExecutor.EXECUTOR_REF.compareAndSet(null, created)) {
                return created;
            }

            created.shutdownNow();
            // This can still be null if destroy cleared the reference in between; both callers
            // check for that.
            return DatabaseExecutor.EXECUTOR_REF.get();
        }
        catch (Exception ignored) {
            FirebaseAnalyticsLibrary.logException("DatabaseExecutor");
        }
        return null;
    }

    public static void run(@NonNull Runnable command) {
        ScheduledExecutorService executor = DatabaseExecutor.getOrCreateExecutor();

        if (executor != null) {
            try {
                if (!executor.isShutdown()) {
                    executor.execute(command);
                }
            }
            catch (Exception ignored) {
                FirebaseAnalyticsLibrary.logException("DatabaseExecutor");
            }
        }
    }

    public static void schedule(@NonNull Runnable command, long delay) {
        ScheduledExecutorService executor = DatabaseExecutor.getOrCreateExecutor();

        if (executor != null) {
            try {
                if (!executor.isShutdown()) {
                    // The delay is in milliseconds. A zero or negative delay runs the task as soon
                    // as the thread is free.
                    executor.schedule(command, delay, TimeUnit.MILLISECONDS);
                }
            }
            catch (Exception ignored) {
                FirebaseAnalyticsLibrary.logException("DatabaseExecutor");
            }
        }
    }

    public static void destroy() {
        ExecutorService executor = DatabaseExecutor.EXECUTOR_REF.get();
        if (executor != null) {
            try {
                if (!executor.isShutdown()) {
                    // shutdownNow interrupts the running task and discards queued and scheduled
                    // ones, so pending work is lost.
                    executor.shutdownNow();
                }
            }
            catch (Exception ignored) {
                FirebaseAnalyticsLibrary.logException("DatabaseExecutor");
            }
        }

        // Clearing the reference lets a later run or schedule build a new executor instead of
        // finding a shut-down one.
        DatabaseExecutor.EXECUTOR_REF.set(null);
    }
}
