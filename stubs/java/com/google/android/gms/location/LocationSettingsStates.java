// Stand-in for Play services' location settings states (com.google.android.gms.location.LocationSettingsStates, R8 field names): only the members this project calls.
package com.google.android.gms.location;

public class LocationSettingsStates {
    public boolean a_3;
    public boolean b;
}
