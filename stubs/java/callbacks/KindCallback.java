// Stand-in for CameraX's encoder end-of-stream callback (renamed callbacks.KindCallback; kind 27): a
// failed termination of the end-of-stream buffer is reported as an encode error of the owner's encoder.
package callbacks;

import app.dispatch.MultiRoleHolder;
import encoder.MediaEncoder;
import futures.ResultCallback;

public final class KindCallback implements ResultCallback {
    private final MultiRoleHolder owner;
    private final int kind;

    public KindCallback(MultiRoleHolder owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(Throwable t) {
        ((MediaEncoder) owner.payload).handleEncodeError(0, t.getMessage(), t);
    }
}
