// Stand-in for kotlinx.coroutines' debug-probe registry (kotlinx.coroutines.debug.internal
// .DebugProbesImpl, R8-shortened member): a (a value only the agent builds) is null; b tells
// whether an owner's coroutine has finished. It takes the place of the jar's internal class,
// which only the debug agent uses.
package kotlinx.coroutines.debug.internal;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;

public final class DebugProbesImpl {
    private DebugProbesImpl() {
    }

    public static Object a() {
        return null;
    }

    /** Whether the owner's coroutine has a Job and it is complete. */
    public static boolean b(CoroutineOwner<?> owner) {
        Job job = (Job) owner.context.get(Job.Key);
        return job != null && job.isCompleted();
    }

    /** Tracks one coroutine by its context. */
    public static final class CoroutineOwner<T> {
        public final CoroutineContext context;

        public CoroutineOwner(CoroutineContext context) {
            this.context = context;
        }
    }
}
