// Stand-in for the Flutter embedding's BinaryMessenger (io.flutter.plugin.common): called members only.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    void send(String channel, ByteBuffer message);

    void send(String channel, ByteBuffer message, BinaryReply callback);

    /**
     * Unlike Flutter's, there is no task-queue overload of setMessageHandler and no
     * makeBackgroundTaskQueue.
     */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
