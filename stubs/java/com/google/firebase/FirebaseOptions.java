// Stand-in for Firebase's options (com.google.firebase.FirebaseOptions): only the members this project calls.
// Plain stand-in: nothing in this project reads the options back, so the builder does not keep the values.
package com.google.firebase;

public class FirebaseOptions {
    public static class Builder {
        public Builder setApiKey(String apiKey) {
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            return this;
        }

        public Builder setProjectId(String projectId) {
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            return this;
        }

        public Builder setGaTrackingId(String gaTrackingId) {
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions();
        }
    }
}
