// Stand-in for firebase_messaging's R8-renamed background executor (n4.b_2): only the members this
// project calls. Background messages are the Dart side's work, so calls on its channel are answered
// "not implemented".
package n4;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

public class b_2 implements MethodChannel.MethodCallHandler {
    /** Set once the background engine must no longer be created. */
    public final AtomicBoolean a = new AtomicBoolean();
    /** Channel to the background isolate. */
    public MethodChannel b;
    /** The background engine. */
    public FlutterEngine c;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Every call gets this; firebase_messaging's executor answers
        // MessagingBackground#initialized by handling queued messages.
        result.notImplemented();
    }
}
