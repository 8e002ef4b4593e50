// Stand-in for Geolocator's location-service check (renamed location.LocationServiceCheck): only the members this project calls.
package location;

import io.flutter.plugin.common.MethodChannel;

public class LocationServiceCheck {
    public MethodChannel.Result result;
}
