// Stand-in for the Flutter embedding's Dart executor (io.flutter.embedding.engine.dart.DartExecutor):
// only the members this project calls. Messages go through a DartMessenger; running Dart code is the
// engine's work, so executeDartCallback does nothing here.
package io.flutter.embedding.engine.dart;

import android.content.res.AssetManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.FlutterCallbackInformation;

import java.nio.ByteBuffer;

public class DartExecutor implements BinaryMessenger {
    /**
     * Unlike Flutter's executor, whose messenger hands sends to the native engine, this one's
     * messenger only records them, so no Dart code receives them.
     */
    private final DartMessenger messenger = new DartMessenger();

    public void executeDartCallback(DartCallback dartCallback) {
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        messenger.send(channel, message);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        messenger.send(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        messenger.setMessageHandler(channel, handler);
    }

    /** A Dart callback to run: its assets, app bundle path and callback information. */
    public static class DartCallback {
        private final AssetManager androidAssetManager;
        private final String pathToBundle;
        private final FlutterCallbackInformation callbackHandle;

        public DartCallback(AssetManager androidAssetManager, String pathToBundle,
                FlutterCallbackInformation callbackHandle) {
            this.androidAssetManager = androidAssetManager;
            this.pathToBundle = pathToBundle;
            this.callbackHandle = callbackHandle;
        }
    }
}
