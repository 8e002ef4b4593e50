// Stand-in for the Google Maps SDK's MapView lifecycle delegate (renamed mapsview.MapViewLifecycle): the
// view and map delegate, and the ready callbacks handed to it.
package mapsview

import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback

class MapViewLifecycle(@JvmField val container: MapView, @JvmField val delegate: Any) {
    @JvmField val readyCallbacks = ArrayList<OnMapReadyCallback>()

    fun addReadyCallback(callback: OnMapReadyCallback) {
        readyCallbacks.add(callback)
    }
}
