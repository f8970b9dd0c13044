// Stand-in for the Firebase Realtime Database client (com.google.firebase.database.FirebaseDatabase).
// No database server is reachable here, so each database host is one in-memory tree shared by every
// client in the process: two players on this machine read and write the same tree and hear each
// other's writes. Value events and transaction results are posted to the main looper, as the SDK
// delivers them on the main thread. ".info/serverTimeOffset" is 0 (this machine is the server).
package com.google.firebase.database;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    /** One registered value listener: its path, the listener and the value it last received. */
    private static final class Registration {
        final String path;
        final ValueEventListener listener;
        final boolean once;
        Object lastValue;
        boolean active = true;

        Registration(String path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }

    private final String mHost;
    private final Map<String, Object> mRoot = new HashMap<>();
    private final Map<String, Object> mInfo = new HashMap<>();
    private final List<Registration> mRegistrations = new ArrayList<>();

    private FirebaseDatabase(String host) {
        mHost = host;
        mInfo.put("serverTimeOffset", 0L);
    }

    /**
     * Unlike the SDK, no FirebaseApp is involved: only the URL's host picks the instance, and it
     * is created on first use.
     */
    public static FirebaseDatabase getInstance(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null || host.isEmpty()) {
            throw new DatabaseException("Invalid database URL: " + url);
        }
        synchronized (INSTANCES) {
            FirebaseDatabase database = INSTANCES.get(host);
            if (database == null) {
                database = new FirebaseDatabase(host);
                INSTANCES.put(host, database);
            }
            return database;
        }
    }

    /** Nothing is kept on disk here; the tree lives as long as the process. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public void goOnline() {
        System.out.println("database " + mHost + ": online");
    }

    /**
     * Unlike the SDK, going offline does not stop this client from reading or writing the shared
     * tree, and other clients still see its writes.
     */
    public void goOffline() {
        System.out.println("database " + mHost + ": offline (no server here, writes still apply)");
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path) {
        StringBuilder result = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                result.append(result.length() == 0 ? "" : "/").append(segment);
            }
        }
        return result.toString();
    }

    static String join(String parent, String child) {
        String normalized = normalize(child);
        return parent.isEmpty() ? normalized : normalized.isEmpty() ? parent : parent + "/" + normalized;
    }

    // ----- the tree (guarded by this) -----

    private Object read(String path) {
        Map<String, Object> node = mRoot;
        String[] segments = path.isEmpty() ? new String[0] : path.split("/");
        if (segments.length > 0 && segments[0].equals(".info")) {
            node = mInfo;
            segments = java.util.Arrays.copyOfRange(segments, 1, segments.length);
        }
        Object value = node.isEmpty() ? null : node;
        for (String segment : segments) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(segment);
        }
        return Values.copy(value);
    }

    @SuppressWarnings("unchecked")
    private void write(String path, Object value) {
        if (path.startsWith(".info")) {
            throw new DatabaseException("Invalid write location: " + path);
        }
        if (path.isEmpty()) {
            mRoot.clear();
            if (value instanceof Map) {
                mRoot.putAll((Map<String, Object>) value);
            } else if (value != null) {
                throw new DatabaseException("Only a map can be stored at the root");
            }
            return;
        }
        String[] segments = path.split("/");
        List<Map<String, Object>> parents = new ArrayList<>();
        Map<String, Object> node = mRoot;
        for (int i = 0; i < segments.length - 1; i++) {
            parents.add(node);
            Object next = node.get(segments[i]);
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new HashMap<String, Object>();
                node.put(segments[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) {
            node.remove(segments[segments.length - 1]);
        } else {
            node.put(segments[segments.length - 1], value);
        }
        // Empty parents vanish, as in the real database.
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(segments[i]);
            node = parents.get(i);
        }
    }

    // ----- operations called by DatabaseReference and Query -----

    void set(String path, Map<String, Object> values) {
        List<Runnable> events;
        synchronized (this) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = Values.normalize(entry.getValue());
                write(join(path, entry.getKey()), value);
                System.out.println("database " + mHost + ": set /" + join(path, entry.getKey()) + " = " + value);
            }
            events = changedEvents();
        }
        post(events);
    }

    void transaction(String path, Transaction.Handler handler) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            // The SDK may call doTransaction several times, first with a cached or null value, and
            // retry when the server's value differs; here it runs exactly once, on the current
            // value, while holding the lock.
            MutableData data = new MutableData(read(path));
            DatabaseError error = null;
            boolean committed = false;
            try {
                Transaction.Result result = handler.doTransaction(data);
                if (result != null && result.isSuccess()) {
                    Object value = Values.normalize(data.getValue());
                    write(path, value);
                    System.out.println("database " + mHost + ": transaction /" + path + " = " + value);
                    committed = true;
                    events.addAll(changedEvents());
                }
            } catch (RuntimeException e) {
                error = new DatabaseError("User code called from the transaction threw: " + e);
            }
            DatabaseError completeError = error;
            boolean completeCommitted = committed;
            DataSnapshot snapshot = new DataSnapshot(key(path), read(path));
            events.add(() -> handler.onComplete(completeError, completeCommitted, snapshot));
        }
        post(events);
    }

    void addListener(String path, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(path, listener, once);
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            registration.lastValue = read(path);
            // Under .info nothing is raised until a value exists.
            if (!(path.startsWith(".info") && registration.lastValue == null)) {
                events.add(event(registration, registration.lastValue));
            }
            if (!once) {
                mRegistrations.add(registration);
            }
        }
        post(events);
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        for (Iterator<Registration> it = mRegistrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.path.equals(path) && registration.listener == listener) {
                registration.active = false;
                it.remove();
            }
        }
    }

    /** Events for each listener whose value changed with the last write. */
    private List<Runnable> changedEvents() {
        List<Runnable> events = new ArrayList<>();
        for (Registration registration : mRegistrations) {
            Object value = read(registration.path);
            if (!Objects.equals(value, registration.lastValue)) {
                registration.lastValue = value;
                events.add(event(registration, value));
            }
        }
        return events;
    }

    private Runnable event(Registration registration, Object value) {
        // The snapshot is a copy taken now; the listener may read it later on another thread.
        DataSnapshot snapshot = new DataSnapshot(key(registration.path), Values.copy(value));
        return () -> {
            boolean active;
            synchronized (this) {
                active = registration.active;
            }
            if (active) {
                registration.listener.onDataChange(snapshot);
            }
        };
    }

    private static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static void post(List<Runnable> events) {
        if (events.isEmpty()) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable event : events) {
            handler.post(event);
        }
    }
}
