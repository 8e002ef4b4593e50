// Stand-in for Play services' GoogleApiAvailabilityLight: the lowest Play services version the client library needs.
package com.google.android.gms.common;

public class GoogleApiAvailabilityLight {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
}
