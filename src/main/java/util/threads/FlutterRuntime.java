/*
 * Lazily builds one shared runtime on the first getInstance call. The runtime holds a JNI factory,
 * a cached thread pool of named worker threads, and a loader given a JNI instance from that
 * factory and the same executor. Later calls return the stored object.
 */
package util.threads;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.deferredcomponents.PlayStoreDeferredComponentManager;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton holding the {@link FlutterLoader}, the {@link FlutterJNI} factory and the executor
 * used by the loader.
 */
public final class FlutterRuntime {
    public static FlutterRuntime instance = null;
    public static boolean initialized = false;

    public FlutterLoader loader = null;
    public PlayStoreDeferredComponentManager deferredManager = null;
    public FlutterJNI.Factory jniFactory = null;
    public ExecutorService executor = null;

    public static FlutterRuntime getInstance() {
        // The flag is set on every call, even when the instance already exists.
        initialized = true;
        if (instance == null) {
            FlutterJNI.Factory jniFactory = new FlutterJNI.Factory();

            // Cached thread pool whose threads are named "flutter-worker-<n>".
            NamedThreadFactory threadFactory = new NamedThreadFactory(0);
            // Starting at zero makes the pool's first thread flutter-worker-0.
            threadFactory.counter = 0;
            ExecutorService executor =
                    Executors.newCachedThreadPool(threadFactory);

            // The loader receives the same executor that is stored on the runtime below.
            FlutterLoader loader = new FlutterLoader(jniFactory.provideFlutterJNI(), executor);

            FlutterRuntime flutter = new FlutterRuntime();
            flutter.loader = loader;
            // No deferred component manager is set.
            flutter.deferredManager = null;
            flutter.jniFactory = jniFactory;
            flutter.executor = executor;
            // Assigned only after every field has been populated.
            instance = flutter;
        }
        return instance;
    }

}
