/*
 * Pauses and resumes a recording by changing the state of its shared G_2 session while holding the
 * session's lock. Both methods first reject a recording whose a flag is set, then act only if the
 * recording matches one of the session's two slots, p or o; otherwise they just log. A switch on
 * the state ordinal picks the transition: some states move to a pending state, one moves to an
 * active state and queues a w_2 task on the session's executor, and ordinals 0 and 3 throw.
 */
package app.camera2;

import app.render.RenderPipeline;

import app.dispatch.F_2;
import app.dispatch.G_2;
import app.dispatch.I_2;
import app.dispatch.g_2;
import app.dispatch.w_2;

public final class RecordingControl extends ComponentBase {
    public RecordingControl(RenderPipeline pipeline) {
        super(pipeline);
    }

    public final void pause(I_2 recording) {
        // A true flag means the recording was stopped, so the call fails before the session is
        // touched.
        if (recording.a.get()) {
            throw new IllegalStateException("The recording has been stopped.");
        }
        G_2 session = recording.b;
        // The match check and the state change both happen under session.i, so they cannot
        // interleave with other code holding the same lock.
        synchronized (session.i) {
            // G_2.t tests whether this recording is the one held in slot p or slot o; a mismatch
            // falls to the log branch instead of throwing.
            if (G_2.t(recording, session.p)
                    || G_2.t(recording, session.o)) {
                switch(session.l.ordinal()) {
                    case 0:
                    case 3:
                        throw new IllegalStateException("Called pause() from invalid state: " + session.l);
                    case 1:
                        // Ordinal 1 becomes PENDING_PAUSED without queueing any work.
                        session.H(F_2.PENDING_PAUSED);
                        break;
                    // Ordinal 2, and any ordinal above 4, leaves the state unchanged.
                    case 2:
                    default:
                        break;
                    case 4:
                        session.H(F_2.PAUSED);
                        // Slot o is read under the lock, so the queued task carries the value
                        // current at the moment of the PAUSED transition.
                        g_2 sessionInternal = session.o;
                        session.d.execute(new w_2(session, sessionInternal, 1));
                }
            } else {
                io.sentry.config.a_2.i("Recorder", "pause() called on a recording that is no longer active: " + recording.d);
            }
        }
    }

    public final void resume(I_2 recording) {
        if (recording.a.get()) {
            throw new IllegalStateException("The recording has been stopped.");
        }
        G_2 session = recording.b;
        synchronized (session.i) {
            if (G_2.t(recording, session.p)
                    || G_2.t(recording, session.o)) {
                // This mirrors pause. Ordinal 2 becomes PENDING_RECORDING, and ordinal 5 becomes
                // RECORDING and queues a w_2 with flag 0.
                switch(session.l.ordinal()) {
                    case 0:
                    case 3:
                        throw new IllegalStateException("Called resume() from invalid state: " + session.l);
                    // Ordinal 1, ordinal 4 and any ordinal above 5 leave the state unchanged; case
                    // 4 simply falls off the end of the switch.
                    case 1:
                    default:
                        break;
                    case 2:
                        session.H(F_2.PENDING_RECORDING);
                        break;
                    case 5:
                        session.H(F_2.RECORDING);
                        g_2 sessionInternal = session.o;
                        session.d.execute(new w_2(session, sessionInternal, 0));
                        break;
                    case 4:
                }
            } else {
                io.sentry.config.a_2.i("Recorder", "resume() called on a recording that is no longer active: " + recording.d);
            }
        }
    }
}
