// Stand-in for the camera plugin's event sending (renamed app.camera2.ErrorEvent, a kind class; kind 2): sends
// the camera's "error" event with its description to Dart.
package app.camera2;

import java.util.Collections;

public final class ErrorEvent implements Runnable {
    private final int kind;
    private final CameraDispatch dispatch;
    private final String description;

    public ErrorEvent(int kind, CameraDispatch dispatch, String description) {
        this.kind = kind;
        this.dispatch = dispatch;
        this.description = description;
    }

    @Override
    public void run() {
        dispatch.channel.invokeMethod("error", Collections.singletonMap("description", description));
    }
}
