// Stand-in for the camera plugin's Pigeon instance-manager API (renamed app.camera2.MessengerAdapter): the
// messenger it talks to Dart through.
package app.camera2;

import io.flutter.plugin.common.BinaryMessenger;

public final class MessengerAdapter {
    public final BinaryMessenger messenger;

    public MessengerAdapter(BinaryMessenger messenger) {
        this.messenger = messenger;
    }
}
