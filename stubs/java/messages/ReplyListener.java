// Stand-in for the maps plugin's Pigeon result callback: a call's result or its error.
package messages;

public interface ReplyListener {
    void success(Object result);

    void replyError(WrappedError error);
}
