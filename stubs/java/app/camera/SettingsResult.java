// Stand-in for Play services' location settings result (renamed; typed here as app.camera.SettingsResult): only the members this project calls.
package app.camera;

import com.google.android.gms.location.LocationSettingsStates;

public class SettingsResult {
    public LocationSettingsStates states;
}
