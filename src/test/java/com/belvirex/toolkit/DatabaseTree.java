/*
 * Lets the tests act on the in-memory Realtime Database as a second client would, apart from the
 * toolkit. read attaches a one-shot listener and turns the main looper until it answers, and write
 * does not wait. drainExecutor and pass let a test wait for the toolkit's queued database work and
 * for event delivery.
 */
package com.belvirex.toolkit;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Reads and writes the shared in-memory database as another client would, for the tests. */
final class DatabaseTree {
    private DatabaseTree() {
    }

    /**
     * Returns the snapshot value at path, such as a map, a Long or a Boolean, or null when nothing
     * is stored there.
     */
    static Object read(String url, String path) throws InterruptedException {
        AtomicReference<Object> value = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        FirebaseDatabase.getInstance(url).getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
                done.countDown();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Events arrive on Robolectric's main looper, so each turn idles it before a 10 ms wait on
        // the latch; waiting on the latch alone would never let the listener run.
        while (done.getCount() > 0) {
            ShadowLooper.idleMainLooper();
            done.await(10, TimeUnit.MILLISECONDS);
        }
        return value.get();
    }

    static void write(String url, String path, Object value) {
        FirebaseDatabase.getInstance(url).getReference(path).setValue(value);
    }

    /** Waits until the work queued on DatabaseExecutor so far has run. */
    static void drainExecutor() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        DatabaseExecutor.run(done::countDown);
        // The await result is ignored, so after five seconds this returns even if the marker task
        // has not run.
        done.await(5, TimeUnit.SECONDS);
    }

    /** Lets ms pass, running the main looper (where the database delivers its events). */
    static void pass(long ms) throws InterruptedException {
        // Uses real wall-clock time in 20 ms sleeps, idling the looper between them and once more
        // at the end so events posted during the last sleep are delivered.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
