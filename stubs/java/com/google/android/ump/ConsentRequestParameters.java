// Stand-in for Google's User Messaging Platform (com.google.android.ump.ConsentRequestParameters).
package com.google.android.ump;

public class ConsentRequestParameters {
    ConsentRequestParameters() {
    }

    /**
     * Unlike UMP's builder, this one has no setters.
     */
    public static class Builder {
        public Builder() {
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
