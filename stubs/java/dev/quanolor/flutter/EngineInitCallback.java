// Plain stand-in for firebase_messaging's engine-initialized callback (named
// dev.quanolor.flutter.EngineInitCallback in this tree): only the members this project calls.
// Starting the background Dart isolate is Flutter engine work, so run() does nothing here.
package dev.quanolor.flutter;

import engine.BackgroundEngineHolder;
import io.flutter.embedding.engine.FlutterShellArgs;
import io.flutter.embedding.engine.loader.FlutterLoader;

public final class EngineInitCallback implements Runnable {
    private final BackgroundEngineHolder holder;
    private final FlutterLoader loader;
    private final FlutterShellArgs shellArgs;
    private final long callbackHandle;

    public EngineInitCallback(BackgroundEngineHolder holder, FlutterLoader loader,
            FlutterShellArgs shellArgs, long callbackHandle) {
        this.holder = holder;
        this.loader = loader;
        this.shellArgs = shellArgs;
        this.callbackHandle = callbackHandle;
    }

    @Override
    public void run() {
    }
}
