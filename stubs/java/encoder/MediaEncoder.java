// Plain stand-in for CameraX's MediaCodec encoder (renamed encoder.MediaEncoder): only the members this
// project calls. Codec control (key frames, suspending, stopping) and error delivery are device work
// and do nothing here.
package encoder;

import android.media.MediaCodec;
import android.util.Range;
import android.util.Rational;

import core.Timebase;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public class MediaEncoder {
    public final Object lock = new Object();
    public String tag;
    /** Encoder state, numbered from 1. */
    public int state;
    public boolean isVideoEncoder;
    public MediaCodec codec;
    /** The encoder's input; a ByteBufferInput for audio. */
    public Object input;
    public Timebase inputTimebase;
    public EncoderCallback callback;
    public Executor callbackExecutor;
    /** The encoder's own executor. */
    public Executor executor;
    public TimeProvider timeProvider = new TimeProvider();
    /** Capture-to-encode frame rate ratio, or null. */
    public Rational frameRateRatio;
    /** Timestamps, in microseconds, between start and stop. */
    public Range<Long> activeRange;
    /** Pause ranges in ascending order. */
    public final ArrayDeque<Range<Long>> pauseRanges = new ArrayDeque<>();
    public long totalPausedDurationUs;
    public long stopTimestampUs;
    public boolean stopRequested;
    public boolean pendingStop;
    public Future<?> stopTimeoutFuture;

    public void dispatchError(int error, String message, Throwable throwable) {
    }

    public void handleEncodeError(int error, String message, Throwable throwable) {
    }

    /** Scales a timestamp by the frame rate ratio; without a ratio it is kept. */
    public long rescaleTimestamp(long presentationTimeUs) {
        if (frameRateRatio == null) return presentationTimeUs;
        return (long) (presentationTimeUs * frameRateRatio.doubleValue());
    }

    public void setSuspended(boolean suspended) {
    }

    public void requestKeyFrame() {
    }

    public void completeStop() {
    }
}
