/*
 * Completes a pending message reply. On success, the byte array result goes into the values list,
 * which is sent back; on error, a list built from the wrapped error is sent instead.
 */
package messages;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.ArrayList;

import pigeon.PigeonWrapper;

/**
 * Replies with a byte array result headed into the values, or with a wrapped error.
 */
    public final class ReplyCallback implements ReplyListener{
        public final ArrayList values;
        public final BasicMessageChannel.Reply reply;
        public ReplyCallback(ArrayList values, BasicMessageChannel.Reply reply){
        this.values=values;
        this.reply=reply;
    }
        
        @Override
        public final void success(Object o) {
            byte[]array=(byte[])o;
            // Inserting at index 0 shifts the existing values right, so the result always heads
            // the reply.
            values.add(0,array);
            reply.reply(values);
        }

        @Override
        public final void replyError(WrappedError error) {
            ArrayList list = PigeonWrapper.wrapError(error);
            reply.reply(list);
        }
    }
