// Stand-in for the maps plugin's Pigeon reply helpers (named here app.camera2.Replies): a result or an
// error for a ReplyCallback, the error as Pigeon wraps it.
package app.camera2;

import android.util.Log;
import messages.ReplyCallback;
import messages.WrappedError;

public final class Replies {
    private Replies() {
    }

    public static void sendError(ReplyCallback callback, Throwable error) {
        callback.replyError(error instanceof WrappedError ? (WrappedError) error
                : new WrappedError(error.getClass().getSimpleName(), error.toString(), Log.getStackTraceString(error)));
    }

    public static void sendResult(Object result, ReplyCallback callback) {
        callback.success(result);
    }
}
