// Stand-in for the Firebase Realtime Database Transaction: the handler a transaction calls and the
// result it returns. Transactions run atomically on the in-memory tree (see FirebaseDatabase).
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Transaction {
    public interface Handler {
        @NonNull
        Result doTransaction(@NonNull MutableData currentData);

        void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData);
    }

    public static class Result {
        private final boolean mSuccess;

        private Result(boolean success) {
            mSuccess = success;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    /** Commits the value the MutableData holds. */
    public static Result success(@NonNull MutableData resultData) {
        return new Result(true);
    }
}
