// Stand-in for Firestore's DocumentReference: reads, replaces and deletes one in-memory document.
// Numbers are kept as Firestore keeps them, whole numbers as Long and decimals as Double.
package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DocumentReference {
    private final String mPath;

    DocumentReference(String path) {
        mPath = path;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.call(FirebaseFirestore.EXECUTOR, () -> {
            ConnectivityManager connectivity = (ConnectivityManager) ActivityThread.currentApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                System.out.println("firestore: get " + mPath + " failed, the client is offline");
                throw new IllegalStateException("Failed to get document because the client is offline.");
            }
            Map<String, Object> data = FirebaseFirestore.DOCUMENTS.get(mPath);
            System.out.println("firestore: get " + mPath + (data == null ? " (none)" : " " + new TreeMap<>(data)));
            return new DocumentSnapshot(data == null ? null : new HashMap<>(data));
        });
    }

    public Task<Void> set(Object data) {
        Map<String, Object> fields = new HashMap<>();
        // Only a Map is accepted here, and only top-level numbers are widened, unlike Firestore,
        // which also takes plain objects and converts nested values.
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Float || value instanceof Double) {
                value = ((Number) value).doubleValue();
            } else if (value instanceof Number) {
                value = ((Number) value).longValue();
            }
            fields.put(String.valueOf(entry.getKey()), value);
        }
        return Tasks.call(FirebaseFirestore.EXECUTOR, () -> {
            FirebaseFirestore.DOCUMENTS.put(mPath, fields);
            System.out.println("firestore: set " + mPath + " " + new TreeMap<>(fields));
            return null;
        });
    }

    public Task<Void> delete() {
        return Tasks.call(FirebaseFirestore.EXECUTOR, () -> {
            FirebaseFirestore.DOCUMENTS.remove(mPath);
            System.out.println("firestore: deleted " + mPath);
            return null;
        });
    }
}
