// Stand-in for the Firebase Realtime Database DataSnapshot: an immutable copy of the value at one path
// of the in-memory tree (see FirebaseDatabase), taken when the event was raised.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String mKey;
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public Object getValue() {
        return Values.copy(mValue);
    }

    public <T> T getValue(Class<T> valueType) {
        return Values.convert(mValue, valueType);
    }

    public long getChildrenCount() {
        return mValue instanceof Map ? ((Map<?, ?>) mValue).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) mValue;
            for (String key : Values.orderedKeys(map)) {
                children.add(new DataSnapshot(key, map.get(key)));
            }
        }
        return children;
    }
}
