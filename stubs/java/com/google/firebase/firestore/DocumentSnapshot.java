// Stand-in for Firestore's DocumentSnapshot: the fields of a document as read, or none.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> mData;

    DocumentSnapshot(Map<String, Object> data) {
        mData = data;
    }

    public boolean exists() {
        return mData != null;
    }

    public Map<String, Object> getData() {
        return mData;
    }

    /**
     * Looks up only top-level keys, unlike Firestore, which reads a dotted field as a nested path.
     */
    public boolean contains(String field) {
        return mData != null && mData.containsKey(field);
    }

    public Long getLong(String field) {
        Number value = mData == null ? null : (Number) mData.get(field);
        return value == null ? null : value.longValue();
    }
}
