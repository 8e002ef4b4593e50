// Stand-in for connectivity_plus's broadcast receiver (renamed app.tasks.NetworkEventHandler): the event sink
// to Dart and the connectivity it reads.
package app.tasks

import android.net.ConnectivityManager
import io.flutter.plugin.common.EventChannel

class NetworkEventHandler(@JvmField val eventSink: EventChannel.EventSink, @JvmField val connectivity: Connectivity) {
    class Connectivity(@JvmField val manager: ConnectivityManager)
}
