// Stand-in for Google's User Messaging Platform (com.google.android.ump.FormError).
package com.google.android.ump;

public class FormError {
    public FormError(int errorCode, String message) {
    }
}
