// Plain stand-in for the Flutter embedding's loader (io.flutter.embedding.engine.loader.FlutterLoader):
// only the members this project calls. Loading the Flutter engine is native work, so initialization
// does nothing here, never completes, and no app bundle is found.
package io.flutter.embedding.engine.loader;

import android.content.Context;
import android.os.Handler;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;

public class FlutterLoader {
    private final FlutterJNI flutterJNI;
    private final ExecutorService executorService;

    /** A loader binding through flutterJNI, doing its background work on executorService. */
    public FlutterLoader(FlutterJNI flutterJNI, ExecutorService executorService) {
        // Only stored; Flutter's loader loads the native library through flutterJNI in a task on
        // executorService.
        this.flutterJNI = flutterJNI;
        this.executorService = executorService;
    }

    public void startInitialization(Context applicationContext) {
    }

    public void ensureInitializationCompleteAsync(Context applicationContext, String[] args,
            Handler callbackHandler, Runnable callback) {
    }

    public String findAppBundlePath() {
        return null;
    }
}
