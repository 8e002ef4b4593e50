// Plain stand-in for CameraX's encoder output callback state (renamed encoder.OutputCallback): only the
// members this project calls. Handing encoded data to the listener is device work and does nothing here.
package encoder;

import java.util.concurrent.Executor;

public class OutputCallback {
    public MediaEncoder owner;
    public VideoTimebaseConverter timebaseConverter;
    public boolean codecReset;
    public boolean outputStarted;
    public boolean reachedEndOfStream;
    public boolean stopping;
    /** True until the first output buffer has been handled. */
    public boolean firstOutput = true;
    public boolean paused;
    public boolean requireKeyFrame;
    public boolean hasFirstData;
    public long lastPresentationTimeUs;
    public long lastSentTimeUs;

    public void sendEncodedData(EncodedBuffer buffer, EncoderCallback callback, Executor executor) {
    }

    public void signalEndOfStream() {
        reachedEndOfStream = true;
    }
}
