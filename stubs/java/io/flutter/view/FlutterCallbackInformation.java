// Plain stand-in for the Flutter embedding's callback lookup (io.flutter.view.FlutterCallbackInformation):
// only the members this project calls. Callback handles are kept by the native engine, so no lookup
// finds one here.
package io.flutter.view;

public final class FlutterCallbackInformation {
    public static FlutterCallbackInformation lookupCallbackInformation(long handle) {
        // Gives null for every handle here, whereas Flutter's lookup asks the engine and returns
        // the callback information for a handle that was registered.
        return null;
    }
}
