// Stand-in for CameraX's video encoder (renamed encoder.EncoderHandle): only the members this project calls.
package encoder;

public interface EncoderHandle {
}
