// Stand-in for the Google Maps SDK's remote creator loader (renamed mapsloader.CreatorLoader). The maps
// SDK is an outside service: a plain stand-in whose creator makes a map view delegate with no map, once
// Play services are available.
package mapsloader

import android.content.Context
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.common.GooglePlayServicesNotAvailableException

object CreatorLoader {
    /** The SDK's creator of map delegates. */
    class Creator {
        fun newMapViewDelegate(context: ObjectWrapper, options: GoogleMapOptions?): MapViewDelegate = MapViewDelegate(context, options)
    }

    /** A map view delegate for the context and options it was made with. */
    class MapViewDelegate(@JvmField val context: ObjectWrapper, @JvmField val options: GoogleMapOptions?)

    @JvmStatic
    fun getCreator(context: Context, renderer: Int): Creator {
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
        if (status != 0) throw GooglePlayServicesNotAvailableException(status)
        return Creator()
    }
}
