// Stand-in for the Google Maps SDK's GoogleMapOptions: a type only; no member is called.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
