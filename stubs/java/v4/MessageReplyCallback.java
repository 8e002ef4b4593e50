// Stand-in for the web view plugin's handler of a Flutter API reply: Dart answers a list ([] or
// [result] on success, [code, message, details] on error); no list means no Dart side. Each reply
// is counted on the ReplyCounter.
package v4;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;

public final class MessageReplyCallback implements BasicMessageChannel.Reply<Object> {
    public final ReplyCounter counter;
    public final int kind;

    public MessageReplyCallback(ReplyCounter counter, int kind) {
        this.counter = counter;
        this.kind = kind;
    }

    @Override
    public void reply(Object reply) {
        counter.replies++;
        if (!(reply instanceof List) || ((List<?>) reply).size() > 1) counter.failures++;
    }
}
