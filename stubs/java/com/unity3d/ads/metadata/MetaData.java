// Stand-in for Unity Ads (com.unity3d.ads.metadata.MetaData): values set and then committed, which
// prints them.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class MetaData {
    private final Map<String, Object> mValues = new TreeMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        mValues.put(key, value);
        return true;
    }

    public void commit() {
        System.out.println("unity: metadata " + mValues);
    }
}
