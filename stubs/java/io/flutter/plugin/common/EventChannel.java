// Stand-in for the Flutter embedding's EventChannel: only its sink's success, which the caller implements.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void success(Object event);
    }
}
