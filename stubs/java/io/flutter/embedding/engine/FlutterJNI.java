// Plain stand-in for the Flutter embedding's JNI bridge (io.flutter.embedding.engine.FlutterJNI): only the
// members this project calls. There is no native engine to bind to.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public static class Factory {
        public FlutterJNI provideFlutterJNI() {
            return new FlutterJNI();
        }
    }
}
