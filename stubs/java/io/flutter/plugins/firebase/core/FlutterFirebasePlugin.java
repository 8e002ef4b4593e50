// Stand-in for FlutterFire core's plugin helpers (io.flutter.plugins.firebase.core.FlutterFirebasePlugin): only the members this project calls.
package io.flutter.plugins.firebase.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FlutterFirebasePlugin {
    public static final ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
}
