// Plain stand-in for the Flutter embedding's engine (io.flutter.embedding.engine.FlutterEngine): only
// the members this project calls. No native engine starts; the engine only holds its Dart executor.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * Unlike Flutter's engine, no generated plugins get registered here.
     */
    public FlutterEngine(Context context) {
    }

    public FlutterEngine(Context context, String[] dartVmArgs) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
