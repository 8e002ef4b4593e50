// Stand-in for Play services' GooglePlayServicesNotAvailableException (renamed
// playservices.PlayServicesUnavailableException): the availability status.
package playservices;

public final class PlayServicesUnavailableException extends Exception {
    public final int status;

    public PlayServicesUnavailableException(int status) {
        super("Google Play services are not available: " + status);
        this.status = status;
    }
}
