// Stand-in for the maps plugin's Flutter API (MapsCallbackApi): the messenger it sends on and the
// suffix of its channel names ("" or "." and the given suffix).
package messages;

import io.flutter.plugin.common.BinaryMessenger;

public class ChannelInfo {
    public final BinaryMessenger binaryMessenger;
    public final String messageChannelSuffix;

    public ChannelInfo(BinaryMessenger binaryMessenger, String messageChannelSuffix) {
        this.binaryMessenger = binaryMessenger;
        this.messageChannelSuffix = messageChannelSuffix.isEmpty() ? "" : "." + messageChannelSuffix;
    }
}
