// Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestore). No Firestore server
// is reachable here: the documents live in this process, in memory, shared by every client. As with
// the real client, reads fail while the device has no network, and results arrive later.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    /** The documents by path ("users/123"), each a map of its fields. */
    static final Map<String, Map<String, Object>> DOCUMENTS = new ConcurrentHashMap<>();
    static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "firestore");
        thread.setDaemon(true);
        return thread;
    });

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
