// Stand-in for the Firebase Realtime Database DatabaseReference: a path in the in-memory tree (see
// FirebaseDatabase). Writes apply at once for every client of the same database host; the returned
// tasks are already complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long sLastPushTime = 0;
    private static long sPushSequence = 0;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, FirebaseDatabase.join(mPath, path));
    }

    /** A child with a new key, unique in the process and ordered by time; nothing is written. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public String getKey() {
        return mPath.isEmpty() ? null : mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        if (mPath.isEmpty()) {
            mDatabase.set("", Collections.singletonMap("", value));
        } else {
            int slash = mPath.lastIndexOf('/');
            String parent = slash < 0 ? "" : mPath.substring(0, slash);
            mDatabase.set(parent, Collections.singletonMap(getKey(), value));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        mDatabase.set(mPath, update);
        return Tasks.forResult(null);
    }

    public void runTransaction(Transaction.Handler handler) {
        mDatabase.transaction(mPath, handler);
    }

    /** 8 characters of time in ms, 4 of a sequence within that ms, 8 random; all sort in time order. */
    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now <= sLastPushTime) {
            now = sLastPushTime;
            sPushSequence++;
        } else {
            sPushSequence = 0;
        }
        sLastPushTime = now;
        StringBuilder key = new StringBuilder();
        encode(key, now, 8);
        encode(key, sPushSequence, 4);
        for (int i = 0; i < 8; i++) {
            key.append(PUSH_CHARS.charAt(RANDOM.nextInt(64)));
        }
        return key.toString();
    }

    private static void encode(StringBuilder key, long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        key.append(chars);
    }
}
