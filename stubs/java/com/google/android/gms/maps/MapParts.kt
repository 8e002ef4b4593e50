// Stand-ins for the Google Maps SDK's MapView pieces the deferred map helper uses: the view it fills, the
// caller's ready callback and the SDK initializer.
package com.google.android.gms.maps

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight

/** The frame the map or the Play services message is shown in. */
open class MapView(context: Context) : FrameLayout(context)

/** The caller's ready callback. */
interface OnMapReadyCallback

/** Initializes the SDK once Play services are there; gives their status. */
object MapsInitializer {
    @JvmField var initialized = false

    @JvmStatic
    fun initialize(context: Context, renderer: Int, callback: Any?): Int {
        val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE)
        if (status == 0) initialized = true
        return status
    }
}
