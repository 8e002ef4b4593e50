package messages;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

/**
 * Replies with the given values, headed by a null result.
 */
public final class NullHeaderReply {
    public final ArrayList values;
    public final BasicMessageChannel.Reply reply;
    public NullHeaderReply(ArrayList values, BasicMessageChannel.Reply reply){
        this.values=values;
        this.reply=reply;
    }

    public final void replyWithNull() {
        // Null is inserted at index 0, which shifts the given values and changes the caller's
        // list.
        values.add(0,null);
        reply.reply(values);
    }
}
