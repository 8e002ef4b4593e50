// Stand-in for CameraX's encoder callback (renamed encoder.EncoderCallback): only the members this
// project calls.
package encoder;

public interface EncoderCallback {
    /** The first encoded buffer came out. */
    default void onEncodeStart() {
    }

    /** Output switched to the paused state. */
    default void onEncodePaused() {
    }

    /** The encoder failed: the error code, its message and its cause. */
    void onEncodeError(int error, String message, Throwable cause);
}
