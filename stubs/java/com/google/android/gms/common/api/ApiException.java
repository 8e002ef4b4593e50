// Stand-in for Play services' failed-call exception (com.google.android.gms.common.api.ApiException, an AAR):
// the status the call failed with.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public final Status status;

    public ApiException(Status status) {
        // A null status message appears as the word null in this message, while Play services'
        // ApiException shows an empty string in its place.
        super(status.statusCode + ": " + status.statusMessage);
        this.status = status;
    }
}
