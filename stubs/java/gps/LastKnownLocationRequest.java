// Stand-in for Geolocator's last-known-location request (renamed gps.LastKnownLocationRequest): only the members this project calls.
package gps;

import android.location.Location;

public interface LastKnownLocationRequest {
    void reportError(int code);

    void onLocation(Location location);
}
