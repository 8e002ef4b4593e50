// Stand-in for CameraX's encoded output buffer (renamed encoder.EncodedBuffer): only the members this
// project calls.
package encoder;

import android.media.MediaCodec;

public final class EncodedBuffer {
    private final MediaCodec codec;
    private final int bufferIndex;
    private final MediaCodec.BufferInfo bufferInfo;

    public EncodedBuffer(MediaCodec codec, int bufferIndex, MediaCodec.BufferInfo bufferInfo) {
        this.codec = codec;
        this.bufferIndex = bufferIndex;
        this.bufferInfo = bufferInfo;
    }
}
