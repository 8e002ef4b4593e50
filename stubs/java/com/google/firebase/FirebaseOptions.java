// Stand-in for Firebase's options (com.google.firebase.FirebaseOptions): only the members this project calls.
// The builder keeps its seven values; as in Firebase, the API key and application id must not be empty.
package com.google.firebase;

public class FirebaseOptions {
    public final String apiKey;
    public final String applicationId;
    public final String databaseUrl;
    public final String gcmSenderId;
    public final String projectId;
    public final String storageBucket;
    public final String gaTrackingId;

    private FirebaseOptions(Builder builder) {
        apiKey = builder.apiKey;
        applicationId = builder.applicationId;
        databaseUrl = builder.databaseUrl;
        gcmSenderId = builder.gcmSenderId;
        projectId = builder.projectId;
        storageBucket = builder.storageBucket;
        gaTrackingId = builder.gaTrackingId;
    }

    public static class Builder {
        private String apiKey;
        private String applicationId;
        private String databaseUrl;
        private String gcmSenderId;
        private String projectId;
        private String storageBucket;
        private String gaTrackingId;

        public Builder setApiKey(String apiKey) {
            this.apiKey = requireNotEmpty(apiKey, "ApiKey must be set.");
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = requireNotEmpty(applicationId, "ApplicationId must be set.");
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        public Builder setGaTrackingId(String gaTrackingId) {
            this.gaTrackingId = gaTrackingId;
            return this;
        }

        public FirebaseOptions build() {
            // This stub does no check here, so a builder whose setApplicationId was never called
            // builds with a null id, while Firebase's FirebaseOptions rejects a missing
            // application id with IllegalStateException.
            return new FirebaseOptions(this);
        }

        private static String requireNotEmpty(String value, String message) {
            if (value == null || value.trim().isEmpty()) throw new IllegalArgumentException(message);
            return value;
        }
    }
}
