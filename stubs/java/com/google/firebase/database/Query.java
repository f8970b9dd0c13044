// Stand-in for the Firebase Realtime Database Query: value listeners on one path of the in-memory tree
// (see FirebaseDatabase). A listener hears the current value once when added (nothing under ".info"
// until a value exists), then each change at, under or over its path; events come on the main thread.
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase mDatabase;
    final String mPath;

    Query(FirebaseDatabase database, String path) {
        mDatabase = database;
        mPath = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(mPath, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.addListener(mPath, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(mPath, listener);
    }
}
