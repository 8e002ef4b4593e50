// Stand-in for Geolocator's location updates client (renamed location.LocationUpdater): only the members this project calls.
// Plain stand-in: no location service is reached; startUpdates does nothing.
package location;

public class LocationUpdater {
    public Object pendingRequest;

    public void startUpdates(Object request) {
    }
}
