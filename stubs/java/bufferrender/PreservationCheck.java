// Stand-in for androidx.graphics' once-per-process buffer preservation probe flags: only the members this project calls.
package bufferrender;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PreservationCheck {
    private PreservationCheck() {
    }

    /** Turns true when the probe starts. */
    public static final AtomicBoolean CHECKED = new AtomicBoolean(false);
    /** The probe's result. */
    public static final AtomicBoolean SUPPORTED = new AtomicBoolean(false);
}
