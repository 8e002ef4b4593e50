// Stand-in for the Google Maps SDK's MapView lifecycle delegate (renamed mapsview.MapViewLifecycle): the
// view and map delegate, and the ready callbacks handed to it.
package mapsview

import app.map.MapContainerView
import app.map.MapReadyCallback

class MapViewLifecycle(@JvmField val container: MapContainerView, @JvmField val delegate: Any) {
    @JvmField val readyCallbacks = ArrayList<MapReadyCallback>()

    fun addReadyCallback(callback: MapReadyCallback) {
        readyCallbacks.add(callback)
    }
}
