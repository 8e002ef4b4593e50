// Stand-in for CameraX's byte-buffer encoder input (renamed encoder.ByteBufferInput): only the members
// this project calls.
package encoder;

public class ByteBufferInput {
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
