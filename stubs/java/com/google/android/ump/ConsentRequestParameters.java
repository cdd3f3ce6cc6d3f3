// Stand-in for the User Messaging Platform (com.google.android.ump): parameters of a consent info request; carries nothing.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {

        /**
         * This Builder has no setters, unlike the UMP Builder.
         */
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
