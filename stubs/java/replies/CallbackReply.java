// Stand-in for the maps plugin's handler of a Flutter API reply (kind 24: the tile call): Dart
// answers a list, [result] or [code, message, details]; the outcome goes to the target's
// ReplyListener. No reply at all means the channel had no Dart side.
package replies;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;

import messages.ReplyListener;
import messages.WrappedError;

public final class CallbackReply implements BasicMessageChannel.Reply<Object> {
    public final int kind;
    public final Object target;
    public final String channelName;

    public CallbackReply(int kind, Object target, String channelName) {
        this.kind = kind;
        this.target = target;
        this.channelName = channelName;
    }

    @Override
    public void reply(Object reply) {
        ReplyListener result = (ReplyListener) target;
        if (!(reply instanceof List)) {
            result.replyError(new WrappedError("channel-error", "No answer on " + channelName, ""));
            return;
        }
        List<?> list = (List<?>) reply;
        if (list.size() > 1) {
            result.replyError(new WrappedError((String) list.get(0), (String) list.get(1), list.get(2)));
        } else if (list.get(0) == null) {
            result.replyError(new WrappedError("null-error", "No value from " + channelName, ""));
        } else {
            result.success(list.get(0));
        }
    }
}
