// Stand-in for CameraX's encoder callback (renamed encoder.EncoderCallback): only the members this
// project calls.
package encoder;

public interface EncoderCallback {
}
