// Stand-in for CameraX's video encoder session (renamed video.EncoderSession): only the members this project calls.
package video;

public interface EncoderSession {
    void terminate();
}
