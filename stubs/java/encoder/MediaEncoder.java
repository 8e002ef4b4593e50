// Plain stand-in for CameraX's MediaCodec encoder (renamed encoder.MediaEncoder): only the members this
// project calls. Codec control (key frames, suspending, stopping) is device work and does nothing here;
// errors reach the encoder's callback.
package encoder;

import android.media.MediaCodec;
import android.util.Range;
import android.util.Rational;

import core.Timebase;
import dev.quanolor.flutter.TaskRunnable;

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

    /** Tells the callback of the error on the callback's executor. */
    public void dispatchError(int error, String message, Throwable throwable) {
        EncoderCallback listener;
        Executor listenerExecutor;
        synchronized (lock) {
            listener = callback;
            listenerExecutor = callbackExecutor;
        }
        // A RejectedExecutionException from the callback's executor escapes this stub, while
        // CameraX's encoder catches it and only logs it.
        listenerExecutor.execute(() -> listener.onEncodeError(error, message, throwable));
    }

    /** Hands the error on to dispatchError on the encoder's executor. */
    public void handleEncodeError(int error, String message, Throwable throwable) {
        executor.execute(new TaskRunnable(this, error, message, throwable, 4));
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
