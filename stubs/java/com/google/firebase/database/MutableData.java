// Stand-in for the Firebase Realtime Database MutableData: the value a transaction works on (see
// FirebaseDatabase.transaction); what it holds after doTransaction is what the transaction stores.
package com.google.firebase.database;

public class MutableData {
    private Object mValue;

    MutableData(Object value) {
        mValue = value;
    }

    public Object getValue() {
        return Values.copy(mValue);
    }

    public <T> T getValue(Class<T> valueType) {
        return Values.convert(mValue, valueType);
    }

    public void setValue(Object value) {
        mValue = Values.normalize(value);
    }
}
