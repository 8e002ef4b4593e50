// Stand-in for the Flutter engine's messenger: platform handlers are kept per channel, messages
// "from Dart" are delivered to them on the main looper, and messages the platform sends to Dart
// are kept in order for the host to read.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DartMessenger implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Channel and message of each send to Dart, oldest first. */
    public final List<Map.Entry<String, ByteBuffer>> sentToDart = new ArrayList<>();

    @Override
    public void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        sentToDart.add(Map.entry(channel, message == null ? ByteBuffer.allocate(0) : (ByteBuffer) message.rewind()));
        // No Dart side answers here: a caller waiting for a reply gets "not implemented".
        if (callback != null) mainHandler.post(() -> callback.reply(null));
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** Delivers a message from Dart; a channel without a handler replies null. */
    public void dispatchFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        mainHandler.post(() -> {
            BinaryMessageHandler handler = handlers.get(channel);
            if (handler == null) {
                reply.reply(null);
                return;
            }
            if (message != null) message.rewind();
            // Encoded buffers are written up to their end; the reading side starts at 0.
            handler.onMessage(message, bytes -> reply.reply(bytes == null ? null : (ByteBuffer) bytes.rewind()));
        });
    }
}
