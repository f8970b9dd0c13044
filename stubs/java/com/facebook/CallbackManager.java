// Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the callback
// registered for its request code and ignores the other codes.
package com.facebook;

import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Receives the result of one request code. */
    interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Keeps one callback per request code. */
    class Impl implements CallbackManager {
        private final Map<Integer, Callback> mCallbacks = new ConcurrentHashMap<>();

        public void registerCallback(int requestCode, Callback callback) {
            mCallbacks.put(requestCode, callback);
        }

        public void unregisterCallback(int requestCode) {
            mCallbacks.remove(requestCode);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = mCallbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            callback.onActivityResult(resultCode, data);
            return true;
        }
    }
}
