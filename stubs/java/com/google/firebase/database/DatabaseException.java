// Stand-in for the Firebase Realtime Database DatabaseException: a bad path, value or conversion.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
