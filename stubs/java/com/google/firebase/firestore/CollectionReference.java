// Stand-in for Firestore's CollectionReference: names documents in a collection.
package com.google.firebase.firestore;

public class CollectionReference {
    private final String mPath;

    CollectionReference(String path) {
        mPath = path;
    }

    public DocumentReference document(String documentPath) {
        // Any slash is rejected here, while Firestore accepts nested document paths.
        if (documentPath == null || documentPath.isEmpty() || documentPath.contains("/")) {
            throw new IllegalArgumentException("Invalid document path: " + mPath + "/" + documentPath);
        }
        return new DocumentReference(mPath + "/" + documentPath);
    }
}
