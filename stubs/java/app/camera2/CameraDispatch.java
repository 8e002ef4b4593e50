// Stand-in for the camera plugin's camera event sender (renamed app.camera2.CameraDispatch): the handler
// events are sent from and the camera's method channel to Dart.
package app.camera2;

import android.os.Handler;
import io.flutter.plugin.common.MethodChannel;

public final class CameraDispatch {
    /** Where events are sent from. */
    public static final class Dispatcher {
        public final Handler handler;

        public Dispatcher(Handler handler) {
            this.handler = handler;
        }
    }

    public final Dispatcher dispatcher;
    public final MethodChannel channel;

    public CameraDispatch(Dispatcher dispatcher, MethodChannel channel) {
        this.dispatcher = dispatcher;
        this.channel = channel;
    }
}
